// Stand-in for React Native's WritableArray (not runnable here): a JS array Java builds.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushMap(WritableMap value);
}
