// Stand-in for the OpenIM Android SDK (io.openim.android.sdk), which is not served: text of a message.
package io.openim.android.sdk.models;

public class TextElem {
    public String content;
}
