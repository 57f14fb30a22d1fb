// Stand-in for the OpenIM Android SDK (io.openim.android.sdk), which is not served: what every
// manager of a client shares.
package io.openim.android.sdk;

import io.openim.android.sdk.listener.OnBase;

abstract class Manager {
    final OpenIMClient client;

    Manager(OpenIMClient client) {
        this.client = client;
    }

    /** The signed-in user; reports an error and gives null when there is none. */
    String self(OnBase<?> callBack) {
        // Callbacks run at once on the calling thread, unlike the OpenIM SDK, which calls back
        // asynchronously.
        if (client.userID == null) callBack.onError(IMServer.ERR_NOT_LOGGED_IN, "not logged in");
        return client.userID;
    }

    /** The signed-in user's chat; reports an error and gives null when there is none. */
    IMServer.Chat chat(OnBase<?> callBack, String conversationID) {
        String self = self(callBack);
        if (self == null) return null;
        IMServer.Chat chat = IMServer.chats(self).get(conversationID);
        if (chat == null) callBack.onError(IMServer.ERR_NOT_FOUND, "no conversation " + conversationID);
        return chat;
    }
}
