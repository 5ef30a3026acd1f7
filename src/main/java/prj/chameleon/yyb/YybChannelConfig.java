/*
 * Holds the channel settings read from config JSON; toString renders the non-transient fields as
 * JSON through Gson for logging.
 */
package prj.chameleon.yyb;

import com.google.gson.Gson;

public class YybChannelConfig {
    String qqAppId;
    // transient keeps the keys out of toString()
    transient String qqAppKey;
    String wxAppId;
    transient String wxAppKey;
    String productName;
    int rate;
    boolean isTest = true;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
