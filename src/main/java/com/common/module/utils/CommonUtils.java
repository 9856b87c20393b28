package com.common.module.utils;

public class CommonUtils {
    /**
     * Screen width in pixels, set by BaseApplication at start.
     */
    public static int SCREEN_WIDTH;
}
