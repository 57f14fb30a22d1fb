/*
 * Dispatches NativeMsg calls from an H5Native page by method name, acting on the view, the
 * activity or the Cocos side through NativeHandler. Unknown methods go to the page's custom
 * handler when one is set. Otherwise, and after every built-in case, the incoming message itself
 * is returned as the reply. sendCocosMsg messages are kept in a static map keyed by indicia so the
 * Cocos side can fetch each one later through getH5HandleMsg.
 */
package org.cocos2dx.javascript.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.NativeHandler;
import org.cocos2dx.javascript.NativeMsg;
import org.json.JSONArray;

public class H5NativeHandler {
    public static void emit(String method, H5Native to) {
        to.emit(NativeMsg.New(method));
    }

    public static void emit(NativeMsg msg, H5Native to) {
        to.emit(msg);
    }

    /**
     * A second message with the same indicia replaces the first.
     */
    private static final Map<Integer, NativeMsg> h5_handle_storage = new HashMap<>();

    public static NativeMsg getH5HandleMsg(int index) {
        NativeMsg handle = h5_handle_storage.get(index);
        // Entries are removed on fetch, so each message can be taken only once; a repeated call
        // with the same index returns null.
        if (handle != null) { h5_handle_storage.remove(index); }
        return handle;
    }

    public static NativeMsg handler(H5Native from, NativeMsg msg) {
        String method = msg.getMethod();
        JSONArray args = msg.getArgs();
        switch (method) {
            case "splashLogo": // 启动时的徽标
                from.splashLogoVisibility(msg.getBooleanArgs(0));
                break;
            case "orientation":
                ((Activity) from.getContext()).setRequestedOrientation(msg.getIntArgs(0));
                break;
            case "sendCocosMsg":
                // Stored before emitting so the message is already retrievable when the Cocos side
                // reacts to h5Msg, which carries the indicia as index plus the raw args.
                H5NativeHandler.setH5HandleMsg(msg);
                NativeMsg h5Msg = NativeMsg.New("h5Msg");
                Map result = new HashMap();
                result.put("index", msg.getIndicia());
                result.put("params", args);
                h5Msg.setResult(result);
                NativeHandler.emit(h5Msg);
                break;
            case "showView":
                from.webVisibility(msg.getBooleanArgs(0));
                break;
            case "closeView":
                from.shutdown();
                break;
            case "webToCocos": // H5 传递数据给 cocos
                NativeHandler.emit(NativeMsg.New(method).setResult(args));
                break;
            case "openBrowser": // 浏览器打开url
                Intent openBrowser = new Intent(Intent.ACTION_VIEW);
                openBrowser.setData(Uri.parse(msg.getStringArgs(0)));
                from.getContext().startActivity(openBrowser);
                break;
            default:
                H5NativeCustomHandler customHandler = from.getHandler();
                // The custom handler's reply replaces the incoming message as the return value.
                if (customHandler != null) { return customHandler.onMsg(msg); }
        }

        return msg;
    }

    public static void setH5HandleMsg(NativeMsg msg) {
        h5_handle_storage.put(msg.getIndicia(), msg);
    }


}
