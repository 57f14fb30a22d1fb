/*
 * Robolectric tests of AndroidHelper's bridge calls, each run against a freshly built and resumed
 * AppActivity. Answers are read as script text from the static list
 * Cocos2dxJavascriptJavaBridge.scripts. Some are read instead as the intents, package-manager
 * state or files a call leaves behind. start resets the helper, builds the activity and clears the
 * list; setUp then marks the game as initialised so scripts run at once. Helpers install fake
 * apps, write files and replay the platform's reply to a permission request, so flows that leave
 * the app and come back are checked end to end.
 */
package com.cocos.js;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.gson.Gson;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.Crop;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.pictureselector.GlideEngine;
import org.cocos2dx.javascript.pictureselector.ImageFileCropEngine;
import org.cocos2dx.javascript.utils.NotificationScheduler;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.*;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The JS bridge's calls, each from the started AppActivity, answers read from the scripts the game got. */
@RunWith(RobolectricTestRunner.class)
public class AndroidHelperTest {
    /**
     * NAMES and RESULTS are the extra keys of the platform's permission-request result, which
     * answer() fills the way the real reply does. CAMERA_JSON is the JSON array form the bridge's
     * permission calls take.
     */
    private static final String CAMERA = Manifest.permission.CAMERA, CAMERA_JSON = "[\"" + CAMERA + "\"]",
            NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
            RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    /**
     * The list is static and shared across tests, so start() clears it.
     */
    private final List<String> scripts = Cocos2dxJavascriptJavaBridge.scripts;
    private ActivityController<AppActivity> controller;
    private AppActivity activity;
    private ShadowActivity shadow;
    private ShadowPackageManager pm;

    @Before
    public void setUp() throws Exception {
        // Scripts reach the list only after gameInited, and callToJSWaitsForGameAndResume starts
        // again without calling it.
        start(null);
        AndroidHelper.gameInited();
    }

    private void start(Intent intent) throws Exception {
        // The static helper field is cleared so no helper state from an earlier activity carries
        // over; onCreate then initialises it for the new activity.
        Field helper = AndroidHelper.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(null, null);
        // setup() runs the activity through create, start and resume, so it is in the foreground
        // when tests call the bridge.
        controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        activity = controller.get();
        shadow = shadowOf(activity);
        pm = shadowOf(activity.getPackageManager());
        // Cleared after setup, so scripts sent during onCreate don't count.
        scripts.clear();
    }

    /**
     * The most recent script; throws if none was sent.
     */
    private String last() {
        return scripts.get(scripts.size() - 1);
    }

