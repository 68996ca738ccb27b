// Stand-in for the OpenInstall SDK: receives the outcome of OpenInstall.getInstall.
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;
import com.fm.openinstall.model.Error;

public interface AppInstallListener {
    /** Exactly one of appData and error is non-null. */
    void onInstallFinish(AppData appData, Error error);
}
