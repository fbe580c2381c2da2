package com.brideno.core;

/**
 * The tabs' name for LVAButtonTouchHandler; MainActivity hands taps on to the top tab.
 */
public interface LVAButtonTouchHandlerInterface extends LVAButtonTouchHandler {
}
