/*
 * Stand-in for the device SDK's SettingCmd, which no registry serves: one command for the device,
 * a topic, an operation (PUT or GET) and its parameters.
 */
package com.jieli.lib.dv.control.json.bean;

import java.util.Map;

public class SettingCmd {
    private String topic;
    private String operation;
    private Map<String, String> params;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
