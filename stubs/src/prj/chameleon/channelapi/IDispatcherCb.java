// Stand-in for the channel framework: how a channel answers; retCode 0 is success.
package prj.chameleon.channelapi;

import org.json.JSONObject;

public interface IDispatcherCb {
    void onFinished(int retCode, JSONObject data);
}
