// Stand-in for the channel framework: the base of a channel that has one SDK.
package prj.chameleon.channelapi;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

public class SingleSDKChannelAPI {
    public abstract static class SingleSDK {
        protected String mChannel;
        protected UserInfo userInfo;
        private JSONObject configJson;

        public void setConfig(String channel, JSONObject config) {
            mChannel = channel;
            configJson = config;
        }

        public JSONObject getConfigJson() {
            return configJson;
        }

        public abstract void initCfg();

        public abstract void init(Activity activity, boolean debug, IDispatcherCb callback);

        public void login(Activity activity, IDispatcherCb cb, IAccountActionListener listener) {
        }

        public abstract void logout(Activity activity, IDispatcherCb cb);

        public abstract void charge(Activity activity, String orderID, String roleID, String roleName, String serverID,
                                    String currencyName, String extraInfo, int rate, int payCount,
                                    boolean needChangePayCount, String notify, IDispatcherCb cb);

        public abstract void buy(Activity activity, String orderID, String roleID, String roleName, String serverID,
                                 String productName, String productID, String extraInfo, int productCount,
                                 int payCount, String notify, IDispatcherCb cb);

        public abstract void exit(Activity activity, IDispatcherCb callback);

        public void onCreate(Activity activity) {
        }

        public void onNewIntent(Activity activity, Intent intent) {
        }
    }
}
