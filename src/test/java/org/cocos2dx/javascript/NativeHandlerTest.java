/*
 * Drives AppActivity's bridge from script to native code under Robolectric, as the game's script
 * would. Each message is JSON with m (method), i (id) and a (arguments), Base64-encoded and passed
 * to AppActivity.callNative, which answers with a Base64 JSON carrying the result in r.
 * Synchronous methods answer in that return value. Network, permission, settings-page and location
 * calls answer later by pushing a script into Cocos2dxJavascriptJavaBridge.scripts, which reply()
 * polls. Robolectric shadows provide the package manager, clipboard, connectivity, app ops and
 * location state, and a loopback HttpServer serves the network content.
 */
package org.cocos2dx.javascript;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import device.DeviceIdentifier;

@RunWith(RobolectricTestRunner.class)
public class NativeHandlerTest {
    /**
     * Matches a whole reply script of the form window.__$$call?.('...') and captures the Base64
     * payload between the quotes; matches() is used, so any other script in the list is ignored.
     */
    private static final Pattern CALL = Pattern.compile("window\\.__\\$\\$call\\?\\.\\('(.*)'\\)");
    AppActivity activity;

    @Before
    public void start() {
        // setup() takes the activity through create, start, resume and visible, so each test
        // starts from a running activity.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The scripts list is static and outlives a test, so a reply left over from an earlier
        // test could otherwise be matched by reply().
        Cocos2dxJavascriptJavaBridge.scripts.clear();
    }

    static String enc(String json) {
        return Base64.getEncoder().encodeToString(json.getBytes(UTF_8));
    }

    static JSONObject dec(String data) throws Exception {
        return new JSONObject(new String(Base64.getDecoder().decode(data), UTF_8));
    }

    /** The game's script sends a message through the entry and reads the answer. */
    static JSONObject call(String json) throws Exception {
        // When callNative answers "" (see entryAnswersWithResult), new JSONObject("") throws, so
        // this helper suits only messages that get an answer.
        return dec(AppActivity.callNative(enc(json)));
    }

    /** Waits for the reply with method m to reach the game's script. */
    static JSONObject reply(String m) throws Exception {
        // Up to 500 rounds with a 10 ms sleep each, so a reply has roughly five seconds plus idle
        // time before the AssertionError below.
        for (int i = 0; i < 500; i++) {
            // Runs whatever has been posted to the main looper, so answers posted there can land
            // in scripts before the scan.
            shadowOf(Looper.getMainLooper()).idle();
            // The scan runs over a copy because the matching entry is removed from the real list
            // inside the loop.
            for (String s : new ArrayList<>(Cocos2dxJavascriptJavaBridge.scripts)) {
                Matcher x = CALL.matcher(s);
                // Only m is compared, not i, so with two pending replies for the same method the
                // first in list order wins; networkString therefore waits for each reply before
                // sending the next request.
                if (x.matches() && dec(x.group(1)).optString("m").equals(m)) {
                    // Removed so the same reply is not returned again by a later wait.
                    Cocos2dxJavascriptJavaBridge.scripts.remove(s);
                    return dec(x.group(1));
                }
            }
            // Work on background threads needs real time to finish; idling the looper alone does
            // not wait for it.
            Thread.sleep(10);
        }
        throw new AssertionError("no reply " + m);
    }

    /** A local HTTP server answering the paths it is given, 404 for the rest. */
    static HttpServer serve(Map<String, byte[]> files) throws Exception {
        // Port 0 lets the system pick a free port on the loopback address only; url() reads back
        // the port that was actually bound.
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.createContext("/", x -> {
            byte[] b = files.get(x.getRequestURI().getPath());
            // For a 404 the length -1 sends no body; for a 200 the body has the fixed length of
            // the file bytes.
            x.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
            if (b != null) x.getResponseBody().write(b);
            x.close();
        });
        s.start();
        return s;
    }

    static String url(HttpServer s) {
        return "http://" + s.getAddress().getAddress().getHostAddress() + ":" + s.getAddress().getPort();
    }

    @Test
    public void entryAnswersWithResult() throws Exception {
        // sdkInt answers at once with r equal to the platform's Build.VERSION.SDK_INT.
        assertEquals(Build.VERSION.SDK_INT, call("{\"m\":\"sdkInt\",\"i\":1}").getInt("r"));
        // An unknown method comes back as the same message, unchanged and without r.
        assertEquals("{\"m\":\"nope\",\"i\":2,\"a\":[1]}", call("{\"m\":\"nope\",\"i\":2,\"a\":[1]}").toString());
        // "%%%" is not Base64 and "not json" decodes to text that is not JSON; both give an empty
        // string rather than an exception.
        assertEquals("", AppActivity.callNative("%%%"));
        assertEquals("", AppActivity.callNative(enc("not json")));
    }

