/*
 * Stand-in for the core SDK's FYCLifecycle (the maker's core SDK can't be had): the shared
 * foreground/background state and the last lifecycle call.
 */
package com.brivania.core.utils;

public class FYCLifecycle {

    private static FYCLifecycle instance;
    private boolean isBackground;
    private String funName;

    public static FYCLifecycle getInstance() {
        if (instance == null) {
            instance = new FYCLifecycle();
        }
        return instance;
    }

    public void setIsBackground(boolean isBackground) {
        this.isBackground = isBackground;
    }

    public void setFunName(String funName) {
        this.funName = funName;
    }
}
