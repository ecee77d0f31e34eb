/*
 * Stand-in for the core SDK's FYDeviceInfo (the maker's core SDK can't be had): a random device
 * id made once and kept in storage.
 */
package com.brivania.core.utils;

public class FYDeviceInfo {

    private static final String DEVICE_FLAG = "FY_DEVICE_INFO";

    public static String getDeviceUUID() {
        FYStorageUtils storage = new FYStorageUtils();
        String uuid = storage.getMapItem(DEVICE_FLAG, "uuid");
        if (FYStringUtils.isEmpty(uuid)) {
            uuid = FYStringUtils.getRandomUUID();
            storage.setMapItem(DEVICE_FLAG, "uuid", uuid);
        }
        return uuid;
    }
}
