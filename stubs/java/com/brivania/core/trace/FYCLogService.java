/*
 * Stand-in for the core SDK's FYCLogService (the maker's core SDK and its log server can't be
 * had): the builder writes each event as one JSON line through FYLog.
 */
package com.brivania.core.trace;

import com.brivania.core.utils.FYJSONUtils;
import com.brivania.core.utils.FYLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FYCLogService {

    public static class Builder {
        private final JSONObject event = new JSONObject();
        private final JSONObject extra = new JSONObject();

        public Builder project(String project) {
            return put(event, "project", project);
        }

        public Builder projectVersion(String version) {
            return put(event, "projectVersion", version);
        }

        public Builder eventId(String eventId) {
            return put(event, "eventId", eventId);
        }

        public Builder desc(String desc) {
            return put(event, "desc", desc);
        }

        public Builder level(String level) {
            return put(event, "level", level);
        }

        public Builder addExtra(String key, String value) {
            return put(extra, key, value);
        }

        /** A value that is a JSON object goes in as one; other text goes in as it is. */
        public Builder addJsonExtra(String key, String json) {
            JSONObject object = FYJSONUtils.jsonToJSONObject(json);
            return put(extra, key, object != null ? object : json);
        }

        public Builder addNetCodeExtra(Map httpInfo) {
            return put(extra, "httpInfo", httpInfo == null ? null : new JSONObject(httpInfo));
        }

        public void report() {
            write("report");
        }

        public void netWorkReport() {
            write("netWorkReport");
        }

        private void write(String kind) {
            put(event, "extra", extra);
            FYLog.i(kind + " " + event);
        }

        private Builder put(JSONObject object, String key, Object value) {
            try {
                object.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }
    }
}