    private File file(String name, String text) throws Exception {
        File f = new File(activity.getFilesDir(), name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    /**
     * Installs pkg with the given flags and a launcher main activity, so it has a launch intent;
     * FLAG_SYSTEM marks it as a system app.
     */
    private void app(String pkg, int flags) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** The system's answer to the permission request, the way the platform hands it to the activity. */
    private void answer(boolean askAgain) {
        // The rationale flag is set before the reply, so the bridge reads askAgain when it handles
        // the denial. The reply echoes the names asked for, each with PERMISSION_DENIED.
        pm.setShouldShowRequestPermissionRationale(CAMERA, askAgain);
        Intent ask = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(NAMES, ask.getStringArrayExtra(NAMES)).putExtra(RESULTS, new int[]{PERMISSION_DENIED}));
    }

    @Test
    public void callToJSWaitsForGameAndResume() throws Exception {
        // Restarted without gameInited: scripts wait first for the game, then for resume.
        start(null);
        AndroidHelper.getHelper().callToJS("a");
        assertTrue(scripts.isEmpty());
        AndroidHelper.gameInited();
        controller.pause();
        AndroidHelper.getHelper().callToJS("b");
        AndroidHelper.getHelper().callToJS("c");
        // gameInited flushed "a", while "b" and "c", sent while paused, are held.
        assertEquals(List.of("a"), scripts);
        controller.resume();
        // Resume runs the held scripts in the order they were sent.
        assertEquals(List.of("a", "b", "c"), scripts);
    }

    @Test
    public void extraInfo() {
        AndroidHelper.setExtraInfo("k", "v");
        assertEquals("v", AndroidHelper.getExtraInfo("k"));
        // A missing key reads as an empty string, not null.
        assertEquals("", AndroidHelper.getExtraInfo("none"));
    }

    @Test
    public void otherApps() throws Exception {
        app("com.other", 0);
        app("com.sys", ApplicationInfo.FLAG_SYSTEM);
        assertFalse(AndroidHelper.isAppInstalled("com.other"));
        assertTrue(AndroidHelper.isAppInstalled("com.none"));
        // openApp(pkg, data) gives 0 for an unknown package and 1 when the app is launched with
        // data in the "data" extra.
        assertEquals(0, AndroidHelper.openApp("com.none", "d"));
        assertEquals(1, AndroidHelper.openApp("com.other", "d"));
        assertEquals("d", shadow.getNextStartedActivity().getStringExtra("data"));
        // The one-argument form opens a url and gives 1 only when some activity handles its
        // scheme.
        assertEquals(1, AndroidHelper.openApp("hokm://open"));
        assertEquals(0, AndroidHelper.openApp("nohandler://open"));
        // The three-argument form also names the activity class to start.
        assertEquals(1, AndroidHelper.openApp("com.other", "com.other.Main", "d"));
        PackageInfo noLauncher = new PackageInfo();
        noLauncher.packageName = "com.bare";
        pm.installPackage(noLauncher);
        // An installed package without a launcher entry gives -1.
        assertEquals(-1, AndroidHelper.openApp("com.bare", "d"));
        // getAppList is a JSON object keyed by package name, with system apps left out.
        Map<?, ?> apps = new Gson().fromJson(AndroidHelper.getAppList(), Map.class);
        assertTrue(apps.containsKey("com.other"));
        assertFalse(apps.containsKey("com.sys"));
    }

    @Test
    public void factsFromAppAndManifest() {
        // The expected values come from the test build's manifest and config: version name,
        // package and channel.
        assertEquals("1.0.0", AndroidHelper.getAppVersion());
        assertEquals("com.xgxy.irgame.hokm", AndroidHelper.getPcgName());
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        // The size is JSON whose width is the display width in pixels.
        assertTrue(AndroidHelper.getAppActivitySize().startsWith("{\"width\":" + w + ",\"height\":"));
        assertEquals("official", AndroidHelper.getAPKChannel());
        assertFalse(AndroidHelper.jumpVest());
        assertFalse(AndroidHelper.jumpHotUpdate());
    }

    @Test
    public void installPermissionAnsweredAfterSettings() {
        // Installs from unknown sources are not allowed, so the bridge has to go through settings.
        pm.setCanRequestPackageInstalls(false);
        AndroidHelper.getInstallPermission();
        ShadowActivity.IntentForResult page = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, page.intent.getAction());
        // Nothing reaches the script while the settings page is open.
        assertTrue(scripts.isEmpty());
        pm.setCanRequestPackageInstalls(true);
        // The permission is read again on return, so a cancelled page still reports 1. The script
        // is the one AppActivity.onPermissionBack builds for code 10010.
        shadow.receiveResult(page.intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("Script.installPermission(1)"), scripts);
    }

    @Test
    public void installAppOpensInstallerOrTellsMissingFile() throws Exception {
        File apk = file("a.apk", "apk");
        // An existing apk opens the installer with the apk mime type and a content uri from the
        // app's FileProvider.
        AndroidHelper.installApp(apk.getPath(), false);
        Intent install = shadow.getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.xgxy.irgame.hokm.FileProvider", install.getData().getAuthority());
        // A missing file starts nothing and tells the script installError instead.
        AndroidHelper.installApp(apk.getPath() + ".none", false);
        assertEquals("Script.installError()", last());
    }

