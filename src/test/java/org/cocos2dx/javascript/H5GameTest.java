package org.cocos2dx.javascript;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.cocos2dx.javascript.NativeHandlerTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.javascript.web.H5Native;
import org.cocos2dx.javascript.web.UIWeb;
import org.cocos2dx.javascript.web.WebInstance;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class H5GameTest {
    AppActivity activity;
    String game;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        game = activity.getFilesDir() + "/game/";
        Cocos2dxJavascriptJavaBridge.scripts.clear();
    }

    static byte[] zip(String... nameText) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bytes)) {
            for (int i = 0; i < nameText.length; i += 2) {
                z.putNextEntry(new ZipEntry(nameText[i]));
                z.write(nameText[i + 1].getBytes(UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    static String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), UTF_8);
    }

    @Test
    public void gameDownload() throws Exception {
        byte[] g1 = zip("index.html", "<p>g1</p>", "code", "c", "js/a.js", "a");
        HttpServer s = serve(Map.of("/g1.game", g1, "/g6.game", "no zip".getBytes(UTF_8), "/g7.game", g1));
        call("{\"m\":\"gameUpdateNotice\",\"a\":[\"g1\",true]}");
        call("{\"m\":\"gameDownload\",\"i\":1,\"a\":[\"g1\",\"" + url(s) + "/\"]}");
        assertTrue(call("{\"m\":\"gameUpdateRun\",\"a\":[\"g1\"]}").getBoolean("r"));
        assertEquals("g1", reply("gameDownloadProgress").getJSONObject("r").getString("id"));
        assertTrue(reply("gameDownload").getBoolean("r"));
        assertFalse(call("{\"m\":\"gameUpdateRun\",\"a\":[\"g1\"]}").getBoolean("r"));
        assertEquals("a", read(game + "g1/js/a.js"));
        assertTrue(call("{\"m\":\"gameExists\",\"a\":[\"g1\"]}").getBoolean("r"));
        assertTrue(call("{\"m\":\"gameH5Exists\",\"a\":[\"g1\"]}").getBoolean("r"));

        call("{\"m\":\"gameDownload\",\"i\":2,\"a\":[\"g2\",\"" + url(s) + "/\"]}");
        assertFalse(reply("gameDownload").getBoolean("r"));
        assertFalse(call("{\"m\":\"gameExists\",\"a\":[\"g2\"]}").getBoolean("r"));
        call("{\"m\":\"gameDownload\",\"i\":3,\"a\":[\"g6\",\"" + url(s) + "/\"]}");
        assertFalse(reply("gameDownload").getBoolean("r"));
        new File(game + "g7.temp").mkdirs(); // the download cannot be written
        call("{\"m\":\"gameDownload\",\"i\":4,\"a\":[\"g7\",\"" + url(s) + "/\"]}");
        assertFalse(reply("gameDownload").getBoolean("r"));
        s.stop(0);
    }

    @Test
    public void gameUpdate() throws Exception {
        HttpServer s = serve(Map.of("/f/a.js", "new a".getBytes(UTF_8), "/f/b.js", "new b".getBytes(UTF_8)));
        String file = "{\"url\":\"" + url(s) + "/f/%s\",\"path\":\"/js/\",\"name\":\"%s\",\"md5\":\"1\"}";
        call("{\"m\":\"gameUpdate\",\"i\":3,\"a\":[\"g3\",[" + String.format(file, "a.js", "a.js") + ","
                + String.format(file, "b.js", "b.js") + "]]}");
        assertTrue(reply("gameUpdate").getBoolean("r"));
        assertEquals("new a", read(game + "g3/js/a.js"));
        assertEquals("new b", read(game + "g3/js/b.js"));
        assertFalse(new File(game + "cache/g3/js/a.js").exists());

        call("{\"m\":\"gameUpdate\",\"i\":4,\"a\":[\"g4\",[" + String.format(file, "a.js", "a.js") + ","
                + String.format(file, "gone.js", "c.js") + "]]}");
        assertFalse(reply("gameUpdate").getBoolean("r"));
        assertFalse(new File(game + "g4/js/a.js").exists());
        s.stop(0);
    }

    static String fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    /** What the page received last through evaluateJavascript. */
    static JSONObject toPage(ShadowWebView web) throws Exception {
        String js = web.getLastEvaluatedJavascript();
        return dec(js.substring(js.indexOf("(\"") + 2, js.lastIndexOf("\")")));
    }

    @Test
    public void gameEnter() throws Exception {
        new File(game + "g5").mkdirs();
        Files.write(new File(game + "g5/index.html").toPath(), "<p>g5</p>".getBytes(UTF_8));
        call("{\"m\":\"gameEnter\",\"a\":[\"g5\",\"a=1\"]}");
        UIWeb view = WebInstance.getView();
        ShadowWebView web = shadowOf(view);
        for (int i = 0; i < 500 && web.getLastLoadedUrl() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        String page = web.getLastLoadedUrl();
        assertTrue(page, page.endsWith("/game/g5/index.html?a=1"));
        assertEquals("<p>g5</p>", fetch(page));
        assertEquals(View.VISIBLE, view.getVisibility());

        H5Native h5 = WebInstance.getH5Native();
        h5.receive(enc("{\"m\":\"sendCocosMsg\",\"i\":6,\"a\":[\"hi\"]}"));
        JSONObject h5Msg = reply("h5Msg").getJSONObject("r");
        assertEquals(6, h5Msg.getInt("index"));
        assertEquals("[\"hi\"]", h5Msg.getJSONArray("params").toString());
        call("{\"m\":\"replyh5Msg\",\"a\":[6,[\"ok\"]]}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[\"ok\"]", toPage(web).getJSONArray("r").toString());
        call("{\"m\":\"cocosToWeb\",\"a\":[\"to web\"]}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[\"to web\"]", toPage(web).getJSONArray("r").toString());

        assertNotEquals("", h5.getData(enc("{\"m\":\"webToCocos\",\"a\":[\"to cocos\"]}")));
        assertEquals("[\"to cocos\"]", reply("webToCocos").getJSONArray("r").toString());
        assertEquals("", h5.getData("%%%"));
        h5.getData(enc("{\"m\":\"splashLogo\",\"a\":[true]}"));
        h5.getData(enc("{\"m\":\"showView\",\"a\":[false]}"));
        h5.getData(enc("{\"m\":\"orientation\",\"a\":[0]}"));
        h5.getData(enc("{\"m\":\"openBrowser\",\"a\":[\"https://example.com/h5\"]}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, WebInstance.getSplash().getVisibility());
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertEquals(0, activity.getRequestedOrientation());
        assertEquals("https://example.com/h5", shadowOf(activity).getNextStartedActivity().getDataString());
        h5.customHandler(msg -> NativeMsg.New("mine").setResult("custom"));
        assertEquals("custom", dec(h5.getData(enc("{\"m\":\"mine\",\"a\":[]}"))).getString("r"));

        call("{\"m\":\"resumeH5Game\",\"a\":[]}");
        call("{\"m\":\"openBrowserInner\",\"a\":[\"https://example.com/in\"]}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("https://example.com/in", web.getLastLoadedUrl());

        call("{\"m\":\"closeH5Game\",\"a\":[]}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertEquals(View.INVISIBLE, WebInstance.getSplash().getVisibility());
        for (int i = 0; i < 100; i++) {
            try {
                fetch(page);
                Thread.sleep(20);
            } catch (IOException stopped) {
                return;
            }
        }
        fail("web server still serves after closeH5Game");
    }
}
