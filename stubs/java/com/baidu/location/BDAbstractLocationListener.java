// Stand-in for the Baidu location SDK: the listener LocationClient reports fixes to on the main thread.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    /** Called with every fix, or with a failed one (Double.MIN_VALUE coordinates). */
    public abstract void onReceiveLocation(BDLocation location);

    /**
     * Hint about why locating failed. This stand-in sends diagnosticType 4 when the location
     * permission is missing. The default does nothing.
     */
    public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
    }
}
