// Stand-in for the OpenIM Android SDK (io.openim.android.sdk), which is not served: file of a message.
package io.openim.android.sdk.models;

public class FileElem {
    public String filePath;
    public String fileName;
}
