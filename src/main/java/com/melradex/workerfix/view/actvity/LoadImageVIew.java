/*
 * Shows a single image, taking its address from the intent's "url" extra and letting Glide load it
 * into the layout's image view.
 */
package com.melradex.workerfix.view.actvity;

import android.content.Intent;
import android.widget.ImageView;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.melradex.workerfix.R;
import com.melradex.workerfix.base.BaseActivity;

public class LoadImageVIew extends BaseActivity {
    private String url;
    private PhotoView mPhotoView;

    @Override
    protected int setLayout() {
        return R.layout.activity_load_image_view;
    }

    @Override
    protected void initView() {
        Intent intent=getIntent();
        // Without an intent, url keeps its null default when passed to Glide.
        if(intent!=null){
            url=intent.getStringExtra("url");
        }
        ImageView photoView= (ImageView) findViewById(R.id.tv_image);
        // Glide is bound to this activity, so the load follows the activity's lifecycle.
        Glide.with(LoadImageVIew.this).load(url).into(photoView);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }
}
