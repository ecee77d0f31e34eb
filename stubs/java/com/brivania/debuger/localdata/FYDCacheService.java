/*
 * Stand-in for the debugging console's local cache FYDCacheService (it can't be had): the health
 * switch and the health module's cached rules, which the console (here the host) sets.
 */
package com.brivania.debuger.localdata;

import com.brivania.debuger.model.FYDHealthCacheModel;

public class FYDCacheService {

    private static FYDCacheService instance;
    private boolean openHealth;
    private FYDHealthCacheModel healthModuleInfo = new FYDHealthCacheModel();

    public static FYDCacheService getInstance() {
        if (instance == null) {
            instance = new FYDCacheService();
        }
        return instance;
    }

    public boolean isOpenHealth() {
        return openHealth;
    }

    public FYDHealthCacheModel getHealthModuleInfo() {
        return healthModuleInfo;
    }

    public void setHealth(boolean openHealth, FYDHealthCacheModel healthModuleInfo) {
        this.openHealth = openHealth;
        this.healthModuleInfo = healthModuleInfo;
    }
}
