// Stand-in for React Native's DefaultHardwareBackBtnHandler (not runnable here): what back does when JS does not handle it.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
