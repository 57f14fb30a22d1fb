/*
 * Runs one AndServer HTTP server on the loopback address and hands its base url to the caller.
 * startup reuses a running server. Otherwise it binds a throw-away ServerSocket to port 0 to learn
 * a free port, closes it, and starts AndServer there. The callback fires from the server listener
 * once started, or with null on failure. State is static and shared by every caller.
 */
package org.cocos2dx.javascript.web;

import android.content.Context;

import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;
import com.yanzhenjie.andserver.annotation.AppInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

// AndServer's processor names its registry classes after this package; the asset <package>.andserver leads to them.
@AppInfo("com.xgxy.irgame.hokm")
public class WebServer {
    private static Server _server;
    private static String _baseUrl;

    public interface Start {
        void run(String baseUrl);
    }

    // 在本机回环地址上启动, 成功回调 baseUrl, 失败回调 null
    public static void startup(Context context, final Start start) {
        // A running server answers at once with the stored url, without touching the port.
        if (_server != null && _server.isRunning()) {
            start.run(_baseUrl);
            return;
        }
        InetAddress address = InetAddress.getLoopbackAddress();
        int port;
        // Port 0 lets the system choose; the backlog of 1 is enough, since the socket only exists
        // to learn the port.
        try (ServerSocket socket = new ServerSocket(0, 1, address)) {
            port = socket.getLocalPort();
        } catch (IOException e) {
            start.run(null);
            return;
        }
        _baseUrl = "http://" + address.getHostAddress() + ":" + port;
        _server = AndServer.webServer(context)
                .inetAddress(address)
                .port(port)
                .timeout(10, TimeUnit.SECONDS)
                .listener(new Server.ServerListener() {
                    @Override
                    public void onStarted() {
                        start.run(_baseUrl);
                    }

                    @Override
                    public void onStopped() {
                    }

                    @Override
                    public void onException(Exception e) {
                        // Startup errors reach the caller as null, the same as a failed port
                        // search.
                        start.run(null);
                    }
                })
                .build();
        // The caller learns the server is ready only through onStarted, not from this call.
        _server.startup();
    }

    /**
     * Leaves _server and _baseUrl set; a later startup sees isRunning false and builds a new
     * server.
     */
    public static void shutdown() {
        if (_server != null) {
            _server.shutdown();
        }
    }
}
