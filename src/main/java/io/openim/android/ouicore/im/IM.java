/*
 * Bridges a script layer to the OpenIM Android SDK. The script calls static methods with plain
 * strings and ints, and each method forwards the call to a manager on OpenIMClient.getInstance().
 * Each SDK callback answers through emit, which runs Script.imEvent(...) with an event name and
 * string arguments. One shared IM instance in helper holds the Application, the Activity and the
 * connect and login statuses. Most SDK calls first pass checkSdk, which needs connectStatus to be
 * CONNECT_SUC, while audio work goes to IMAudioRecord and permission results come back through
 * Script.permissionGranted.
 */
package io.openim.android.ouicore.im;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.cocos.js.AndroidHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import io.openim.android.ouicore.utils.L;
import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.listener.OnMsgSendCallback;
import io.openim.android.sdk.models.AdvancedMessage;
import io.openim.android.sdk.models.ConversationInfo;
import io.openim.android.sdk.models.GroupInfo;
import io.openim.android.sdk.models.GroupMembersInfo;
import io.openim.android.sdk.models.InitConfig;
import io.openim.android.sdk.models.Message;
import io.openim.android.sdk.models.OfflinePushInfo;
import io.openim.android.sdk.models.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shared bridge object whose statics route every event through helper; init, getApplication and
 * getActivity use helper's fields rather than this instance's own.
 */
public class IM {
    /**
     * Created lazily by getHelper and never cleared here; static methods dereference it directly,
     * so calling one before getHelper() or init() throws NullPointerException.
     */
    public static IM helper;
    public final static String TAG = "IM";

    /**
     * Gate for checkSdk: SDK-backed methods run only while this is CONNECT_SUC. In this file it
     * changes only through setConnectStatus or direct writes to the public field.
     */
    public Constants.ConnectStatus connectStatus = Constants.ConnectStatus.DEFAULT;
    /**
     * Recorded by setLoginStatus; isLogged queries the SDK instead of reading this field.
     */
    public Constants.LoginStatus loginStatus = Constants.LoginStatus.LOGOUT;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static IM getHelper() {
        if (null == helper)
            helper = new IM();
        return helper;
    }

    private Application mApplication = null;
    private Activity mActivity = null;

    /**
     * Must run before initSdk, getStorageDir and the permission and audio helpers, which all read
     * the stored Application or Activity. It writes through helper, so calling it on any instance
     * configures the shared one.
     */
    public void init(Application application, Activity activity) {
        if (null == helper)
            IM.getHelper();
        helper.mApplication = application;
        helper.mActivity = activity;
    }

    public Application getApplication() {
        return helper.mApplication;
    }

    public Activity getActivity() {
        return helper.mActivity;
    }

    /**
     * Needs init() to have stored the Application first; initSdk passes this path to the SDK as
     * its storage directory.
     */
    public static String getStorageDir() {
        //沙盒目录
        return helper.mApplication.getFilesDir().getAbsolutePath();
    }

    /**
     * Plain concatenation with no separator added, so callers pass a leading slash: "/audio" gives
     * "<filesDir>/audio", while "audio" would give "<filesDir>audio".
     */
    public static String getStorageDirByName(String path){
        return getStorageDir()+path;
    }

    /**
     * Stores the new status even when no event is emitted; DEFAULT, or any value outside the three
     * cases below, is saved silently.
     */
    public void setConnectStatus(Constants.ConnectStatus connectStatus) {
        this.connectStatus = connectStatus;
        // Maps statuses to the string codes sent on the connectStatus event: CONNECT_FAIL sends
        // "1", CONNECT_ING "2" and CONNECT_SUC "3". For example, a successful connection runs
        // Script.imEvent("connectStatus","3").
        switch (connectStatus) {
            case CONNECT_ING:
                getHelper().emit("connectStatus", "2");
                break;
            case CONNECT_SUC:
                getHelper().emit("connectStatus", "3");
                break;
            case CONNECT_FAIL:
                getHelper().emit("connectStatus", "1");
                break;
        }
    }


    /**
     * Stores the status and reports it on the login event with codes LOGOUT 0, SUCCESS 1, LOGGING
     * 2, FAIL 3, KICKED 4 and USER_TOKEN_EXPIRED 5. In this file, login() and logout() set only
     * SUCCESS, FAIL and LOGOUT.
     */
    public void setLoginStatus(Constants.LoginStatus loginStatus) {
        this.loginStatus = loginStatus;
        switch (loginStatus) {
            case LOGOUT:
                getHelper().emit("login", "0");
                break;
            case SUCCESS:
                getHelper().emit("login", "1");
                break;
            case LOGGING:
                getHelper().emit("login", "2");
                break;
            case FAIL:
                getHelper().emit("login", "3");
                break;
            case KICKED:
                getHelper().emit("login", "4");
                break;
            case USER_TOKEN_EXPIRED:
                getHelper().emit("login", "5");
                break;
        }
    }

