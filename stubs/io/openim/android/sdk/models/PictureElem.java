// Stand-in for the OpenIM Android SDK (io.openim.android.sdk), which is not served: picture of a message.
package io.openim.android.sdk.models;

public class PictureElem {
    public String sourcePath;
}
