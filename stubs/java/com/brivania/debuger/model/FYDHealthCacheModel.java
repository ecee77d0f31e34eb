/*
 * Stand-in for the debugging console's model FYDHealthCacheModel (the console can't be had): the
 * health module's cached duration, in seconds.
 */
package com.brivania.debuger.model;

public class FYDHealthCacheModel {

    private String duration = "0";

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
