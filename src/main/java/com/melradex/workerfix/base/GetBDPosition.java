/*
 * Activity that starts Baidu location updates on creation and stores each reported position in
 * shared preferences. onCreate builds a LocationClient on the application context, registers the
 * inner listener and starts the client. The listener writes longitude and latitude as strings on
 * every fix and turns error location types and diagnostic codes into short toasts.
 */
package com.melradex.workerfix.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.melradex.workerfix.utils.SharePreUtils;


public class GetBDPosition extends AppCompatActivity{

    public LocationClient mLocationClient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(myListener);
        mLocationClient.start();
    }

    /**
     * Initialized as a field, so it already exists when onCreate registers it; the listener is an
     * inner class so its toasts and preference writes can use the enclosing activity.
     */
    BDAbstractLocationListener myListener = new MyLocationListener();

    public class MyLocationListener extends BDAbstractLocationListener{
        @Override
        public void onReceiveLocation(BDLocation location) {
            location.getTime();
            location.getLocationID();
            location.getLocType();


            location.getLatitude();
            location.getLongitude();
            location.getAddrStr();

            // Coordinates are saved before the location type is checked, so every callback
            // overwrites the stored values, including one that reports an error type.
            SharePreUtils.putValue(GetBDPosition.this, "longitude", String.valueOf(location.getLongitude()));

            SharePreUtils.putValue(GetBDPosition.this, "latitude", String.valueOf(location.getLatitude()));
            // Only the server error, network exception and criteria exception types raise a toast;
            // any other type is silent.
            if (location.getLocType() == BDLocation.TypeServerError){
                Toast.makeText(GetBDPosition.this, "当前网络不好，获取不到位置信息！",
                        Toast.LENGTH_SHORT).show();

            }else if (location.getLocType() == BDLocation.TypeNetWorkException){
                Toast.makeText(GetBDPosition.this, "当前网络不好，获取不到位置信息！",
                        Toast.LENGTH_SHORT).show();

            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                Toast.makeText(GetBDPosition.this, "获取位置权限被限制，建议打开权限",
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
            // Diagnostic types 1, 3, 4, 8 and 9 each show a toast, with 8 and 9 sharing one
            // message; every other type is ignored.
            if (diagnosticType == 1){
                Toast.makeText(GetBDPosition.this, "建议打开GPS能够获取更准确的定位",
                        Toast.LENGTH_SHORT).show();

            } else if (diagnosticType == 4){
                Toast.makeText(GetBDPosition.this, "定位权限受限，建议授予该应用定位权限",
                        Toast.LENGTH_SHORT).show();

            } else if (diagnosticType == 3){
                Toast.makeText(GetBDPosition.this, "网络异常定位失败", Toast.LENGTH_SHORT).show();


            } else if (diagnosticType == 8){
                Toast.makeText(GetBDPosition.this, "服务器异常，请稍后再试！",
                        Toast.LENGTH_SHORT).show();

            } else if (diagnosticType == 9){
                Toast.makeText(GetBDPosition.this, "服务器异常，请稍后再试！",
                        Toast.LENGTH_SHORT).show();

            }

        }
    }
}
