package com.brideno.core;

/**
 * Receives the label of a tapped LVAButtonGroup button.
 */
public interface LVAButtonTouchHandler {

    void processButtonTouch(String buttonText);
}