    @Test
    public void files() throws Exception {
        String path = activity.getFilesDir() + "/save/a.txt";
        // The non-ASCII "hé llo" checks that the text survives the save and load as UTF-8.
        assertTrue(call("{\"m\":\"localStringSave\",\"a\":[\"" + path + "\",\"hé llo\"]}").getBoolean("r"));
        assertEquals("hé llo", call("{\"m\":\"localString\",\"a\":[\"" + path + "\"]}").getString("r"));
        assertTrue(call("{\"m\":\"fileExists\",\"a\":[\"" + path + "\"]}").getBoolean("r"));
        assertFalse(call("{\"m\":\"fileExists\",\"a\":[\"" + path + "x\"]}").getBoolean("r"));
        // The directory answers are the activity's absolute paths; the game path adds "/game/",
        // with a trailing slash.
        assertEquals(activity.getFilesDir().getAbsolutePath(), call("{\"m\":\"getFilesDir\",\"a\":[]}").getString("r"));
        assertEquals(activity.getCacheDir().getAbsolutePath(), call("{\"m\":\"getCacheDir\",\"a\":[]}").getString("r"));
        assertEquals(activity.getFilesDir() + "/game/", call("{\"m\":\"getGamePath\",\"a\":[]}").getString("r"));
    }

    @Test
    public void networkString() throws Exception {
        HttpServer s = serve(Map.of("/page", "hello\npage".getBytes(UTF_8)));
        // Asynchronous: the call's own answer is ignored, and the fetched body arrives later
        // through reply().
        call("{\"m\":\"networkString\",\"i\":4,\"a\":[\"" + url(s) + "/page\"]}");
        assertEquals("hello\npage", reply("networkString").getString("r"));
        // stop(0) closes the server at once, so the second request for the same URL cannot
        // connect.
        s.stop(0);
        call("{\"m\":\"networkString\",\"i\":5,\"a\":[\"" + url(s) + "/page\"]}");
        JSONObject failed = reply("networkString");
        assertEquals(5, failed.getInt("i"));
        // A failed fetch still answers, with its id 5 but no r key at all.
        assertFalse(failed.has("r"));
    }

