/*
 * Describes one queued request, made of an id, a url and a params map, and converts it to and from
 * the plain map that the queue persists. getMap leaves out empty fields, so getTask restores any
 * absent key as null. The failure count lives only in memory and is never written out.
 */
package com.brivania.antiaddiction.queue;

import com.brivania.core.utils.FYStringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 防沉迷 任务队列实体
 */

public class FYAntiRequestQueueTask {

    private String taskId;
    private String url;
    private Map params;
    private int failureTimes;

    public FYAntiRequestQueueTask(String taskId, String url, Map params) {
        this.taskId = taskId;
        this.url = url;
        this.params = params;

        failureTimes = 0;
    }

    /**
     * An empty params map is left out, so a round trip turns {} into null params, and updateTask
     * then skips that task.
     */
    public Map getMap() {
        Map map = new HashMap();
        if (!FYStringUtils.isEmpty(taskId)) {
            map.put("taskId", taskId);
        }
        if (!FYStringUtils.isEmpty(url)) {
            map.put("url", url);
        }

        if (params != null && !params.isEmpty()) {
            map.put("params", params);
        }
        return map;
    }

    /**
     * Missing keys come back as null, while a value of the wrong type, such as params that is not
     * a HashMap, makes the method return null.
     */
    public static FYAntiRequestQueueTask getTask(Map map) {
        String taskId = null;
        String url = null;
        HashMap params = null;

        try {
            taskId = (String) map.get("taskId");
            url = (String) map.get("url");
            params = (HashMap) map.get("params");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return new FYAntiRequestQueueTask(taskId, url, params);
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map getParams() {
        return params;
    }

    public void setParams(Map params) {
        this.params = params;
    }

    public int getFailureTimes() {
        return failureTimes;
    }

    /**
     * Set by the queue just before each listener callback.
     */
    public void setFailureTimes(int failureTimes) {
        this.failureTimes = failureTimes;
    }
}
