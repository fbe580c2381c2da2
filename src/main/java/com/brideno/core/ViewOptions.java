package com.brideno.core;

/**
 * A display option of a video; the video keeps a list of them.
 */
public class ViewOptions {
}
