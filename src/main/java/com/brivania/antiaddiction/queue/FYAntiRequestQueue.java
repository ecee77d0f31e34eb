/*
 * Keeps a persistent first-in, first-out queue of HTTP requests to the anti-addiction server. It
 * holds the queue in memory, as an ordered id list plus an id-to-task map, and mirrors it in
 * FYStorageUtils so pending tasks survive restarts. Every key carries the flag prefix, so separate
 * queues can share storage, and task maps are encrypted when a password is set. tick starts a loop
 * on the main looper that sends the head task after a delay. Success removes that task and resets
 * the delay, failure leaves it at the head with a longer delay, and the loop stops once the queue
 * is empty.
 */
package com.brivania.antiaddiction.queue;

import android.os.Handler;
import android.os.Looper;

import com.brivania.core.utils.FYLog;
import com.brivania.core.utils.FYStorageUtils;
import com.brivania.core.utils.FYStringUtils;
import com.brivania.core.volley.FYVolley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户请求防沉迷服务器的队列事务
 */

public class FYAntiRequestQueue {

    /**
     * Storage key of the persisted id list, itself flag-prefixed so each queue keeps its own list.
     */
    private static final String REQUEST_QUEUE_LIST = "REQUEST_QUEUE_LIST";

    /**
     * Prefix joined to every task id and storage key; two queues built with the same flag read and
     * write the same persisted tasks.
     */
    private String flag;
    private String password;
    /**
     * cacheList fixes the send order and cacheMap holds the tasks; both use flag-prefixed ids, and
     * a list id may lack a map entry after loading.
     */
    private ArrayList<String> cacheList;
    private Map<String, FYAntiRequestQueueTask> cacheMap;
    /**
     * Stays true from tick until a pass finds the queue empty, which keeps the loop to a single
     * running chain.
     */
    private boolean isExecuting;        //是否执行
    /**
     * Wait in milliseconds before each pass; it starts at 10000 and grows through upDelay.
     */
    private int delay;                  //延迟时间
    private int failureTimes;           //连续请求失败次数
    private FYVolley volley;
    private FYStorageUtils storageUtils;
    private Handler mHandler;
    private FYAntiRequestQueueListener requestQueueListener;

    public FYAntiRequestQueue(String flag, String password, FYAntiRequestQueueListener requestQueueListener) {
        this.flag = flag;
        this.password = password;
        this.requestQueueListener = requestQueueListener;
        cacheList = new ArrayList<>();
        cacheMap = new HashMap<>();
        isExecuting = false;
        delay = 10000;
        failureTimes = 0;
        volley = new FYVolley(0);
        storageUtils = new FYStorageUtils();
        // Bound to the main looper, so each pass's Runnable runs on the main thread.
        mHandler = new Handler(Looper.getMainLooper());
        // Restores the persisted tasks before any new task can be added, so restored tasks keep
        // their place ahead of new ones.
        loadFromStorage(appendFlag(REQUEST_QUEUE_LIST));
    }

    public FYAntiRequestQueue(String flag) {
        this(flag, null, null);
    }

    public FYAntiRequestQueue(String flag, String password) {
        this(flag, password, null);
    }

    public FYAntiRequestQueue(String flag, FYAntiRequestQueueListener requestQueueListener) {
        this(flag, null, requestQueueListener);
    }


    //向队列添加任务
    public void addTask(FYAntiRequestQueueTask task) {
        // Tasks without an id or url are dropped with only a log line, because neither a key nor a
        // request could be built from them.
        if (task == null) {
            FYLog.i("task null");
            return;
        }
        if (FYStringUtils.isEmpty(task.getTaskId())) {
            FYLog.i("taskId empty");
            return;
        }

        if (FYStringUtils.isEmpty(task.getUrl())) {
            FYLog.i("url empty");
            return;
        }

        synchronized (this) {
            // Re-adding an existing id appends a second list entry, while the map keeps only the
            // newest task under that id.
            addTaskToCache(appendFlag(task.getTaskId()), task);
            addTaskToStorage(appendFlag(task.getTaskId()), task);
        }
    }

    //向队列更新任务
    public void updateTask(String taskId, Map params) {
        if (FYStringUtils.isEmpty(taskId)) {
            FYLog.i("taskId empty");
            return;
        }

        if (params == null || params.isEmpty()) {
            FYLog.i("params empty");
            return;
        }

        synchronized (this) {
            updateTaskFromCache(appendFlag(taskId), params);
            updateTaskFromStorage(appendFlag(taskId), params);
        }
    }

