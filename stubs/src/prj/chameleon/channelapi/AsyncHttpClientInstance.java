// Stand-in for the channel framework's HTTP client: loopj's AsyncHttpClient. The system property
// agent.url (e.g. http://127.0.0.1:8765) replaces the scheme and host of each request.
package prj.chameleon.channelapi;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class AsyncHttpClientInstance {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        String agent = System.getProperty("agent.url");
        client.post(agent == null ? url : url.replaceFirst("^\\w+://[^/]+", agent), params, handler);
    }
}
