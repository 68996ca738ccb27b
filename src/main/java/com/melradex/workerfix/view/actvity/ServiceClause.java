/*
 * mReturn and mWebView are found in initView and used by initListener and initData, so those two
 * must run after it. Clicks on the return icon reach onClick, which finishes the screen.
 */
package com.melradex.workerfix.view.actvity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.melradex.workerfix.R;
import com.melradex.workerfix.base.BaseActivity;

/**
 * Shows the bundled service terms, service_clause.html from the app's assets, in a WebView. The
 * return icon closes the screen.
 */
public class ServiceClause extends BaseActivity implements View.OnClickListener {

    private ImageView mReturn;
    private WebView mWebView;

    @Override
    protected int setLayout() {
        return R.layout.activity_service_clause;
    }

    @Override
    protected void initView() {
        mReturn = (ImageView) findViewById(R.id.iv_service_return);
        mWebView = (WebView) findViewById(R.id.wv_service_view);
    }

    @Override
    protected void initListener() {
        mReturn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mWebView.loadUrl("file:///android_asset/service_clause.html");
    }

    @Override
    public void onClick(View v) {
        // Only the return icon has this listener, so the switch has a single case.
        switch (v.getId()) {
            case R.id.iv_service_return:
                finish();
                break;
        }
    }
}
