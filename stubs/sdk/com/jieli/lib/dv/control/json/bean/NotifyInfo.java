/*
 * Stand-in for the device SDK's NotifyInfo, which no registry serves: one notify from the device,
 * read from a line "topic TAB operation TAB errorType TAB key=value TAB ...".
 */
package com.jieli.lib.dv.control.json.bean;

import java.util.HashMap;
import java.util.Map;

public class NotifyInfo {
    private final String topic;
    private final int errorType;
    private final Map<String, String> params = new HashMap<>();

    public NotifyInfo(String line) {
        String[] fields = line.split("\t");
        topic = fields[0];
        errorType = Integer.parseInt(fields[2]);
        for (int i = 3; i < fields.length; i++) {
            int split = fields[i].indexOf('=');
            params.put(fields[i].substring(0, split), fields[i].substring(split + 1));
        }
    }

    public String getTopic() {
        return topic;
    }

    public int getErrorType() {
        return errorType;
    }

    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return topic + " error=" + errorType + " " + params;
    }
}