    @Test
    public void appsAndLinks() throws Exception {
        PackageInfo user = new PackageInfo(), system = new PackageInfo();
        user.packageName = "com.example.user";
        system.packageName = "com.example.system";
        user.applicationInfo = new ApplicationInfo();
        system.applicationInfo = new ApplicationInfo();
        // The two packages differ only in FLAG_SYSTEM, so the list check below shows that system
        // apps are filtered out.
        system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(activity.getPackageManager()).installPackage(user);
        shadowOf(activity.getPackageManager()).installPackage(system);
        String apps = call("{\"m\":\"getAllAppNames\",\"a\":[]}").getJSONArray("r").toString();
        assertTrue(apps.contains("com.example.user"));
        assertFalse(apps.contains("com.example.system"));

        ShadowActivity sa = shadowOf(activity);
        call("{\"m\":\"launchAppDetail\",\"a\":[\"com.example.user\",\"com.android.vending\"]}");
        Intent market = sa.getNextStartedActivity();
        assertEquals("market://details?id=com.example.user", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
        // An empty package starts nothing; the earlier getNextStartedActivity has already taken
        // the market intent, so null here means that no new intent was started.
        call("{\"m\":\"launchAppDetail\",\"a\":[\"\",\"\"]}");
        assertNull(sa.getNextStartedActivity());

        assertEquals("copied", call("{\"m\":\"copyToClipboard\",\"a\":[\"copied\"]}").getString("r"));
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied", cm.getPrimaryClip().getItemAt(0).getText().toString());

        // The second argument is the literal text "null", and the inner send intent ends up with
        // no target package.
        call("{\"m\":\"shareText\",\"a\":[\"shared\",\"null\"]}");
        Intent chooser = sa.getNextStartedActivity();
        // The chooser wraps the inner intent in EXTRA_INTENT, which carries the text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("shared", send.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(send.getPackage());

        call("{\"m\":\"openBrowser\",\"a\":[\"https://example.com/a\"]}");
        assertEquals("https://example.com/a", sa.getNextStartedActivity().getDataString());
        // A custom scheme is opened as an ACTION_VIEW intent with the URI as its data.
        call("{\"m\":\"openUri\",\"a\":[\"hokm://open\"]}");
        Intent uri = sa.getNextStartedActivity();
        assertEquals("hokm://open", uri.getDataString());
        assertEquals(Intent.ACTION_VIEW, uri.getAction());
    }

    @Test
    public void answeredLater() throws Exception {
        String camera = "android.permission.CAMERA";
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowAppOpsManager ops = shadowOf(activity.getSystemService(AppOpsManager.class));
        String op = "android:manage_external_storage", pkg = activity.getPackageName();
        int uid = activity.getApplicationInfo().uid;
        // With the all-files op ignored for this uid and package, checkAllFile answers false; the
        // op is switched to allowed further down before the settings page returns.
        ops.setMode(op, uid, pkg, AppOpsManager.MODE_IGNORED);
        // checkPermission takes a nested array of names and answers one result per name; -1 is
        // PackageManager.PERMISSION_DENIED.
        assertEquals(-1, call("{\"m\":\"checkPermission\",\"a\":[[\"" + camera + "\"]]}").getJSONArray("r").getInt(0));
        assertFalse(call("{\"m\":\"checkAllFile\",\"a\":[]}").getBoolean("r"));

        call("{\"m\":\"requestPermissions\",\"i\":7,\"a\":[[\"" + camera + "\"]]}");
        // The runtime request carries the message id 7 as its request code, so the result below is
        // handed back under the same code.
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Calling onRequestPermissionsResult directly plays the part of the system dialog; 0 is
        // PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(7, new String[]{camera}, new int[]{0});
        assertEquals(0, reply("requestPermissions").getJSONArray("r").getInt(0));

        call("{\"m\":\"requestAllFile\",\"i\":8,\"a\":[]}");
        Intent all = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, all.getAction());
        // Allowed before the result arrives, so the access check made on return answers true.
        ops.setMode(op, uid, pkg, AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(all, Activity.RESULT_OK, null);
        assertTrue(reply("requestAllFile").getBoolean("r"));

        call("{\"m\":\"gotoSetting\",\"i\":9,\"a\":[10005]}");
        Intent setting = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, setting.getAction());
        shadowOf(activity).receiveResult(setting, Activity.RESULT_OK, null);
        // gotoSetting answers with the result code of the settings page, here RESULT_OK.
        assertEquals(Activity.RESULT_OK, reply("gotoSetting").getInt("r"));
    }

    @Test
    public void device() throws Exception {
        // The device id answered must equal the one DeviceIdentifier computes from the same
        // content resolver.
        assertEquals(new DeviceIdentifier(activity.getContentResolver()).getDeviceId(),
                call("{\"m\":\"getDeviceId\",\"a\":[]}").getString("r"));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        // Empty capabilities have no VPN transport, so the first check answers false.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        assertFalse(call("{\"m\":\"checkVpn\",\"a\":[]}").getBoolean("r"));
        // The same capabilities object stays registered for the active network, so adding VPN here
        // is visible to the next check.
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        assertTrue(call("{\"m\":\"checkVpn\",\"a\":[]}").getBoolean("r"));
        // With the default network reported inactive, the answer is false even though the
        // capabilities still list VPN.
        shadowOf(cm).setDefaultNetworkActive(false);
        assertFalse(call("{\"m\":\"checkVpn\",\"a\":[]}").getBoolean("r"));

        call("{\"m\":\"orientation\",\"a\":[1]}");
        // The argument is applied as the requested orientation unchanged; 1 is
        // ActivityInfo.SCREEN_ORIENTATION_PORTRAIT.
        assertEquals(1, activity.getRequestedOrientation());
        call("{\"m\":\"setWindowSecure\",\"a\":[true]}");
        // true sets FLAG_SECURE on the window and false clears it again.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        call("{\"m\":\"setWindowSecure\",\"a\":[false]}");
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);

        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location at = new Location(LocationManager.GPS_PROVIDER);
        at.setLatitude(35.7);
        at.setLongitude(51.4);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS is enabled and has a last known fix, which getLocation reports later as latitude and
        // longitude with an exact match (delta 0).
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at);
        call("{\"m\":\"getLocation\",\"i\":11,\"a\":[]}");
        JSONObject where = reply("getLocation").getJSONObject("r");
        assertEquals(35.7, where.getDouble("latitude"), 0);
        assertEquals(51.4, where.getDouble("longitude"), 0);
    }
}
