// Stand-in for the OpenIM Android SDK (io.openim.android.sdk), which is not served: voice of a message.
package io.openim.android.sdk.models;

public class SoundElem {
    public String soundPath;
    /** seconds */
    public long duration;
}
