package device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.*;
import android.provider.Settings;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Activity start() {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void deviceIdIsHashOfAndroidId() {
        Settings.Secure.putString(app.getContentResolver(), "android_id", "a1b2c3");
        assertEquals("4f32044a655f32e8528edea64dbfd11cba810b8790e6e6e23d28ad3a75980734",
                new DeviceIdentifier(app.getContentResolver()).getDeviceId());
    }

    @Test
    public void deviceIdFallsBackToGsfIdThenVbmeta() {
        ContentResolver cr = app.getContentResolver();
        Settings.Secure.putString(cr, "android_id", null);
        ShadowSystemProperties.override("ro.boot.vbmeta.digest", "vb-9");
        // no GSF provider, no DRM id here
        assertEquals("c7e1488561c05d91d269c392442a9338dc21ee755b251a0488af2e4ebbd3cb67",
                new DeviceIdentifier(cr).getDeviceId());
        shadowOf(cr).setCursor(Uri.parse("content://com.google.android.gsf.gservices"), new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnCount() { return 2; }
            public String getString(int i) { return "gsf-7"; }
        });
        assertEquals("172c36816d153653ee4cfdf55d91d3acb19fa91b0e347b13c759f423d9a0ca63",
                new DeviceIdentifier(cr).getDeviceId());
    }

    @Test
    public void factsComeFromTheDevice() throws Exception {
        Activity a = start();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_HEALTH, 2)
                .putExtra(BatteryManager.EXTRA_STATUS, 5).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315));
        BatteryInfo b = new BatteryInfo(a);
        assertEquals("good full 80 315", b.getHealthText() + " " + b.getStatusText() + " " + b.getLevel() + " " + b.getTemperature());
        assertTrue(b.getBatteryCapacity().matches("(\\d+\\.\\d+)?"));

        ActivityManager am = a.getSystemService(ActivityManager.class);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.availMem = 1000;
        mi.totalMem = 4000;
        shadowOf(am).setMemoryInfo(mi);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 20, 10);
        MemoryInfo m = new MemoryInfo(am);
        assertArrayEquals(new long[]{1000, 4000, 10 * 4096, 100 * 4096},
                new long[]{m.getAvailableRam(), m.getTotalRam(), m.getAvailableStorage(), m.getTotalStorage()});

        ShadowDisplay d = shadowOf(ShadowDisplay.getDefaultDisplay());
        d.setRealWidth(1080);
        d.setRealHeight(2340);
        d.setXdpi(400);
        d.setYdpi(400);
        ScreenInfo s = new ScreenInfo(a);
        assertEquals("1080x2340 6.44 " + a.getFilesDir() + " com.xgxy.irgame.hokm false", s.getScreenResolution() + " "
                + s.getScreenSize() + " " + s.getFilesDirPath() + " " + s.getPackageName() + " " + s.isHarmonyOs());

        DeviceCpuInfo c = new DeviceCpuInfo();
        assertEquals(Runtime.getRuntime().availableProcessors() + " " + String.join(",", Build.SUPPORTED_ABIS),
                c.getCoreCount() + " " + c.getSupportedAbis());
        String cpu = new String(Files.readAllBytes(Paths.get("/proc/cpuinfo")));
        String[] got = {c.getCpuArch(), c.getCpuVendor()};
        for (int i = 0; i < 2; i++) {
            String line = "(?m)^" + CpuInfoStore.INSTANCE.cpuInfoKeys().get(i) + "\\s*: " + Pattern.quote(got[i]) + "$";
            assertTrue(line, Pattern.compile(line).matcher(cpu).find());
        }
        assertEquals(0, new DebuggerFlags().getDebugFlags());

        for (int flag : new int[]{ApplicationInfo.FLAG_SYSTEM, ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, 0}) {
            PackageInfo p = new PackageInfo();
            p.packageName = "p" + flag;
            p.applicationInfo = new ApplicationInfo();
            p.applicationInfo.packageName = p.packageName;
            p.applicationInfo.flags = flag;
            shadowOf(a.getPackageManager()).installPackage(p);
        }
        AppListCollector apps = new AppListCollector(a.getPackageManager());
        List<String> sys = Arrays.asList(apps.joinSystemAppList().split(","));
        List<String> user = Arrays.asList(apps.joinAppList().split(","));
        assertTrue(sys.containsAll(Arrays.asList("p1", "p128")) && user.contains("p0"));
        assertTrue(Collections.disjoint(sys, user));
    }

    @Test
    public void advertisingIdComesFromTheBoundService() throws Exception {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        ShadowApplication sa = shadowOf(app);
        sa.setBindServiceCallsOnServiceConnectedDirectly(true);
        Intent i = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        sa.setComponentNameAndServiceForBindServiceForIntent(i, new ComponentName("com.google.android.gms", "S"), new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeNoException();
                reply.writeString("ad-1");
                return true;
            }
        });
        Callable<String> fetch = () -> AdvertisingIdFetcher.INSTANCE.fetchAdvertisingId(app);
        ExecutorService worker = Executors.newSingleThreadExecutor();
        assertEquals("ad-1", worker.submit(fetch).get());
        sa.declareActionUnbindable(i.getAction());
        assertEquals("", worker.submit(fetch).get());
        assertEquals("Cannot call in the main thread", fetch.call());
    }
}
