/*
 * Shows an HTML page bundled in the app's assets in a WebView with JavaScript turned on, and
 * closes the screen when the return icon is tapped.
 */
package com.melradex.workerfix.view.actvity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.melradex.workerfix.R;
import com.melradex.workerfix.base.BaseActivity;

/**
 * @desc :关于我们
 */

public class AboutsUsActivity extends BaseActivity implements View.OnClickListener {


    private ImageView mReturn;
    private WebView mView;

    @Override
    protected int setLayout() {
        return R.layout.activity_abouts_us;
    }

    @Override
    protected void initView() {
        mReturn = (ImageView) findViewById(R.id.iv_abouts_return);
        mView = (WebView) findViewById(R.id.wv_abouts_view);

    }

    @Override
    protected void initListener() {
        mReturn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // JavaScript is switched on before loadUrl, so scripts in the asset page can run on the
        // first load.
        mView.getSettings().setJavaScriptEnabled(true);
        mView.loadUrl("file:///android_asset/AboutsUs.html");

    }

    @Override
    public void onClick(View v) {
        // Only the return icon is registered as a click source, so this case is the only one
        // reached.
        switch (v.getId()) {
            case R.id.iv_abouts_return:
                finish();
                break;
        }
    }
}
