package com.brideno.helper;

/**
 * Told which screen opened the terms screen when the user accepts or declines the terms.
 */
public interface ListenerTermActions {
    void onClickAccept(String classNameParent);

    void onClickDecline(String classNameParent);
}
