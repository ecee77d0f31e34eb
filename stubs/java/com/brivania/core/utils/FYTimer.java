/*
 * Stand-in for the core SDK's FYTimer (the maker's core SDK can't be had): it ticks on the main
 * looper every interval once started.
 */
package com.brivania.core.utils;

import android.os.Handler;
import android.os.Looper;

public class FYTimer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int intervalSecond = 1;
    private FYTimerListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, intervalSecond * 1000L);
            if (listener != null) {
                listener.onTick();
            }
        }
    };

    public void setIntervalSecond(int intervalSecond) {
        this.intervalSecond = intervalSecond;
    }

    public void setListener(FYTimerListener listener) {
        this.listener = listener;
    }

    /** Starts ticking; a second start begins the interval again rather than adding a second tick. */
    public void start() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, intervalSecond * 1000L);
    }

    public interface FYTimerListener {
        void onTick();

        void onFinish();
    }
}
