// Stand-in for the OpenIM Android SDK (io.openim.android.sdk), which is not served: the app's own content of a message.
package io.openim.android.sdk.models;

public class CustomElem {
    public String data;
    public String extension;
    public String description;

    public String getData() {
        return data;
    }
}
