/*
 * Stand-in for the maker's debugging console client FYDebugger (it can't be had): each call writes
 * what it got through FYLog; the console itself is not rebuilt.
 */
package com.brivania.debuger;

import com.brivania.core.utils.FYLog;
import com.brivania.debuger.model.FYDRegistModuleInfo;
import com.brivania.debuger.model.FYDRegistVersionInfo;
import com.brivania.debuger.model.FYDebugerVersionInfo;
import com.brivania.debuger.model.FYDebuggerInfo;
import com.brivania.debuger.model.FYDebuggerLogInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FYDebugger {

    private static FYDebugger instance;

    public static FYDebugger getInstance() {
        if (instance == null) {
            instance = new FYDebugger();
        }
        return instance;
    }

    public void registModule(FYDRegistModuleInfo info) {
        write("registModule", info);
    }

    public void registVersion(FYDRegistVersionInfo info) {
        write("registVersion", info);
    }

    public void log(FYDebuggerLogInfo info) {
        write("log", info);
    }

    public void send(FYDebuggerInfo info) {
        write("send", info);
    }

    public void sendVersion(FYDebugerVersionInfo info) {
        write("sendVersion", info);
    }

    private void write(String call, Object info) {
        FYLog.d("FYDebugger " + call + " " + describe(info));
    }

    /** The model's fields as name=value, lists of models taken apart the same way. */
    private static String describe(Object info) {
        if (info instanceof List) {
            List<String> items = new ArrayList<>();
            for (Object item : (List) info) {
                items.add(describe(item));
            }
            return items.toString();
        }
        if (info == null || !info.getClass().getName().startsWith("com.brivania.debuger.model")) {
            return String.valueOf(info);
        }
        List<String> fields = new ArrayList<>();
        for (Field field : info.getClass().getDeclaredFields()) {
            try {
                field.setAccessible(true);
                fields.add(field.getName() + "=" + describe(field.get(info)));
            } catch (IllegalAccessException e) {
                fields.add(field.getName() + "=?");
            }
        }
        return "{" + String.join(", ", fields) + "}";
    }
}
