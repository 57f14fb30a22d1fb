// Stand-in for the OpenIM Android SDK (io.openim.android.sdk), which is not served: push settings of a sent message. The
// stand-in pushes nothing.
package io.openim.android.sdk.models;

public class OfflinePushInfo {
}
