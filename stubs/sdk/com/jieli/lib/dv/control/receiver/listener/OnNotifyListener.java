/*
 * Stand-in for the device SDK's OnNotifyListener, which no registry serves: hears every notify the
 * device sends, on the main thread.
 */
package com.jieli.lib.dv.control.receiver.listener;

import com.jieli.lib.dv.control.json.bean.NotifyInfo;

public interface OnNotifyListener {
    void onNotify(NotifyInfo info);
}
