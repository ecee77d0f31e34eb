/*
 * Stand-in for the core SDK's FYResUtils (the maker's core SDK can't be had): resource ids by
 * name in the application's package.
 */
package com.brivania.core.utils;

import android.app.Application;

import com.brivania.core.base.FYAPP;

public class FYResUtils {

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    private static int getIdentifier(String name, String type) {
        Application application = FYAPP.getInstance().getApplication();
        return application.getResources().getIdentifier(name, type, application.getPackageName());
    }
}
