// Stand-in for React Native's ReadableMap (not runnable here): a JS object as it reaches Java.
package com.facebook.react.bridge;

public interface ReadableMap {
    String getString(String name);

    double getDouble(String name);

    ReadableArray getArray(String name);

    ReadableMapKeySetIterator keySetIterator();
}
