// Stand-in for the Myket billing client, which is not served (no store app, no store account here).
// Setup succeeds with a key; a purchase flow answers unpaid unless a test's own call to payNextPurchase()
// has paid for the next one. Bought items are owned until consumed. Results come on the main thread.
package ir.myket.billingclient;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import ir.myket.billingclient.util.Purchase;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class IabHelper {
    private static boolean payNext;
    private static final Set<String> owned = new HashSet<>();

    private final String key;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debug;
    private boolean setupDone;
    private boolean flowRunning;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** The next purchase flow is paid (for a test). */
    public static void payNextPurchase() {
        payNext = true;
    }

    public IabHelper(Context context, String key) {
        this.key = key;
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // This stub reaches no store app: setup succeeds exactly when a key is given, whereas the
        // Myket client's setup depends on binding to the store's billing service.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setupDone = key != null && !key.isEmpty();
                listener.onIabSetupFinished(new IabResult(setupDone, setupDone ? "Setup successful." : "No public key."));
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, final OnIabPurchaseFinishedListener listener) {
        if (!setupDone) {
            throw new IllegalStateException("Billing not set up.");
        }
        if (flowRunning) {
            throw new IllegalStateException("Another purchase flow is in progress.");
        }
        flowRunning = true;
        final boolean paid = payNext;
        payNext = false;
        log("launchPurchaseFlow " + sku + " paid=" + paid);
        handler.post(new Runnable() {
            @Override
            public void run() {
                flowRunning = false;
                if (paid) {
                    Purchase purchase = new Purchase(sku, UUID.randomUUID().toString(), UUID.randomUUID().toString());
                    owned.add(purchase.getToken());
                    listener.onIabPurchaseFinished(new IabResult(true, "Success"), purchase);
                } else {
                    listener.onIabPurchaseFinished(new IabResult(false, "User canceled."), null);
                }
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        // Unlike the Myket client, whose consumeAsync first checks that setup finished and throws
        // when it has not, this stub consumes with no such check.
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean ok = owned.remove(purchase.getToken());
                listener.onConsumeFinished(purchase, new IabResult(ok, ok ? "Successful consume of sku " + purchase.getSku() : "Item not owned."));
            }
        });
    }

    private void log(String msg) {
        if (debug) {
            Log.d("IabHelper", msg);
        }
    }
}