    //移除队列任务
    public void removeTask(String taskId) {
        if (FYStringUtils.isEmpty(taskId)) {
            FYLog.i("taskId empty");
            return;
        }

        // Removing a task also clears the failure count and restores the 10000 ms delay.
        removeTaskWithFlagTaskId(appendFlag(taskId));
        resetDelay();
    }

    //获取单个队列任务
    public FYAntiRequestQueueTask getTask(String taskId) {
        if (FYStringUtils.isEmpty(taskId))
            return null;

        synchronized (this) {
            // Returns null whenever the queue is empty, even if the map still holds entries.
            if (cacheList.isEmpty()) {
                return null;
            }

            return cacheMap.get(appendFlag(taskId));
        }
    }

    //获取所有队列任务
    public List<FYAntiRequestQueueTask> getAllTask() {
        List<FYAntiRequestQueueTask> tasksList = null;
        FYAntiRequestQueueTask task = null;
        synchronized (this) {
            // An empty queue yields null, not an empty list; ids without a loaded task appear as
            // null elements.
            if (cacheList.isEmpty())
                return null;
            tasksList = new ArrayList<>();

            for (String flagTaskId : cacheList) {
                task = cacheMap.get(flagTaskId);
                tasksList.add(task);
            }

            return tasksList;
        }
    }

    /**
     * Calls made while a loop is already active are ignored, and the first request waits delay
     * milliseconds rather than being sent at once.
     */
    public void tick() {
        if (isExecuting)
            return;

        isExecuting = true;

        startRequest();
    }

    // ================= private method ====================

    private String appendFlag(String value) {
        // For example, flag "user" and value "42" give the key "user_42".
        return flag + "_" + value;
    }

