/*
 * Stand-in for the core SDK's FYCUrlService (the maker's core SDK can't be had): the environment
 * ("dev", "sit", anything else is production) and the dev URL map, both set by the host. "dev"
 * with FY_ANTIADDICTION_URL points the library at a gateway on this machine.
 */
package com.brivania.core.manager;

import java.util.Map;

public class FYCUrlService {

    private static FYCUrlService instance;
    private String environmentType = "";
    private Map<String, String> devURLMap;

    public static FYCUrlService getInstance() {
        if (instance == null) {
            instance = new FYCUrlService();
        }
        return instance;
    }

    public String getEnvironmentType() {
        return environmentType;
    }

    public Map<String, String> getDevURLMap() {
        return devURLMap;
    }

    public void setEnvironment(String environmentType, Map<String, String> devURLMap) {
        this.environmentType = environmentType;
        this.devURLMap = devURLMap;
    }
}
