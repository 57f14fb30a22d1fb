/*
 * A single process-wide instance links the IM SDK to IM's helper. connListener maps each
 * connection and login callback to one status update. init installs the message listener that
 * forwards new messages to the script. connListener does nothing until it is handed to the SDK.
 * Messages are only forwarded once init has run. Every callback just sets a status or emits, so
 * all handling lives in IM's helper.
 */
package io.openim.android.ouicore.im;

import com.google.gson.Gson;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnAdvanceMsgListener;
import io.openim.android.sdk.listener.OnConnListener;
import io.openim.android.sdk.models.Message;

/**
 * Carries the SDK's connection changes into IM's status and incoming messages to the script.
 */
public class IMEvent {
    private static IMEvent instance;

    /**
     * Synchronized so two threads calling at once can't each create an instance.
     */
    public static synchronized IMEvent getInstance() {
        if (instance == null)
            instance = new IMEvent();
        return instance;
    }

    public final OnConnListener connListener = new OnConnListener() {
        @Override
        public void onConnecting() {
            IM.getHelper().setConnectStatus(Constants.ConnectStatus.CONNECT_ING);
        }

        @Override
        public void onConnectSuccess() {
            IM.getHelper().setConnectStatus(Constants.ConnectStatus.CONNECT_SUC);
        }

        @Override
        public void onConnectFailed(int code, String error) {
            // The SDK's code and error text are dropped; only the status changes.
            IM.getHelper().setConnectStatus(Constants.ConnectStatus.CONNECT_FAIL);
        }

        @Override
        public void onKickedOffline() {
            // Being kicked and token expiry end the session, so they go to the login status rather
            // than the connection status.
            IM.getHelper().setLoginStatus(Constants.LoginStatus.KICKED);
        }

        @Override
        public void onUserTokenExpired() {
            IM.getHelper().setLoginStatus(Constants.LoginStatus.USER_TOKEN_EXPIRED);
        }
    };

    /**
     * A new message for the logged-in user goes out as recvNewMessage ("0", message JSON).
     */
    public void init() {
        OpenIMClient.getInstance().messageManager.setAdvancedMsgListener(new OnAdvanceMsgListener() {
            @Override
            public void onRecvNewMessage(Message msg) {
                // Each message is serialized whole with a fresh Gson and emitted as a JSON string.
                IM.getHelper().emit("recvNewMessage", "0", new Gson().toJson(msg));
            }
        });
    }
}
