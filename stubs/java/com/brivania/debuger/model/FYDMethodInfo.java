/*
 * Stand-in for the debugging console's model FYDMethodInfo (the console can't be had).
 */
package com.brivania.debuger.model;

public class FYDMethodInfo {

    private String method;
    private String methodName;

    public void setMethod(String method) {
        this.method = method;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }
}
