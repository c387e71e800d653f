/*
 * Stand-in for the device SDK's SendResponse, which no registry serves: told 1 once a command is
 * sent to the device, another code when it could not be.
 */
package com.jieli.lib.dv.control.connect.response;

public interface SendResponse {
    void onResponse(Integer code);
}