    //从持久化文件中读取队列数据到Cache
    private void loadFromStorage(String listKey) {
        List<String> list = null;

        // A failed storage read is only logged and leaves the queue empty.
        try {
            list = storageUtils.getList(listKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (list == null || list.isEmpty()) {
            return;
        }

        cacheList.addAll(list);

        Map tempMap = null;

        for (String flagTaskId : list) {
            if (FYStringUtils.isEmpty(password)) {
                tempMap = storageUtils.getMap(flagTaskId);
            } else {
                tempMap = storageUtils.getDecryptMap(flagTaskId, password);
            }

            // Ids whose stored map is missing stay in cacheList without a task; findFirst removes
            // them when they reach the head.
            if (tempMap == null || tempMap.isEmpty()) {
                continue;
            }
            cacheMap.put(flagTaskId, FYAntiRequestQueueTask.getTask(tempMap));
        }

        FYLog.d("flag:" + flag + ">>" + "cacheList:" + cacheList);
        FYLog.d("flag:" + flag + ">>" + "cacheMap:" + cacheMap);
    }

    //移除队列任务
    private void removeTaskWithFlagTaskId(String flagTaskId) {
        if (FYStringUtils.isEmpty(flagTaskId)) {
            FYLog.i("flagTaskId empty");
            return;
        }

        synchronized (this) {
            removeTaskFromCache(flagTaskId);
            removeTaskFromStorage(flagTaskId);
        }
    }

    //获取队列任务列表第一项数据
    private FYAntiRequestQueueTask findFirst() {
        String flagTaskId = null;
        FYAntiRequestQueueTask task = null;
        synchronized (this) {
            if (cacheList.isEmpty())
                return null;
            flagTaskId = cacheList.get(0);
            if (FYStringUtils.isEmpty(flagTaskId))
                return null;
            task = cacheMap.get(flagTaskId);
        }

        // Removes a head id that has no task from both cache and storage, then looks again, until
        // a real task is found or the queue is empty.
        if (task == null) {
            removeTaskWithFlagTaskId(flagTaskId);
            return findFirst();
        }
        return task;
    }

    //开始请求
    private void startRequest() {
        // Each pass schedules the next one after it, so the loop runs as one delayed chain rather
        // than a repeating timer.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final FYAntiRequestQueueTask task = findFirst();
                if (task != null)
                    request(task);
                else
                    isExecuting = false;
            }
        }, delay);
    }

    //请求服务器接口
    private void request(final FYAntiRequestQueueTask task) {
        volley.request(task.getUrl(), task.getParams(), new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean connected, String resp, Map httpInfo) {
                // Any connected response counts as delivered, whatever its body, and removes the
                // task; a failed request keeps the task at the head to be retried.
                if (connected) {
                    removeTaskWithFlagTaskId(appendFlag(task.getTaskId()));
                    resetDelay();
                } else
                    upDelay();

                if (requestQueueListener != null) {
                    // Copies the current failure count into the task before the listener sees it,
                    // so it reads 0 after a success.
                    task.setFailureTimes(failureTimes);
                    requestQueueListener.response(connected, resp, httpInfo, task);
                }

                // Schedules the next pass after both success and failure, so a failing head task
                // is retried at the longer delay.
                startRequest();

            }
        });
    }

    //增加延迟
    private void upDelay() {
        // Failures 1 to 10 keep 10000 ms, 11 to 20 give 20000, 21 to 30 give 30000, and from 31
        // onward 40000; for example, the 21st failure passes the first two checks and sets 30000.
        failureTimes++;
        if (failureTimes > 10) {
            delay = 20000;
        }
        if (failureTimes > 20) {
            delay = 30000;
        }
        if (failureTimes > 30) {
            delay = 40000;
        }
    }

    // 重置延迟
    private void resetDelay() {
        failureTimes = 0;
        delay = 10000;
    }

    // 向Cache中添加任务
    private void addTaskToCache(String flagTaskId, FYAntiRequestQueueTask task) {
        cacheList.add(flagTaskId);
        cacheMap.put(flagTaskId, task);
    }

    // 向持久化中添加任务
    private void addTaskToStorage(String flagTaskId, FYAntiRequestQueueTask task) {
        // Appends the id to the persisted list and then stores the task map under that same id, so
        // the restored order matches the insertion order.
        storageUtils.setListItem(appendFlag(REQUEST_QUEUE_LIST), flagTaskId);
        Map map = task.getMap();
        if (FYStringUtils.isEmpty(password)) {
            storageUtils.setMap(flagTaskId, map);
        } else {
            storageUtils.setEncryptMap(flagTaskId, map, password);
        }
    }

    // 更新Cache中任务
    private void updateTaskFromCache(String flagTaskId, Map params) {
        FYAntiRequestQueueTask task = cacheMap.get(flagTaskId);
        if (task == null)
            return;
        Map oParams = task.getParams();
        if (oParams == null)
            return;
        // Changes the task's params map in place; a task without params is left untouched.
        oParams.putAll(params);
        task.setParams(oParams);

        cacheMap.put(flagTaskId, task);
    }

    // 更新持久化中任务
    private void updateTaskFromStorage(String flagTaskId, Map params) {
        Map map = null;

        if (FYStringUtils.isEmpty(password)) {
            map = storageUtils.getMap(flagTaskId);
        } else {
            map = storageUtils.getDecryptMap(flagTaskId, password);
        }

        if (map == null)
            return;

        // Rebuilds the task from its stored map so that getMap can serialize the merged result; a
        // stored task whose empty params were omitted is not updated.
        FYAntiRequestQueueTask task = FYAntiRequestQueueTask.getTask(map);
        if (task == null)
            return;

        Map oParams = task.getParams();
        if (oParams == null)
            return;

        oParams.putAll(params);
        task.setParams(oParams);

        Map tempMap = task.getMap();

        if (FYStringUtils.isEmpty(password)) {
            storageUtils.setMap(flagTaskId, tempMap);
        } else {
            storageUtils.setEncryptMap(flagTaskId, tempMap, password);
        }
    }

    // 从Cache中移除任务
    private void removeTaskFromCache(String flagTaskId) {
        cacheList.remove(flagTaskId);
        cacheMap.remove(flagTaskId);
    }

    // 从持久化中移除任务
    private void removeTaskFromStorage(String flagTaskId) {
        // Deletes the id from the persisted list and then deletes the task's own stored map.
        storageUtils.removeListItem(appendFlag(REQUEST_QUEUE_LIST), flagTaskId);
        storageUtils.removeValue(flagTaskId);

    }

    /**
     * Receives every response, successful or not, together with the task and its current failure
     * count.
     */
    public interface FYAntiRequestQueueListener {
        void response(boolean connected, String resp, Map httpInfo, FYAntiRequestQueueTask task);
    }

}
