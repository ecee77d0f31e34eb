/*
 * Stand-in for the debugging console's model FYDebugerVersionInfo (the console can't be had).
 */
package com.brivania.debuger.model;

public class FYDebugerVersionInfo {

    private String module;
    private String verSion;

    public void setModule(String module) {
        this.module = module;
    }

    public void setVerSion(String verSion) {
        this.verSion = verSion;
    }
}
