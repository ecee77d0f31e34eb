/*
 * Stand-in for the debugging console's model FYDRegistVersionInfo (the console can't be had).
 */
package com.brivania.debuger.model;

public class FYDRegistVersionInfo {

    private String module;
    private String verSion;
    private String language;

    public void setModule(String module) {
        this.module = module;
    }

    public void setVerSion(String verSion) {
        this.verSion = verSion;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
