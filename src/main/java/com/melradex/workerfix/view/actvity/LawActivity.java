/*
 * Shows a law text page bundled in the app's assets inside a WebView, with a return icon that
 * finishes the screen.
 */
package com.melradex.workerfix.view.actvity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.melradex.workerfix.R;
import com.melradex.workerfix.base.BaseActivity;

public class LawActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mReturn;
    private WebView mWebView;

    @Override
    protected int setLayout() {
        return R.layout.activity_law;
    }

    @Override
    protected void initView() {
        mReturn = (ImageView) findViewById(R.id.iv_law_return);
        mWebView = (WebView) findViewById(R.id.wv_law_view);
    }

    @Override
    protected void initListener() {
        mReturn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // JavaScript is enabled before loadUrl so any script in the asset page can run when it
        // loads.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl("file:///android_asset/law.html");

    }

    @Override
    public void onClick(View v) {
        // Only the return icon is registered, so it is the one case handled.
        switch (v.getId()){
            case R.id.iv_law_return:
                finish();
                break;
        }
    }
}
