// Stand-in for the OpenIM Android SDK (io.openim.android.sdk), which is not served: a client of the
// in-memory IMServer. Every call answers at once on the caller's thread. getInstance() is the app's
// client; `new OpenIMClient()` is another one, e.g. a second user of the same server.
package io.openim.android.sdk;

import android.app.Application;

import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.listener.OnConnListener;
import io.openim.android.sdk.models.InitConfig;

public class OpenIMClient {
    private static OpenIMClient instance;
    public final MessageManager messageManager = new MessageManager(this);
    public final ConversationManager conversationManager = new ConversationManager(this);
    public final GroupManager groupManager = new GroupManager(this);
    public final UserInfoManager userInfoManager = new UserInfoManager(this);
    public final FriendshipManager friendshipManager = new FriendshipManager(this);
    OnConnListener connListener;
    /** the signed-in user, null when signed out */
    String userID;
    /** 1 signed out, 2 signing in, 3 signed in */
    private long loginStatus = 1;

    public static synchronized OpenIMClient getInstance() {
        if (instance == null)
            instance = new OpenIMClient();
        return instance;
    }

    /**
     * Connects to the server the config names; with no address the connection fails.
     */
    public void initSDK(Application application, InitConfig config, OnConnListener listener) {
        connListener = listener;
        listener.onConnecting();
        if (config.apiAddr == null || config.apiAddr.isEmpty() || config.wsAddr == null || config.wsAddr.isEmpty()) {
            listener.onConnectFailed(IMServer.ERR_ARGS, "no server address");
            return;
        }
        // The addresses are only checked for being non-empty; unlike the OpenIM SDK, which
        // connects to wsAddr, this stub just joins IMServer's client list.
        if (!IMServer.clients.contains(this)) IMServer.clients.add(this);
        listener.onConnectSuccess();
    }

    public void unInit() {
        signOut();
        IMServer.clients.remove(this);
    }

    public long getLoginStatus() {
        return loginStatus;
    }

    /**
     * Needs a connection and the token the server last issued to userID. Another client signed in
     * as the same user is signed out and told it was kicked.
     */
    public void login(OnBase<String> callBack, String userID, String token) {
        if (!IMServer.clients.contains(this)) {
            callBack.onError(IMServer.ERR_NOT_CONNECTED, "not connected");
            return;
        }
        loginStatus = 2;
        if (token == null || !token.equals(IMServer.tokens.get(userID))) {
            loginStatus = 1;
            callBack.onError(IMServer.ERR_TOKEN, "token invalid");
            return;
        }
        for (OpenIMClient client : IMServer.clients) {
            if (client != this && userID.equals(client.userID)) {
                client.signOut();
                client.connListener.onKickedOffline();
            }
        }
        this.userID = userID;
        loginStatus = 3;
        callBack.onSuccess("");
    }

    public void logout(OnBase<String> callBack) {
        if (userID == null) {
            callBack.onError(IMServer.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        signOut();
        callBack.onSuccess("");
    }

    void signOut() {
        userID = null;
        loginStatus = 1;
    }
}
