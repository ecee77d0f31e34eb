/*
 * Stand-in for the debugging console's model FYDebuggerLogInfo (the console can't be had).
 */
package com.brivania.debuger.model;

public class FYDebuggerLogInfo {

    private String sdk;
    private String module;
    private String method;
    private String params;
    private String message;
    private String status;
    private String time;

    public void setSdk(String sdk) {
        this.sdk = sdk;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
