/*
 * A selectable user or group entry whose key, set by the first constructor, decides equality
 * through CommEx.
 */
package io.openim.android.ouicore.ex;

public class MultipleChoice extends CommEx {
    public boolean isGroup;
    public String groupId;
    public String name;
    public String icon;


    public MultipleChoice(String key) {
        this.key = key;
    }

    public MultipleChoice() {
    }
}
