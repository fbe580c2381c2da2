// Stand-in for React Native's WritableMap (not runnable here): a JS object Java builds.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
    void putString(String key, String value);

    void putMap(String key, WritableMap value);
}
