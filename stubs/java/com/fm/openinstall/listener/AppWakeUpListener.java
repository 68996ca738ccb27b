// Stand-in for the OpenInstall SDK: receives the outcome of OpenInstall.getWakeUp.
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;
import com.fm.openinstall.model.Error;

public interface AppWakeUpListener {
    /** Exactly one of appData and error is non-null. */
    void onWakeUpFinish(AppData appData, Error error);
}