    // 1.判断是否登录
    public static boolean isLogged() {
        // Returns false without asking the SDK while not connected, so login() still goes ahead in
        // that state.
        if (!helper.checkSdk()) return false;

        // Only the SDK status values 2 and 3 count as logged in; any other value returns false.
        long status = OpenIMClient.getInstance().getLoginStatus();
        return status == 2 || status == 3;
    }

    // 3. 发送消息(string jsonString)
    public static void sendMessage(int type, String jsonString) {

        // type picks the kind of message and the keys read from jsonString: 0 text, 1 imagePath, 2
        // soundPath and duration, 3 videoPath, videoType, snapshotPath and videoDuration, 4
        // filePath and fileName, 5 data, extension and description. Any other type leaves message
        // null, so nothing is sent and no event is emitted.
        if (!helper.checkSdk()) return;

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            // The recvUid and recvGid keys must both be present for every type, because getString
            // throws JSONException when a key is missing and the catch below then drops the send
            // with no ack. Example: type 0 with {"recvUid":"u1","recvGid":"","text":"hi"} builds a
            // text message and passes "u1" and "" to the private sendMessage.
            String recvUid = jsonObject.getString("recvUid");
            String recvGid = jsonObject.getString("recvGid");


            Message message = null;
            switch (type) {
                case 0:
                    String textMessage = jsonObject.getString("text");
                    message = OpenIMClient.getInstance().messageManager.createTextMessage(textMessage);
                    break;
                case 1:
                    String imagePath = jsonObject.getString("imagePath");
                    message = OpenIMClient.getInstance().messageManager.createImageMessageFromFullPath(imagePath);
                    break;
                case 2:
                    String soundPath = jsonObject.getString("soundPath");
                    long duration = jsonObject.getLong("duration");
                    message = OpenIMClient.getInstance().messageManager.createSoundMessageFromFullPath(soundPath, duration);
                    break;
                case 3:
                    String videoPath = jsonObject.getString("videoPath");
                    String videoType = jsonObject.getString("videoType");
                    String snapshotPath = jsonObject.getString("snapshotPath");
                    long videoDuration = jsonObject.getLong("videoDuration");
                    message = OpenIMClient.getInstance().messageManager.createVideoMessageFromFullPath(videoPath, videoType, videoDuration, snapshotPath);
                    break;
                case 4:
                    String filePath = jsonObject.getString("filePath");
                    String fileName = jsonObject.getString("fileName");
                    message = OpenIMClient.getInstance().messageManager.createFileMessageFromFullPath(filePath, fileName);
                    break;
                case 5:
                    String data = jsonObject.getString("data");

                    String extension = jsonObject.getString("extension");
                    String description = jsonObject.getString("description");
                    message = OpenIMClient.getInstance().messageManager.createCustomMessage(data, extension, description);
                    break;
            }

            if (message != null) {
                IM.getHelper().sendMessage(message, recvUid, recvGid);
            }
        } catch (Exception e) {
            // Errors, including failures from the create calls, are only printed. Unlike
            // sendTextMessage and its siblings, nothing is rethrown and the script receives no
            // sendMessageAck.
            e.printStackTrace();
        }
    }

    /**
     * Shared send path for every public send method. It sets the message's status to 1 before the
     * call, then to 3 on error or 2 on success, and answers on sendMessageAck with either the
     * error code and message or "0" and the Gson JSON of the message the SDK returned.
     */
    private void sendMessage(Message message, String recvUid, String recvGid) {
        if (!helper.checkSdk()) return;

        if (null == message) return;
        message.setStatus(1);
        OfflinePushInfo offlinePushInfo = new OfflinePushInfo();

        // The OfflinePushInfo has no fields set by this code before it goes to the SDK.
        OpenIMClient.getInstance().messageManager.sendMessage(new OnMsgSendCallback() {
            @Override
            public void onError(int i, String s) {
                message.setStatus(3);
                getHelper().emit("sendMessageAck", String.valueOf(i), s);
            }

            @Override
            public void onSuccess(Message sentMessage) {
                message.setStatus(2);
                // Serializes sentMessage as the SDK hands it back, rather than the local message
                // variable.
                getHelper().emit("sendMessageAck", "0", new Gson().toJson(sentMessage));
            }

            // Progress callbacks are ignored; the script learns only the final outcome.
            @Override
            public void onProgress(long l) {

            }
        }, message, recvUid, recvGid, offlinePushInfo);
    }

    /**
     * Returns true only when the content type is 110 and the custom data is a JSON object whose
     * customType is a number from 200 to 204 inclusive. Returns false while the SDK is not
     * connected, even for such a message.
     */
    public static boolean isSignalingMsg(Message message) {
        if (!helper.checkSdk()) return false;

        int contentType = message.getContentType();
        if (contentType == 110) {
            // getCustomElem is read only after the content-type check passes, so other messages
            // never touch it.
            String jsonStr =  message.getCustomElem().getData();
            Gson gson = new Gson();

            // Parsing into raw Map.class yields numbers as Double. For example, {"customType":203}
            // gives 203.0, intValue 203, so true; 205 gives false, and a quoted "201" is a String
            // rather than a Number, so false. Null data makes fromJson return null, which the null
            // check handles.
            Map<String, Object> data = gson.fromJson(jsonStr, Map.class);
            if(data != null && data.get("customType") instanceof Number){
                // Gson parses JSON numbers in a Map as Double
                int type = ((Number)data.get("customType")).intValue();
                if(type >= 200 && type <= 204){
                    return true;
                }else{
                    return false;
                }
            }else {
                return false;
            }
        } else {
            return false;
        }
    }

    // 4.getAllConversationList
    public static void getAllConversationList() {
        // Emits getAllConversationList with "0" and a Gson JSON array on success, or with the SDK
        // code and message on error. Both outcomes share one event name, so the script branches on
        // the second argument.
        if (!helper.checkSdk()) return;

        OpenIMClient.getInstance().conversationManager.getAllConversationList(new OnBase<List<ConversationInfo>>() {
            @Override
            public void onError(int i, String s) {
                getHelper().emit("getAllConversationList", String.valueOf(i),  s);
            }

            @Override
            public void onSuccess(List<ConversationInfo> conversationInfos) {
                getHelper().emit("getAllConversationList", "0", new Gson().toJson(conversationInfos));
            }
        });
    }

    // 5.deleteConversationAndDeleteAllMsg(conversationID)
    public static void deleteConversation(final String conversationID) {
        // deleteConversationAck puts conversationID before the status code in both outcomes, and
        // the success JSON repeats it as convId next to the SDK's data string.
        if (!helper.checkSdk()) return;
        OpenIMClient.getInstance().conversationManager.deleteConversationAndDeleteAllMsg(new OnBase<String>() {
            @Override
            public void onError(int i, String s) {
                getHelper().emit("deleteConversationAck", conversationID, String.valueOf(i),  s);
            }

            @Override
            public void onSuccess(String s) {
                Map map = new HashMap();
                map.put("convId", conversationID);
                map.put("data", s);
                getHelper().emit("deleteConversationAck", conversationID, "0", new Gson().toJson(map));
            }
        }, conversationID);
    }

    // 6.markConversationMessageAsRead(conversationID)
    public static void markConversationMessageAsRead(final String conversationID) {
        // markConversationMessageAsRead, markMessageAsRead and markMessagesAsReadByMsgID all
        // answer on markMessageAsReadAck. None of their error events includes the conversation ID,
        // so only the success payload's convId tells the script which request finished.
        if (!helper.checkSdk()) return;
        OpenIMClient.getInstance().messageManager.markConversationMessageAsRead(conversationID, new OnBase<String>() {
            @Override
            public void onError(int i, String s) {
                getHelper().emit("markMessageAsReadAck", String.valueOf(i),  s);
            }

            @Override
            public void onSuccess(String s) {
                Map map = new HashMap();
                map.put("convId", conversationID);
                map.put("data", s);
                getHelper().emit("markMessageAsReadAck", "0", new Gson().toJson(map));
            }
        });
    }

    /**
     * Success JSON carries convId, msgId and the SDK's data string, so the script can match the
     * reply to one exact message.
     */
    public static void deleteMessageFromLocalAndSvr(final String conversationID, final String clientMsgID) {
        if (!helper.checkSdk()) return;
        OpenIMClient.getInstance().messageManager.deleteMessageFromLocalAndSvr(conversationID, clientMsgID, new OnBase<String>() {
            @Override
            public void onSuccess(String data) {
                Map map = new HashMap();
                map.put("convId", conversationID);
                map.put("msgId", clientMsgID);
                map.put("data", data);
                getHelper().emit("deleteMessageAck", "0", new Gson().toJson(map));
            }

            @Override
            public void onError(int code, String error) {
                getHelper().emit("deleteMessageAck", String.valueOf(code), error);
            }
        });
    }

    /**
     * Calls revokeMessageV2 with the callback first. Success JSON has the same convId, msgId and
     * data shape as deleteMessageAck, but arrives on revokeMessageAck.
     */
    public static void revokeMessage(final String conversationID, String clientMsgID) {
        if (!helper.checkSdk()) return;
        OpenIMClient.getInstance().messageManager.revokeMessageV2(new OnBase<String>() {
            @Override
            public void onError(int i, String s) {
                getHelper().emit("revokeMessageAck", String.valueOf(i), s);
            }

            @Override
            public void onSuccess(String s) {
                Map map = new HashMap();
                map.put("convId", conversationID);
                map.put("msgId", clientMsgID);
                map.put("data", s);
                getHelper().emit("revokeMessageAck", "0", new Gson().toJson(map));
            }
        }, conversationID, clientMsgID);
    }

    public static void markMessageAsRead(final String conversationID) {
        if (!helper.checkSdk()) return;
        OpenIMClient.getInstance().messageManager.markMessageAsReadByConID(new OnBase<String>() {
            @Override
            public void onError(int i, String s) {
                getHelper().emit("markMessageAsReadAck", String.valueOf(i), s);
            }

            @Override
            public void onSuccess(String s) {
                Map map = new HashMap();
                map.put("convId", conversationID);
                map.put("data", s);
                getHelper().emit("markMessageAsReadAck", "0", new Gson().toJson(map));

            }
        }, conversationID);
    }
    /**
     * msgIDList is a JSON array string such as ["m1","m2"], which Gson turns into a List<String>.
     * A malformed string throws JsonSyntaxException here, before any event.
     */
    public static void markMessagesAsReadByMsgID(final String conversationID, String msgIDList) {
        if (!helper.checkSdk()) return;
        List<String > msgList = new Gson().fromJson(msgIDList, new TypeToken<List<String>>() {
        }.getType());
        OpenIMClient.getInstance().messageManager.markMessagesAsReadByMsgID(conversationID, msgList, new OnBase<String>() {
            @Override
            public void onError(int i, String s) {
                getHelper().emit("markMessageAsReadAck", String.valueOf(i), s);
            }

            @Override
            public void onSuccess(String s) {
                Map map = new HashMap();
                map.put("convId", conversationID);
                map.put("data", s);
                getHelper().emit("markMessageAsReadAck", "0", new Gson().toJson(map));

            }
        });

    }

    /**
     * Both history methods pass null between conversationID and count and answer on the same
     * getAdvancedHistoryMessages event with the conversation ID first. The event alone therefore
     * does not tell the script which of the two fetches replied.
     */
    public static void getAdvancedHistoryMessageListReverse(final String conversationID, int count) {
        if (!helper.checkSdk()) return;

        OpenIMClient.getInstance().messageManager.getAdvancedHistoryMessageListReverse(new OnBase<AdvancedMessage>() {
            @Override
            public void onError(int i, String s) {
                getHelper().emit("getAdvancedHistoryMessages", conversationID, String.valueOf(i), s);
            }

            @Override
            public void onSuccess(AdvancedMessage advancedMessage) {
                getHelper().emit("getAdvancedHistoryMessages", conversationID, "0", new Gson().toJson(advancedMessage));
            }
        }, conversationID, null, count);
    }

    public static void getAdvancedHistoryMessageList(final String conversationID, int count) {

        if (!helper.checkSdk()) return;
        OpenIMClient.getInstance().messageManager.getAdvancedHistoryMessageList(new OnBase<AdvancedMessage>() {
            @Override
            public void onError(int i, String s) {
                getHelper().emit("getAdvancedHistoryMessages", conversationID,  String.valueOf(i), s);
            }

            @Override
            public void onSuccess(AdvancedMessage advancedMessage) {
                getHelper().emit("getAdvancedHistoryMessages", conversationID, "0", new Gson().toJson(advancedMessage));
            }
        }, conversationID, null, count);
    }

    // 13.deleteFriend(deleteFriend)
    public static void deleteFriend(String userID) {
        // deleteFriend, addBlacklist, removeBlacklist, getBlacklist and getFriendInfo override
        // only onSuccess, leave it empty and emit nothing, so the script gets no reply from them.
        if (!helper.checkSdk()) return;

        OpenIMClient.getInstance().friendshipManager.deleteFriend(new OnBase<String>() {
            @Override
            public void onSuccess(String s) {

            }
        }, userID);
    }

    // 14.addBlack
    public static void addBlacklist(String userID) {
        if (!helper.checkSdk()) return;
        OpenIMClient.getInstance().friendshipManager.addBlacklist(new OnBase<String>() {
            @Override
            public void onSuccess(String s) {

            }
        }, userID);
    }

    // 15.removeBlack(removeBlack)
    public static void removeBlacklist(String userID) {
        if (!helper.checkSdk()) return;
        OpenIMClient.getInstance().friendshipManager.removeBlacklist(new OnBase<String>() {
            @Override
            public void onSuccess(String s) {

            }
        }, userID);
    }

    // 16.getBlackList
    public static void getBlacklist() {
        if (!helper.checkSdk()) return;
        OpenIMClient.getInstance().friendshipManager.getBlacklist(new OnBase<List<UserInfo>>() {
            @Override
            public void onSuccess(List<UserInfo> userInfos) {

            }
        });
    }

    // 17.getFriendInfo
    public static void getFriendInfo(String... userIDList) {
        if (!helper.checkSdk()) return;
        List<String> userList = new ArrayList<>();
        // Only the first ID is forwarded, so at least one must be given; any further IDs are not
        // sent.
        userList.add(userIDList[0]);
        OpenIMClient.getInstance().friendshipManager.getFriendsInfo(new OnBase<List<UserInfo>>() {
            @Override
            public void onSuccess(List<UserInfo> userInfos) {
                if (userInfos.isEmpty()) {
                } else {
                }
            }
        }, userList);
    }

    public static void getTotalUnreadMsgCount() {
        if (!helper.checkSdk()) return;
        // Passes the SDK's result string through as is, without re-encoding it with Gson.
        OpenIMClient.getInstance().conversationManager.getTotalUnreadMsgCount(new OnBase<String>() {
            @Override
            public void onError(int i, String s) {
                getHelper().emit("getTotalUnreadMsgCountAck", String.valueOf(i),  s);
            }

            @Override
            public void onSuccess(String s) {
                getHelper().emit("getTotalUnreadMsgCountAck", "0", s);
            }
        });
    }

    public static void getGroupsInfo(String data) {
        if (!helper.checkSdk()) return;
        // data is a JSON array of group IDs, e.g. ["g1","g2"], which Gson turns into the list the
        // SDK expects.
        List<String> groupList = new Gson().fromJson(data, new TypeToken<List<String>>() {
        }.getType());
        OpenIMClient.getInstance().groupManager.getGroupsInfo(new OnBase<List<GroupInfo>>() {
            @Override
            public void onError(int i, String s) {
                getHelper().emit("getGroupsInfoAck", String.valueOf(i), s);
            }

            @Override
            public void onSuccess(List<GroupInfo> groupInfos) {
                getHelper().emit("getGroupsInfoAck", "0", new Gson().toJson(groupInfos));
            }
        }, groupList);


    }

    public static void clearConversationAndDeleteAllMsg(String conversationID) {
        if (!helper.checkSdk()) return;
        // Unlike deleteConversation, this call goes through messageManager. Its ack puts
        // conversationID first and, on success, carries the raw SDK string.
        OpenIMClient.getInstance().messageManager.clearConversationAndDeleteAllMsg(conversationID, new OnBase<String>() {
            @Override
            public void onError(int i, String s) {

                getHelper().emit("clearConversationAndDeleteAllMsgAck", conversationID, String.valueOf(i),  s);
            }

            @Override
            public void onSuccess(String s) {
                getHelper().emit("clearConversationAndDeleteAllMsgAck", conversationID, "0", s);
            }
        });
    }

    public static void getJoinedGroupList() {
        if (!helper.checkSdk()) return;
        OpenIMClient.getInstance().groupManager.getJoinedGroupList(new OnBase<List<GroupInfo>>() {
            @Override
            public void onError(int i, String s) {
                getHelper().emit("getJoinedGroupListAck", String.valueOf(i),  s);
            }

            @Override
            public void onSuccess(List<GroupInfo> groupInfos) {
                getHelper().emit("getJoinedGroupListAck", "0", new Gson().toJson(groupInfos));

            }
        });
    }

    public static void getSelfUserInfo() {
        if (!helper.checkSdk()) return;
        OpenIMClient.getInstance().userInfoManager.getSelfUserInfo(new OnBase<UserInfo>() {
            @Override
            public void onError(int i, String s) {
                getHelper().emit("getSelfUserInfo", String.valueOf(i),  s);

            }

            @Override
            public void onSuccess(UserInfo userInfo) {
                getHelper().emit("getSelfUserInfo", "0", new Gson().toJson(userInfo));

            }
        });
    }

    public static void getUsersInfo(String data) {
        if (!helper.checkSdk()) return;
        // Takes the same JSON-array input format as getGroupsInfo, here holding user IDs.
        List<String> userIDList = new Gson().fromJson(data, new TypeToken<List<String>>() {
        }.getType());
        OpenIMClient.getInstance().userInfoManager.getUsersInfo(new OnBase<List<UserInfo>>() {
            @Override
            public void onError(int i, String s) {
                getHelper().emit("getUsersInfo", String.valueOf(i),  s);

            }

            @Override
            public void onSuccess(List<UserInfo> userInfos) {
                getHelper().emit("getUsersInfo", "0", new Gson().toJson(userInfos));
            }
        }, userIDList);
    }

    public static void createGroup(List<String> userIDList, List<String> adminUserIDList, GroupInfo groupInfo, String ownerUserID) {
        if (!helper.checkSdk()) return;
        OpenIMClient.getInstance().groupManager.createGroup(userIDList, adminUserIDList, groupInfo,
                ownerUserID, new OnBase<GroupInfo>() {
                    @Override
                    public void onError(int i, String s) {
                        getHelper().emit("createGroupAck", String.valueOf(i), s);
                    }

                    @Override
                    public void onSuccess(GroupInfo groupInfo) {
                        // Serializes the GroupInfo returned by the SDK, which shadows the
                        // groupInfo parameter inside this callback.
                        getHelper().emit("createGroupAck", "0", new Gson().toJson(groupInfo));
                    }
                });
    }

    /**
     * The ack puts conversationID first, so the script can match it to the conversation whose
     * draft was saved.
     */
    public static void setConversationDraft(final String conversationID, String draftText) {
        if (!helper.checkSdk()) return;
        OpenIMClient.getInstance().conversationManager.setConversationDraft(new OnBase<String>() {
            @Override
            public void onError(int i, String s) {
                getHelper().emit("setConversationDraftAck", conversationID, String.valueOf(i),  s);
            }

            @Override
            public void onSuccess(String data) {
                getHelper().emit("setConversationDraftAck", conversationID, "0", data);

            }
        }, conversationID, draftText);
    }

    public static void getGroupMemberList(String data) {
        if (!helper.checkSdk()) return;
        // data is the group ID and is echoed first in the ack. The remaining SDK arguments are
        // fixed at 0, 0 and 100, so only the group ID differs between calls.
        OpenIMClient.getInstance().groupManager.getGroupMemberList(new OnBase<List<GroupMembersInfo>>() {
            @Override
            public void onError(int i, String s) {
                getHelper().emit("getGroupMemberListAck", data, String.valueOf(i),  s);


            }

            @Override
            public void onSuccess(List<GroupMembersInfo> groupMembersInfos) {
                getHelper().emit("getGroupMemberListAck", data, "0", new Gson().toJson(groupMembersInfos));
            }
        }, data, 0, 0, 100);
    }

    public static void joinGroup(final String data) {
        if (!helper.checkSdk()) return;
        // data is the group ID. The text "welcome" and the value 3 are fixed here, and the ID is
        // echoed first in joinGroupAck.
        OpenIMClient.getInstance().groupManager.joinGroup(new OnBase<String>() {
            @Override
            public void onError(int i, String s) {
                getHelper().emit("joinGroupAck", data, String.valueOf(i),  s);

            }

            @Override
            public void onSuccess(String s) {
                getHelper().emit("joinGroupAck", data, "0", s);

            }
        }, data, "welcome", 3);
    }

    public static void quitGroup(final String data) {
        if (!helper.checkSdk()) return;
        // Echoes the group ID first in quitGroupAck, in both outcomes.
        OpenIMClient.getInstance().groupManager.quitGroup(new OnBase<String>() {
            @Override
            public void onError(int i, String s) {
                getHelper().emit("quitGroupAck", data, String.valueOf(i),  s);

            }

            @Override
            public void onSuccess(String s) {
                getHelper().emit("quitGroupAck", data, "0", s);

            }
        }, data);
    }

    public static void inviteUserToGroup(final String groupID, List<String> userIDList, String reason) {
        if (!helper.checkSdk()) return;
        // Echoes groupID first in inviteUserToGroupAck; userIDList and reason are passed to the
        // SDK unchanged.
        OpenIMClient.getInstance().groupManager.inviteUserToGroup(new OnBase<String>() {
            @Override
            public void onError(int i, String s) {
                getHelper().emit("inviteUserToGroupAck", groupID, String.valueOf(i),  s);

            }

            @Override
            public void onSuccess(String s) {
                getHelper().emit("inviteUserToGroupAck", groupID, "0", s);

            }
        }, groupID, userIDList, reason);
    }

    public static void getOneConversation(String sourceID, int sessionType) {
        if (!helper.checkSdk()) return;
        OpenIMClient.getInstance().conversationManager.getOneConversation(new OnBase<ConversationInfo>() {
            @Override
            public void onError(int i, String s) {
                getHelper().emit("getOneConversationAck", String.valueOf(i),  s);

            }

            @Override
            public void onSuccess(ConversationInfo conversationInfo) {
                getHelper().emit("getOneConversationAck", "0", new Gson().toJson(conversationInfo));

            }
        }, sourceID, sessionType);
    }

    /**
     * The only synchronous lookup in this class: it returns the SDK's conversation ID directly, or
     * "" while not connected, which callers must treat as having no ID.
     */
    public static String getConversationID(String userID, int sessionType) {
        if (!helper.checkSdk()) return "";
        return OpenIMClient.getInstance().conversationManager.getConversationIDBySessionType(userID, sessionType);
    }

    public static void getMultipleConversation(String data) {
        if (!helper.checkSdk()) return;
        java.lang.reflect.Type listType = new TypeToken<List<String>>() {
        }.getType();
        // data is a JSON array of conversation IDs; the reply on getMultipleConversationAck is a
        // JSON array of conversations.
        List<String> list = new Gson().fromJson(data, listType);

        OpenIMClient.getInstance().conversationManager.getMultipleConversation(new OnBase<List<ConversationInfo>>() {
            @Override
            public void onError(int i, String s) {
                getHelper().emit("getMultipleConversationAck", String.valueOf(i),  s);

            }

            @Override
            public void onSuccess(List<ConversationInfo> conversationInfos) {
                getHelper().emit("getMultipleConversationAck", "0", new Gson().toJson(conversationInfos));
            }
        }, list);
    }

    public static void setSelfInfo(String userID, final String nickname, int faceURL, int gender,
                                   String phoneNumber, long birth, String email, String ex) {
        if (!helper.checkSdk()) return;
        // Both callbacks are empty, so the script gets no confirmation that the profile update
        // succeeded or failed.
        OpenIMClient.getInstance().userInfoManager.setSelfInfo(new OnBase<String>() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess(String s) {
            }
        }, userID, nickname, faceURL, gender, phoneNumber, birth, email, ex);
    }

    public static void getUsersInfoWithCache(String data, String nickname) {
        if (!helper.checkSdk()) return;
        // Wraps the single ID in data into a one-element list. Only the first returned user is
        // emitted, and an empty result emits no getUsersInfoWithCache event at all.
        ArrayList<String> userID = new ArrayList<String>(Collections.singleton(data));
        OpenIMClient.getInstance().userInfoManager.getUsersInfoWithCache(new OnBase<List<UserInfo>>() {
            @Override
            public void onError(int i, String s) {
                getHelper().emit("getUsersInfoWithCache", String.valueOf(i),  s);
            }

            @Override
            public void onSuccess(List<UserInfo> userInfos) {
                if (!userInfos.isEmpty())
                    getHelper().emit("getUsersInfoWithCache", "0", new Gson().toJson(userInfos.get(0)));
            }
        }, userID, nickname);
    }

    /******************************* 音频操作s ************************************************************/
    public static void playRecord(String data, String url) {
        // Arguments reach IMAudioRecord as (url, data), the reverse of this method's parameter
        // order; playMedia does the same.
        IMAudioRecord.getInstance().playRecord(url, data);
    }

    public static void playMedia(String data, String url) {
        IMAudioRecord.getInstance().playMedia(url, data);
    }

    public static void stopVoice() {
        IMAudioRecord.getInstance().stopAudio();
    }

    public static void startRecord() {
        // Requires both RECORD_AUDIO and WRITE_EXTERNAL_STORAGE. If either is missing, it starts a
        // permission request and returns without recording. The result reaches the script through
        // Script.permissionGranted, and recording starts only on a later call.
        if (!checkPermissionsGranted(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            gotoPermissionForSDK(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return;
        }
        IMAudioRecord.getInstance().handleVoice(IMAudioRecord.AudioRecordType.START);
    }

    public static void stopRcord() {
        IMAudioRecord.getInstance().handleVoice(IMAudioRecord.AudioRecordType.STOP);
    }

    public static void handleRcord(int data) {
        // Integer codes from the script: 0 start, 1 will-cancel, 2 stop, 3 continue, 4 destroy;
        // any other value is ignored. Case 0 starts recording without startRecord's permission
        // check.
        switch (data) {
            case 0:
                IMAudioRecord.getInstance().handleVoice(IMAudioRecord.AudioRecordType.START);
                break;
            case 1:
                IMAudioRecord.getInstance().handleVoice(IMAudioRecord.AudioRecordType.WILL_CANCEL);
                break;
            case 2:
                IMAudioRecord.getInstance().handleVoice(IMAudioRecord.AudioRecordType.STOP);
                break;
            case 3:
                IMAudioRecord.getInstance().handleVoice(IMAudioRecord.AudioRecordType.CONTINUE);
                break;
            case 4:
                IMAudioRecord.getInstance().handleVoice(IMAudioRecord.AudioRecordType.DESTROY);
                break;
        }
    }

    /******************************* 音频操作e ************************************************************/
    public static void initSdk(String data, String appKey) {
        // Needs init() first, for the storage directory and the Application handed to the SDK. The
        // order of steps matters: the SDK is initialized with IMEvent's connection listener, then
        // IMEvent.init runs, then IMAudioRecord is bound to the stored Activity.
        Log.e("App", "---IM--initSdk");
        InitConfig config = new InitConfig(appKey, data, getStorageDir());
        config.isLogStandardOutput = true;
        config.logLevel = 5;
        OpenIMClient.getInstance().initSDK(helper.mApplication, config, IMEvent.getInstance().connListener);
        IMEvent.getInstance().init();
        IMAudioRecord.getInstance().init(helper.mActivity);
    }

    public static void unInitSdk() {
        // Leaves connectStatus and loginStatus untouched, so checkSdk keeps reporting the last
        // stored state until setConnectStatus is called.
        OpenIMClient.getInstance().unInit();
    }

    public static void login(final String data, String url) {
        // An existing session makes this return silently, with no login event. While not
        // connected, isLogged is false, so the login is attempted anyway.
        if (isLogged()) return;
        Log.d(TAG, "IM-login->userID:" + data);
        // Only FAIL and SUCCESS are set here, and the script sees them as login codes 3 and 1.
        OpenIMClient.getInstance().login(new OnBase<String>() {
            @Override
            public void onError(int i, String s) {
                Log.d(TAG, "登录失败" + s);
                getHelper().setLoginStatus(Constants.LoginStatus.FAIL);
            }

            @Override
            public void onSuccess(String s) {
                Log.d(TAG, "登录成功" + s);
                getHelper().setLoginStatus(Constants.LoginStatus.SUCCESS);
            }
        }, data, url);
    }

    public static void logout() {
        if (!helper.checkSdk()) return;

        // A failed logout is only logged, leaving loginStatus and the script unchanged; success
        // sets LOGOUT, which emits login "0".
        OpenIMClient.getInstance().logout(new OnBase<String>() {
            @Override
            public void onError(int i, String s) {
                Log.d(TAG, "退出登录失败");
            }

            @Override
            public void onSuccess(String s) {
                Log.d(TAG, "退出登录成功");
                getHelper().setLoginStatus(Constants.LoginStatus.LOGOUT);
            }
        });
    }

    public static void sendImageMessage(String imagePath, String recvUid, String recvGid){
        if (!helper.checkSdk()) return;
        Message message = null;
        try {
            // Unlike sendMessage(int, String), these three send helpers rethrow a failure from
            // creating or sending as RuntimeException instead of swallowing it. Results still
            // arrive on sendMessageAck.
            message = OpenIMClient.getInstance().messageManager.createImageMessageFromFullPath(imagePath);
            IM.getHelper().sendMessage(message, recvUid, recvGid);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void sendTextMessage(String text, String recvUid, String recvGid){
        if (!helper.checkSdk()) return;
        Message message = null;
        try {
            message = OpenIMClient.getInstance().messageManager.createTextMessage(text);
            IM.getHelper().sendMessage(message, recvUid, recvGid);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    public static void sendVoiceMessage(String soundPath, int duration, String recvUid, String recvGid){
        if (!helper.checkSdk()) return;
        L.d("soundPath:"+soundPath +",duration:"+duration);
        Message message = null;
        try {
            // duration is widened from int to long for the SDK call.
            message = OpenIMClient.getInstance().messageManager.createSoundMessageFromFullPath(soundPath, duration);
            IM.getHelper().sendMessage(message, recvUid, recvGid);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The script gets one call, Script.imEvent("event", "arg"...), each argument a quoted string.
     */
    public void emit(String event, String... args) {
        // JSONObject.quote adds the surrounding quotes and escapes quotes, backslashes and control
        // characters, so Gson JSON passes through intact. For example, emit("login","1") becomes
        // Script.imEvent("login","1"), and the argument {"a":1} arrives as the string "{\"a\":1}".
        StringBuilder js = new StringBuilder("Script.imEvent(").append(JSONObject.quote(event));
        for (String arg : args)
            js.append(',').append(JSONObject.quote(arg));
        callToJS(js.append(')').toString());
    }

    public void emit(String event) {
        // Sends the event name with no further arguments, e.g. emit("x") runs Script.imEvent("x").
        emit(event, new String[0]);
    }

    public void callToJS(String param) {
        // Hands raw script text to AndroidHelper, so the text must already be valid: emit builds
        // it with quoting, and gotoPermissionForSDK uses fixed strings.
        AndroidHelper.getHelper().callToJS(param);
    }

    public boolean checkSdk() {
        // Checks only the stored connection status, not whether a user is logged in. On failure it
        // logs an error, and callers return early without emitting.
        boolean suc = connectStatus == Constants.ConnectStatus.CONNECT_SUC;
        if (!suc) {
            L.e("SDK未初始化");
        }
        return suc;
    }

    /**
     * 2. 权限判断,不检查权限，返回false
     *
     * @param permission 授权
     */
    public static boolean checkPermissionsGranted(String... permission) {
        // Delegates to XXPermissions with the stored Activity, so init() must have run first. True
        // means the listed permissions are granted.
        return XXPermissions.isGranted(helper.mActivity, permission);
    }

    public static void gotoPermissionForSDK(String... permission) {
        // The script learns the outcome through Script.permissionGranted: 0 when all permissions
        // were granted, 1 on an ordinary denial, 2 when a permission is permanently denied.
        XXPermissions.with(helper.mActivity).permission(permission).unchecked().request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                // A partial grant sends nothing from here; only a full grant reports 0.
                if (!all)
                    return;
                Log.i(TAG, "获取权限成功");
                helper.callToJS("Script.permissionGranted(0)");
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                if (never) {
                    Log.i(TAG, "被永久拒绝授权，请手动授权");
                    helper.callToJS("Script.permissionGranted(2)");
                } else {
                    Log.i(TAG, "获取权限失败");
                    helper.callToJS("Script.permissionGranted(1)");
                }
            }
        });
    }

}
