/*
 * Serializable base whose equality and hash depend only on key: instances with equal keys, two
 * null keys included, are equal, otherwise equals falls back to identity.
 */
package io.openim.android.ouicore.ex;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Objects;

public class CommEx implements Serializable {

    public String key;

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof CommEx) {
            if (Objects.equals(key, ((CommEx) obj).key)) {
                return true;
            } else {
                return super.equals(obj);
            }
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key);
    }
}
