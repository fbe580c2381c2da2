// Stand-in for React Native's ReadableArray (not runnable here): a JS array as it reaches Java.
package com.facebook.react.bridge;

public interface ReadableArray {
    int size();

    String getString(int index);

    ReadableMap getMap(int index);
}
