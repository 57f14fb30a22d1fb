package io.openim.android.ouicore.im;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.scripts;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.cocos.js.AndroidHelper;

import io.openim.android.ouicore.voice.listener.VoiceListener;
import io.openim.android.sdk.IMServer;
import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnConnListener;
import io.openim.android.sdk.listener.OnMsgSendCallback;
import io.openim.android.sdk.models.GroupInfo;
import io.openim.android.sdk.models.InitConfig;
import io.openim.android.sdk.models.Message;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import voice.VoiceUtil;

@RunWith(RobolectricTestRunner.class)
public class IMTest {
    AppActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        AndroidHelper.gameInited();
        IM.unInitSdk(); // the SDK and IM live on between tests
        IM.getHelper().connectStatus = Constants.ConnectStatus.DEFAULT;
        scripts.clear();
    }

    static String ev(String... args) {
        StringBuilder s = new StringBuilder("Script.imEvent(");
        for (String a : args) s.append(s.length() > 15 ? "," : "").append(JSONObject.quote(a));
        return s + ")";
    }

    /** The arguments of script i, event name first. */
    static JSONArray args(int i) throws Exception {
        String s = scripts.get(i);
        return new JSONArray("[" + s.substring(15, s.length() - 1) + "]");
    }

    static void connect() {
        IM.initSdk("ws://localhost/im", "http://localhost/im");
    }

    static void signIn(String user) {
        connect();
        IM.login(user, IMServer.register(user, user.toUpperCase()));
        scripts.clear();
    }

    /** A second user on the same server. */
    static OpenIMClient other(String user) {
        OpenIMClient c = new OpenIMClient();
        c.initSDK(null, new InitConfig("http://localhost/im", "ws://localhost/im", ""), new OnConnListener() {});
        c.login(s -> {}, user, IMServer.register(user, user));
        return c;
    }

    static Message send(OpenIMClient from, String text, String to, int[] error) {
        Message m = from.messageManager.createTextMessage(text);
        from.messageManager.sendMessage(new OnMsgSendCallback() {
            public void onSuccess(Message sent) {}
            public void onError(int code, String s) { error[0] = code; }
        }, m, to, "", null);
        return m;
    }

    @Test
    public void emitHandsEventAndArgumentsToScript() {
        IM.getHelper().emit("e", "a\"b", "c");
        IM.getHelper().emit("f");
        assertEquals(Arrays.asList("Script.imEvent(\"e\",\"a\\\"b\",\"c\")", "Script.imEvent(\"f\")"), scripts);
    }

    @Test
    public void connectsLogsInAndOut() {
        IM.login("amy", "t");
        IM.getAllConversationList();
        IM.logout();
        IM.initSdk("", "");
        IM.getSelfUserInfo();
        assertFalse(IM.isLogged());
        assertEquals(Arrays.asList(ev("login", "3"), ev("connectStatus", "2"), ev("connectStatus", "1")), scripts);
        scripts.clear();
        connect();
        String token = IMServer.register("amy", "Amy");
        IM.login("amy", "wrong");
        IM.login("amy", token);
        assertTrue(IM.isLogged());
        IM.logout();
        assertFalse(IM.isLogged());
        assertEquals(Arrays.asList(ev("connectStatus", "2"), ev("connectStatus", "3"), ev("login", "3"),
            ev("login", "1"), ev("login", "0")), scripts);
        IM.unInitSdk();
        IM.login("amy", token);
        assertEquals(ev("login", "3"), scripts.get(5));
    }

    @Test
    public void sendsEveryKindOfMessage() throws Exception {
        signIn("sam");
        IMServer.register("bob", "Bob");
        String f = File.createTempFile("msg", ".dat").getPath(), to = ",\"recvUid\":\"bob\",\"recvGid\":\"\"}";
        IM.sendMessage(0, "{\"text\":\"hi\"" + to);
        IM.sendMessage(1, "{\"imagePath\":\"" + f + "\"" + to);
        IM.sendMessage(2, "{\"soundPath\":\"" + f + "\",\"duration\":3" + to);
        IM.sendMessage(3, "{\"videoPath\":\"" + f + "\",\"videoType\":\"mp4\",\"snapshotPath\":\"" + f + "\",\"videoDuration\":5" + to);
        IM.sendMessage(4, "{\"filePath\":\"" + f + "\",\"fileName\":\"m\"" + to);
        IM.sendMessage(5, "{\"data\":\"{}\",\"extension\":\"\",\"description\":\"d\"" + to);
        IM.sendTextMessage("t", "bob", "");
        IM.sendImageMessage(f, "bob", "");
        IM.sendVoiceMessage(f, 2, "bob", "");
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < 9; i++) {
            assertEquals("0", args(i).get(1));
            JSONObject m = new JSONObject(args(i).getString(2));
            assertEquals(2, m.getInt("status"));
            types.append(m.getInt("contentType")).append(' ');
        }
        assertEquals("101 102 103 104 105 110 101 102 103 ", types.toString());
        scripts.clear();
        IM.sendMessage(0, "{\"text\":\"hi\",\"recvUid\":\"bob\"}");
        IM.sendTextMessage("t", "nobody", "");
        assertEquals(Arrays.asList(ev("sendMessageAck", "1004", "no user nobody")), scripts);
    }

    @Test
    public void conversationsFollowWhatWasSent() throws Exception {
        signIn("cat");
        OpenIMClient dan = other("dan");
        IM.sendTextMessage("hello", "dan", "");
        Message a = send(dan, "a", "cat", new int[1]);
        send(dan, "b", "cat", new int[1]);
        String id = IM.getConversationID("dan", 1);
        scripts.clear();
        IM.getAllConversationList();
        IM.getOneConversation("dan", 1);
        IM.getMultipleConversation("[\"" + id + "\",\"none\"]");
        JSONObject c = new JSONArray(args(0).getString(2)).getJSONObject(0);
        assertEquals(id + " b", c.get("conversationID") + " " + new JSONObject(c.getString("latestMsg")).getJSONObject("textElem").get("content"));
        assertEquals(id, new JSONObject(args(1).getString(2)).get("conversationID"));
        assertEquals(1, new JSONArray(args(2).getString(2)).length());
        scripts.clear();
        IM.getTotalUnreadMsgCount();
        IM.markMessagesAsReadByMsgID(id, "[\"" + a.clientMsgID + "\"]");
        IM.markConversationMessageAsRead(id);
        IM.markMessageAsRead(id);
        IM.setConversationDraft(id, "dr");
        String read = ev("markMessageAsReadAck", "0", "{\"convId\":\"" + id + "\",\"data\":\"\"}");
        assertEquals(Arrays.asList(ev("getTotalUnreadMsgCountAck", "0", "2"), read, read, read,
            ev("setConversationDraftAck", id, "0", "")), scripts);
        scripts.clear();
        IM.getOneConversation("dan", 1);
        assertEquals("dr", new JSONObject(args(0).getString(2)).get("draftText"));
        IM.deleteConversation(id);
        assertEquals(ev("deleteConversationAck", id, "0", "{\"convId\":\"" + id + "\",\"data\":\"\"}"), scripts.get(1));
    }

    /** key of each item joined; "text" is a message's text, "-" when it has none. */
    static String field(JSONArray list, String key) throws Exception {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            s.append(!key.equals("text") ? o.get(key) : o.has("textElem") ? o.getJSONObject("textElem").get("content") : "-");
        }
        return s.toString();
    }

    @Test
    public void historyChangesAndNewMessagesArrive() throws Exception {
        signIn("eve");
        OpenIMClient fay = other("fay");
        for (String t : new String[]{"1", "2", "3"}) IM.sendTextMessage(t, "fay", "");
        String id = IM.getConversationID("fay", 1);
        scripts.clear();
        IM.getAdvancedHistoryMessageList(id, 2);
        IM.getAdvancedHistoryMessageListReverse(id, 2);
        JSONArray older = new JSONObject(args(0).getString(3)).getJSONArray("messageList");
        assertEquals("23 12", field(older, "text") + " " + field(new JSONObject(args(1).getString(3)).getJSONArray("messageList"), "text"));
        Message yo = send(fay, "yo", "eve", new int[1]);
        assertEquals("recvNewMessage", args(2).get(0));
        assertEquals("yo", new JSONObject(args(2).getString(2)).getJSONObject("textElem").get("content"));
        IM.revokeMessage(id, older.getJSONObject(1).getString("clientMsgID"));
        IM.deleteMessageFromLocalAndSvr(id, older.getJSONObject(0).getString("clientMsgID"));
        IM.clearConversationAndDeleteAllMsg(id);
        assertEquals(Arrays.asList("revokeMessageAck 0", "deleteMessageAck 0"), Arrays.asList(args(3).get(0) + " " + args(3).get(1),
            args(4).get(0) + " " + args(4).get(1)));
        assertEquals(ev("clearConversationAndDeleteAllMsgAck", id, "0", ""), scripts.get(5));
        OpenIMClient c = OpenIMClient.getInstance();
        assertTrue(IM.isSignalingMsg(c.messageManager.createCustomMessage("{\"customType\":204}", "", "")));
        assertFalse(IM.isSignalingMsg(c.messageManager.createCustomMessage("{\"customType\":205}", "", "")));
        assertFalse(IM.isSignalingMsg(c.messageManager.createTextMessage("{\"customType\":200}")));
        assertFalse(IM.isSignalingMsg(c.messageManager.createCustomMessage("", "", "")));
        assertFalse(IM.isSignalingMsg(c.messageManager.createCustomMessage("{\"customType\":\"call\"}", "", "")));
    }

    @Test
    public void groupsAreMadeJoinedAndLeft() throws Exception {
        signIn("gus");
        other("hal");
        IMServer.register("ivy", "Ivy");
        GroupInfo g = new GroupInfo();
        g.groupID = "g1";
        IM.createGroup(Collections.singletonList("hal"), new ArrayList<>(), g, "");
        assertEquals("createGroupAck 0 g1", args(0).get(0) + " " + args(0).get(1) + " " + new JSONObject(args(0).getString(2)).get("groupID"));
        scripts.clear();
        IM.inviteUserToGroup("g1", Collections.singletonList("ivy"), "r");
        IM.quitGroup("g1");
        IM.getJoinedGroupList();
        IM.joinGroup("g1");
        IM.joinGroup("g2");
        assertEquals(Arrays.asList(ev("inviteUserToGroupAck", "g1", "0", ""), ev("quitGroupAck", "g1", "0", ""),
            ev("getJoinedGroupListAck", "0", "[]"),
            ev("joinGroupAck", "g1", "0", ""), ev("joinGroupAck", "g2", "1004", "no group g2")), scripts);
        scripts.clear();
        IM.getGroupMemberList("g1");
        IM.getGroupsInfo("[\"g1\",\"g2\"]");
        IM.getJoinedGroupList();
        assertEquals("g1", args(0).get(1));
        assertEquals("halivygus", field(new JSONArray(args(0).getString(3)), "userID"));
        assertEquals("g1", field(new JSONArray(args(1).getString(2)), "groupID"));
        assertEquals(args(1).get(2), args(2).get(2));
    }

    @Test
    public void usersAndBlacklist() throws Exception {
        signIn("jo");
        OpenIMClient kim = other("kim");
        IMServer.addFriend("jo", "kim");
        IM.setSelfInfo("jo", "Jojo", 7, 1, "555", 0, "j@x", "");
        IM.getSelfUserInfo();
        IM.getUsersInfo("[\"jo\",\"kim\",\"none\"]");
        IM.getUsersInfoWithCache("kim", "");
        IM.getUsersInfoWithCache("none", "");
        JSONObject self = new JSONObject(args(0).getString(2));
        assertEquals("Jojo 7", self.get("nickname") + " " + self.get("faceURL"));
        assertEquals("jokim", field(new JSONArray(args(1).getString(2)), "userID"));
        assertEquals("kim", new JSONObject(args(2).getString(2)).get("userID"));
        IM.getFriendInfo("kim");
        IM.deleteFriend("kim");
        IM.addBlacklist("kim");
        IM.getBlacklist();
        send(kim, "x", "jo", new int[1]);
        IM.removeBlacklist("kim");
        send(kim, "y", "jo", new int[1]);
        // the friend and blacklist calls answer nothing; of kim's messages only the one after removeBlacklist arrives
        assertEquals(4, scripts.size());
        assertEquals("y", new JSONObject(args(3).getString(2)).getJSONObject("textElem").get("content"));
    }

    @Test
    public void recordsAndPlaysVoice() throws Exception {
        connect();
        scripts.clear();
        String rec = Manifest.permission.RECORD_AUDIO, store = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        IM.startRecord();
        assertEquals(Arrays.asList(rec, store), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertTrue(scripts.isEmpty());
        shadowOf(activity.getApplication()).grantPermissions(rec, store);
        IM.startRecord();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        IM.handleRcord(1);
        IM.handleRcord(3);
        IM.stopRcord();
        IM.handleRcord(0);
        IM.handleRcord(4);
        String path = args(2).getString(1);
        assertEquals(Arrays.asList(ev("voiceStart"), ev("voiceCancel"), ev("voiceFinish", path, "3"), ev("voiceStart")), scripts);
        assertTrue(path.startsWith(IM.getStorageDirByName("/audio/")));
        scripts.clear();
        String url = Uri.fromFile(new File(path)).toString();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0));
        IM.playMedia("m1", url);
        ShadowLooper.idleMainLooper();
        IM.playMedia("m2", url);
        IM.playMedia("m3", url);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        IM.playMedia("m4", "nothing");
        IM.playRecord("m5", url);
        IM.stopVoice();
        IM.playRecord("m6", "nothing");
        assertEquals(Arrays.asList(ev("voicePlay", "m1", "0"), ev("voicePlay", "m1", "1"), ev("voicePlay", "m3", "0"),
            ev("voicePlay", "m3", "2"), ev("voicePlay", "m3", "1"), ev("voicePlay", "m4", "-1001"), ev("voicePlay", "m5", "0"),
            ev("voicePlay", "m5", "1"), ev("voicePlay", "m6", "1")), scripts);
        List<String> heard = new ArrayList<>();
        VoiceUtil.bindListener(new VoiceListener() {
            public void started() { heard.add("started"); }
            public void paused() { heard.add("paused"); }
            public void stopped() { heard.add("stopped"); }
            public void completed() { heard.add("completed"); }
            public void onError(Exception e) { heard.add("error"); }
        }, url);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("started", "completed"), heard);
    }

    @Test
    public void permissionAnswersReachScript() {
        String cam = Manifest.permission.CAMERA;
        int[] denied = {PackageManager.PERMISSION_DENIED};
        assertFalse(IM.checkPermissionsGranted(cam));
        IM.gotoPermissionForSDK(cam);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, new String[]{cam}, denied);
        assertEquals(Arrays.asList("Script.permissionGranted(2)"), scripts);
        start(); // the platform takes one request per activity here
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(cam, true);
        IM.gotoPermissionForSDK(cam);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, new String[]{cam}, denied);
        shadowOf(activity.getApplication()).grantPermissions(cam);
        assertTrue(IM.checkPermissionsGranted(cam));
        IM.gotoPermissionForSDK(cam);
        assertEquals(Arrays.asList("Script.permissionGranted(1)", "Script.permissionGranted(0)"), scripts);
    }
}
