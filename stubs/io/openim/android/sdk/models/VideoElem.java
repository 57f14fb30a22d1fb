// Stand-in for the OpenIM Android SDK (io.openim.android.sdk), which is not served: video of a message.
package io.openim.android.sdk.models;

public class VideoElem {
    public String videoPath;
    public String videoType;
    public long duration;
    public String snapshotPath;
}
