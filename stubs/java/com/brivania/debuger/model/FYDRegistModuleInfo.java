/*
 * Stand-in for the debugging console's model FYDRegistModuleInfo (the console can't be had).
 */
package com.brivania.debuger.model;

import java.util.ArrayList;

public class FYDRegistModuleInfo {

    private String module;
    private String version;
    private String moduleName;
    private ArrayList<FYDMethodInfo> methods;
    private ArrayList<FYDMethodInfo> callbackMethods;

    public void setModule(String module) {
        this.module = module;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setMethods(ArrayList<FYDMethodInfo> methods) {
        this.methods = methods;
    }

    public void setCallbackMethods(ArrayList<FYDMethodInfo> callbackMethods) {
        this.callbackMethods = callbackMethods;
    }
}
