// Stand-in for the OpenIM Android SDK (io.openim.android.sdk), which is not served: where the client finds its server. The
// stand-in keeps the log settings and logs nothing.
package io.openim.android.sdk.models;

public class InitConfig {
    public String apiAddr;
    public String wsAddr;
    public String dataDir;
    public boolean isLogStandardOutput;
    public int logLevel;

    public InitConfig(String apiAddr, String wsAddr, String dataDir) {
        this.apiAddr = apiAddr;
        this.wsAddr = wsAddr;
        this.dataDir = dataDir;
    }
}
