/*
 * Receives unrecognised H5 bridge messages; its return value becomes the reply.
 */
package org.cocos2dx.javascript.web;

import org.cocos2dx.javascript.NativeMsg;

public interface H5NativeCustomHandler {
    abstract public NativeMsg onMsg(NativeMsg msg);
}