    /** Robolectric's legacy ImageDecoder lacks the API 34 file form MediaStore.insertImage uses: decode the file as a stream. */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source src) {
            // The descriptor is read as a stream through the stream-based nCreate, using a 4 KiB
            // buffer.
            return nCreate(new FileInputStream(fd), new byte[4096], src);
        }
    }

    @Test
    @Config(shadows = FileImageDecoder.class)
    public void saveToPhotoInsertsAndScans() throws Exception {
        File png = new File(activity.getFilesDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 4x4 PNG, because the insert decodes the file.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(AndroidHelper.saveToPhoto(png.getPath(), "p", "d"));
        // The image is saved through a MediaStore insert into external images, followed by a
        // media-scan broadcast for the source path.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(png.getPath(), scan.getData().getPath());
        // A missing source gives false.
        assertFalse(AndroidHelper.saveToPhoto(png.getPath() + ".none", "p", "d"));
    }

    @Test
    public void clipboardText() {
        // With an empty clipboard the script gets code 0 and ''. After copying it gets code 1 and
        // the text as a JSON string with its inner quotes escaped.
        AndroidHelper.getTextFromClip();
        AndroidHelper.copyToClipboard("hi \"you\"");
        AndroidHelper.getTextFromClip();
        assertEquals(List.of("Script.getTextFromClip(0,'')", "Script.getTextFromClip(1,\"hi \\\"you\\\"\")"), scripts);
    }

    @Test
    public void permissionsFromSystemAnswer() {
        // Not granted yet; text that is not a JSON array also counts as not granted.
        assertFalse(AndroidHelper.checkPermissionsGranted(CAMERA_JSON));
        assertFalse(AndroidHelper.checkPermissionsGranted("not a list"));
        // Unlike the check, gotoPermissionForSDK throws IllegalArgumentException for such input.
        assertThrows(IllegalArgumentException.class, () -> AndroidHelper.gotoPermissionForSDK("not a list"));
        AndroidHelper.gotoPermissionForSDK(CAMERA_JSON);
        // A denial while the system would still ask again reports 1.
        answer(true);
        AndroidHelper.gotoPermissionForSDK(CAMERA_JSON);
        // A denial with no rationale left, i.e. denied for good, reports 2.
        answer(false);
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        assertTrue(AndroidHelper.checkPermissionsGranted(CAMERA_JSON));
        // Already granted: 0 comes at once without a request, which is why no answer() follows.
        AndroidHelper.gotoPermissionForSDK(CAMERA_JSON);
        assertEquals(List.of("Script.permissionGranted(1)", "Script.permissionGranted(2)", "Script.permissionGranted(0)"), scripts);
    }

    @Test
    public void permissionDeniedForGoodGoesToSettings() {
        // Denied for good, so the bridge opens the app-details settings page for a result.
        AndroidHelper.gotoPermissionSetting(CAMERA);
        answer(false);
        ShadowActivity.IntentForResult page = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.intent.getAction());
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        // Coming back with the permission granted reports 0, even though the page returns
        // RESULT_CANCELED.
        shadow.receiveResult(page.intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("Script.permissionGranted(0)"), scripts);
    }

    @Test
    public void startsWhatItNames() {
        AndroidHelper.phoneVibration(100);
        // Vibrates for the given number of milliseconds.
        assertEquals(100, shadowOf((Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE)).getMilliseconds());
        AndroidHelper.openBrowser("https://localhost/a");
        assertEquals(Uri.parse("https://localhost/a"), shadow.getNextStartedActivity().getData());
        AndroidHelper.callPhone("123");
        Intent dial = shadow.getNextStartedActivity();
        // callPhone opens the dialer with a tel: uri rather than placing the call.
        assertEquals(Intent.ACTION_DIAL + " tel:123", dial.getAction() + " " + dial.getData());
        AndroidHelper.changeOrientation(0);
        // 0 is SCREEN_ORIENTATION_LANDSCAPE.
        assertEquals(0, activity.getRequestedOrientation());
        android.content.res.Configuration landscape = new android.content.res.Configuration(activity.getResources().getConfiguration());
        landscape.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        // The same instance survives the landscape change, so the activity handles it without
        // being recreated.
        assertSame(activity, controller.configurationChange(landscape).get());
        AndroidHelper.gotoSetting(10005);
        ShadowActivity.IntentForResult page = shadow.getNextStartedActivityForResult();
        // gotoSetting(code) opens app details for a result under that code.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + 10005, page.intent.getAction() + page.requestCode);
        AndroidHelper.gotoSetting(7, 10010);
        page = shadow.getNextStartedActivityForResult();
        // With 10010 as the second argument the unknown-sources page opens, and the first argument
        // becomes the request code.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES + 7, page.intent.getAction() + page.requestCode);
    }

    @Test
    public void setWebViewAppendsUserAgent() {
        // With no WebView in the layout the callback reports 0.
        AndroidHelper.setWebView("n", "a", "k", "false");
        FrameLayout inner = new FrameLayout(activity);
        WebView web = new WebView(activity);
        inner.addView(web);
        activity.getLayout().addView(inner);
        // A WebView nested one level down in the layout is found, and its user agent gets the
        // first three arguments appended.
        AndroidHelper.setWebView("n", "a", "k", "false");
        assertEquals(List.of("Script.setWebViewCallBack(0)", "Script.setWebViewCallBack(1)"), scripts);
        assertTrue(web.getSettings().getUserAgentString().endsWith("nak"));
    }

    @Test
    public void localAssets() throws Exception {
        File files = activity.getFilesDir(), asset = new File(files, "remote_asset");
        file("remote_asset/old", "x");
        // With no ver.log, checkVer leaves remote_asset alone.
        AndroidHelper.checkVer();
        assertTrue(asset.exists());
        file("ver.log", "0.9");
        // A ver.log naming another version makes checkVer delete remote_asset and write the app
        // version.
        AndroidHelper.checkVer();
        assertFalse(asset.exists());
        assertEquals("1.0.0", new String(Files.readAllBytes(new File(files, "ver.log").toPath())));
        File zip = new File(files, "a.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[]{"a/b.txt", "../evil.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write('x');
            }
            // Three kinds of entry: a nested file, one whose name climbs out with "../", and an
            // empty directory.
            out.putNextEntry(new ZipEntry("hot/empty/"));
        }
        // Entries land under remote_asset, directory entries become directories, and the climbing
        // entry is not written outside it.
        AndroidHelper.unZip(zip.getPath());
        assertTrue(new File(asset, "a/b.txt").exists());
        assertTrue(new File(asset, "hot/empty").isDirectory());
        assertFalse(new File(files, "evil.txt").exists());
        File dir = new File(Environment.getExternalStorageDirectory(), "xgxy/sub");
        dir.mkdirs();
        assertTrue(new File(dir, "f").createNewFile());
        // delDir removes the external-storage folder with its contents and returns true; a second
        // call finds nothing and gives false.
        assertTrue(AndroidHelper.delDir());
        assertFalse(dir.getParentFile().exists());
        assertFalse(AndroidHelper.delDir());
    }

    @Test
    public void openAppDataAndNotificationTaps() throws Exception {
        // Data set for the script arrives as openAppData and urlOpenApp, each as a quoted string.
        AndroidHelper.setOpenAppSendData("q", true);
        AndroidHelper.urlOpenAppSendData("u");
        // A notification tap on the running activity goes through onNewIntent and reaches the
        // script after a delay, hence the 2 s idle.
        controller.newIntent(new Intent().putExtra("notification_tag", "t"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(List.of("Script.openAppData(\"q\")", "Script.urlOpenApp(\"u\")", "Script.notification(\"t\")"), scripts);
        // tapped while the app is closed: the tap's intent creates AppActivity
        start(new Intent().putExtra("notification_tag", "c"));
        // On a cold start the tag that onCreate delays reaches the script only after gameInited
        // and the 2000 ms delay.
        AndroidHelper.gameInited();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(List.of("Script.notification(\"c\")"), scripts);
    }

    @Test
    public void openPhotoThenChosenPhoto() throws Exception {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // PictureSelector ignores a tap within 600 ms of boot time
        // openPhoto(true) starts PictureSelector's own activity, configured with the Glide engine
        // singleton and the square crop engine.
        AndroidHelper.openPhoto(true);
        assertEquals(PictureSelectorSupporterActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        SelectorConfig config = SelectorProviders.getInstance().getSelectorConfig();
        assertSame(GlideEngine.createGlideEngine(), config.imageEngine);
        assertTrue(config.cropFileEngine instanceof ImageFileCropEngine);
        File cut = file("cut.jpg", "img");
        LocalMedia media = new LocalMedia();
        media.setCut(true);
        media.setCutPath(cut.getPath());
        // A cut result fed straight to the selector's callback gives the script three values: the
        // cut file's bytes in Base64, its JSON-quoted path, and true.
        config.onResultCallListener.onResult(new ArrayList<>(List.of(media)));
        assertEquals("Script.chosePhoto('" + Base64.encodeToString("img".getBytes(), Base64.NO_WRAP) + "'," + JSONObject.quote(cut.getPath()) + ",true)", last());
    }

    /**
     * Records the last result, since ImageFileCropEngine reports through the fragment's
     * onActivityResult and not through an activity.
     */
    public static class CropHost extends Fragment {
        int resultCode;
        Intent data;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    @Test
    public void cropEngineCutsCentreSquare() throws Exception {
        CropHost host = new CropHost();
        // The fragment must be attached, because onStartCrop calls requireContext.
        Robolectric.setupActivity(FragmentActivity.class).getSupportFragmentManager().beginTransaction().add(host, "h").commitNow();
        File src = new File(activity.getFilesDir(), "s.png"), dst = new File(activity.getCacheDir(), "c.jpg");
        try (FileOutputStream out = new FileOutputStream(src)) {
            // A 40x20 source, so the centred square is 20x20.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        new ImageFileCropEngine().onStartCrop(host, Uri.fromFile(src), Uri.fromFile(dst), new ArrayList<>(), Crop.REQUEST_CROP);
        assertEquals(Activity.RESULT_OK, host.resultCode);
        assertEquals(dst.getPath(), Crop.getOutput(host.data).getPath());
        assertEquals(20, Crop.getOutputImageWidth(host.data));
        assertTrue(dst.length() > 0);
        // A missing source reports RESULT_CROP_ERROR instead of throwing.
        new ImageFileCropEngine().onStartCrop(host, Uri.fromFile(new File(src + ".none")), Uri.fromFile(dst), new ArrayList<>(), Crop.REQUEST_CROP);
        assertEquals(Crop.RESULT_CROP_ERROR, host.resultCode);
    }

    @Test
    public void notificationScheduledReplacedPostedCancelled() throws Exception {
        // SynchronousExecutor runs WorkManager's bookkeeping inline, so the work state can be read
        // right after each call.
        WorkManagerTestInitHelper.initializeTestWorkManager(activity, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        WorkManager work = WorkManager.getInstance(activity);
        String name = NotificationScheduler.generateUniqueId("t");
        // Registering the same tag again replaces the unique work, leaving one entry with a new
        // id.
        AndroidHelper.registerNotification("t", "T", "old", 60000);
        UUID first = work.getWorkInfosForUniqueWork(name).get().get(0).getId();
        AndroidHelper.registerNotification("t", "T", "C", 60000);
        List<WorkInfo> infos = work.getWorkInfosForUniqueWork(name).get();
        WorkInfo due = infos.get(0);
        assertEquals(1, infos.size());
        assertNotEquals(first, due.getId());
        // Marking the delay as met runs the worker. It posts on the channel AppActivity creates,
        // and tapping the notification reopens AppActivity with the tag.
        WorkManagerTestInitHelper.getTestDriver(activity).setInitialDelayMet(due.getId());
        Notification n = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("notificationId2", n.getChannelId());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName() + " t", tap.getComponent().getClassName() + " " + tap.getStringExtra("notification_tag"));
        AndroidHelper.registerNotification("u", "T", "C", 60000);
        // cancelNotification cancels the pending work for that tag.
        AndroidHelper.cancelNotification("u");
        assertEquals(WorkInfo.State.CANCELLED, work.getWorkInfosForUniqueWork(NotificationScheduler.generateUniqueId("u")).get().get(0).getState());
    }

    @Test
    public void keyDownToScriptAndBackShowsExitDialog() {
        // AndroidHelper consumes the back key and shows an exit dialog.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Other keys are not consumed, so AppActivity falls through to the default handling.
        assertFalse(AndroidHelper.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
        // Each key reaches the script as its keyCode and action: BACK is 4 with ACTION_DOWN 0, and
        // VOLUME_UP is 24 with ACTION_UP 1.
        assertEquals(List.of("Script.onKeyDown(4,0)", "Script.onKeyDown(24,1)"), scripts);
    }
}
