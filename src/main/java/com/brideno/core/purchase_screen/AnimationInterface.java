package com.brideno.core.purchase_screen;

/**
 * A screen that fades out while a login or purchase screen opens over it, and fades back in when
 * that screen closes.
 */
public interface AnimationInterface {
    void fadeInView();

    void fadeOutView(String destination);
}
