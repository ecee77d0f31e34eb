/*
 * Picks the anti-addiction server base address from the environment type that FYCUrlService
 * reports. A "dev" environment uses the FY_ANTIADDICTION_URL entry of that service's dev URL map,
 * or the built-in dev address when the entry is empty. "sit" uses the integration address, and any
 * other value, null included, falls back to production.
 */
package com.brivania.antiaddiction.manager;

import com.brivania.core.manager.FYCUrlService;
import com.brivania.core.utils.FYStringUtils;

import java.util.HashMap;
import java.util.Map;

public class FYANURLManager {

    private static final String FY_PRO_ANTIADDICTION_URL = "https://antiaddiction-gate.example/" ;    //正式环境
    private static final String FY_SIT_ANTIADDICTION_URL = "https://sit-antiaddiction-gate.example/"; // 集测
    private static final String FY_DEV_ANTIADDICTION_URL = "http://dev-antiaddiction-gate.example/"; // 研发环境

    private String baseURL;
    private static FYANURLManager instance;
    private Map<String, String> devURLMap;

    /**
     * Creates the shared instance lazily on the first call and returns that same object
     * afterwards.
     */
    public static FYANURLManager getInstance() {
        if (instance == null) {
            instance = new FYANURLManager();
        }
        return instance;
    }

    /**
     * Re-reads the environment on every call, so a change of environment type takes effect at the
     * next call; the result is also kept in baseURL.
     */
    public String getBaseURL() {
        String environmentType = FYCUrlService.getInstance().getEnvironmentType();
        Map<String, String> baseURLMap = FYCUrlService.getInstance().getDevURLMap();

        if (("dev").equals(environmentType)) {
            // A missing map is treated as empty, so the lookup below cannot fail and the default
            // dev address is used.
            if (baseURLMap == null)
                baseURLMap = new HashMap<>();
            String devURL = baseURLMap.get("FY_ANTIADDICTION_URL");
            baseURL = FYStringUtils.isEmpty(devURL) ? FY_DEV_ANTIADDICTION_URL : devURL;
        } else if (("sit").equals(environmentType)) {
            baseURL = FY_SIT_ANTIADDICTION_URL;
        } else {
            baseURL = FY_PRO_ANTIADDICTION_URL;
        }
        return baseURL;

    }

    @Deprecated
    public void setDevURLMap(Map devURLMap) {
        this.devURLMap = devURLMap;
    }

}
