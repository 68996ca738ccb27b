/*
 * Lets a worker pick one skill-certificate photo, compress it off the main thread and upload it
 * Base64-encoded before moving on. Tapping the image opens an AvatarStudio picker, whose callback
 * stores the chosen path in fileUri and previews it. The submit button requires that path, wraps
 * it in finalSelectedPics and starts PulishCirclePicsAsynTask, whose onPostExecute hands the
 * compressed paths to postImageFile. The static WorkerFixApp.ACTIVITYJUMP flag chooses where back
 * navigation and a successful upload lead: a value of 2 routes to the skill or personal screens
 * and resets the flag to 1, while any other value leads back to RegisterNextActivity or on to
 * MainActivity.
 */
package com.melradex.workerfix.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.melradex.workerfix.R;
import com.melradex.workerfix.base.BaseActivity;
import com.melradex.workerfix.base.HttpUtil;
import com.melradex.workerfix.base.WorkerFixApp;
import com.melradex.workerfix.user.User;
import com.melradex.workerfix.utils.FileOperateUtil;
import com.melradex.workerfix.utils.SharePreUtils;
import com.melradex.workerfix.view.MainActivity;
import com.melradex.workerfix.view.actvity.PersonalContentActivity;
import com.melradex.workerfix.view.actvity.personalActivity.SkillActivity;
import com.wyp.avatarstudio.AvatarStudio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 完成技能认证加入工人界面 的注册页面
 */

public class RegisterConfirmActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mConfirmReturn;//顶部返回按钮
    private Button mConfirmButton;//底部提交按钮
    private ImageView mConfirmImage;
    /**
     * Path of the picked photo, null until the picker callback runs; the submit button checks it
     * before doing anything else.
     */
    private String fileUri;
    /**
     * Input list for the compression task, rebuilt on every submit with only fileUri in it.
     */
    private List<String> finalSelectedPics;
    /**
     * Compressed file paths written by doInBackground and read by onPostExecute; postImageFile
     * uploads only the first entry.
     */
    private List<String> comPressPics;

    @Override
    protected int setLayout() {
        return R.layout.activity_register_confirm;
    }

    @Override
    protected void initView() {
        mConfirmReturn = (ImageView) findViewById(R.id.iv_register_confirm_return);
        mConfirmButton = (Button) findViewById(R.id.bt_register_confirm_button);
        mConfirmImage = (ImageView) findViewById(R.id.tv_register_confirm_image);

    }

    @Override
    protected void initListener() {
        mConfirmReturn.setOnClickListener(this);
        mConfirmButton.setOnClickListener(this);
        mConfirmImage.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //顶部返回按钮
            case R.id.iv_register_confirm_return:
                // An ACTIVITYJUMP of 2 sends this button back to SkillActivity, and the flag is
                // reset to 1 so later screens see the normal value.
                if (WorkerFixApp.ACTIVITYJUMP == 2) {//返回技能页面
                    WorkerFixApp.ACTIVITYJUMP = 1;
                    Intent intent = new Intent(this, SkillActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                    finish();
                } else {//返回上一页
                    Intent returnIntent = new Intent(this, RegisterNextActivity.class);
                    startActivity(returnIntent);
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                    finish();
                }
                break;
            case R.id.tv_register_confirm_image:

                // The callback receives a local file path, which is both kept for the upload and
                // loaded into the same ImageView as a preview.
                new AvatarStudio.Builder(this).needCrop(false)
                        .setTextColor(Color.BLUE)
                        .dimEnabled(true)
                        .setAspect(1, 1)
                        .setOutput(50, 50)
                        .setText("打开相机", "从相册中选取", "取消")
                        .show (new AvatarStudio.CallBack() {

                            @Override
                            public void callback(String uri) {
                                fileUri=uri;

                                Picasso.with(RegisterConfirmActivity.this)
                                        .load(new File(uri))
                                        .into(mConfirmImage);
                            }
                        });
                break;

            //底部提交按钮
            case R.id.bt_register_confirm_button:
                // Submission stops here with a prompt until a photo has been picked.
                if (fileUri == null) {
                    Toast.makeText(RegisterConfirmActivity.this,"请上传技能证书照片！",Toast.LENGTH_SHORT).show();
                    break;
                }
                Toast.makeText(RegisterConfirmActivity.this,"正在上传技能信息......",Toast.LENGTH_SHORT).show();
                // The list is rebuilt on each tap, so a repeated submit starts from the current
                // photo only.
                finalSelectedPics = new ArrayList<>();
                finalSelectedPics.add(fileUri);
                if (finalSelectedPics != null && finalSelectedPics.size() > 0) {
                    // Compression runs on a background thread so that the file work stays off the
                    // UI thread.
                    PulishCirclePicsAsynTask task = new PulishCirclePicsAsynTask();
                    task.execute("icon_publish_black");
                }

                break;

        }

    }

    /***
     *
     * 异步压缩技能图片，完成后上传到服务器
     */
    private class PulishCirclePicsAsynTask extends AsyncTask<String, Void, String> {

        // ------------------------------异步压缩前的操作-----------------------------------//
        @Override
        protected void onPreExecute() {
        }

        // ------------------------------异步压缩图片的具体操作-----------------------------------//
        @Override
        protected String doInBackground(String... params) {
            try {

                // The list is replaced before the loop, so if compressPic throws
                // FileNotFoundException partway through, only the paths compressed before it
                // remain; with the single photo, that leaves the list empty.
                comPressPics = new ArrayList<>();
                for (int i = 0; i < finalSelectedPics.size(); i++) {
                    // 压缩图片
                    String s = FileOperateUtil.compressPic(RegisterConfirmActivity.this, finalSelectedPics.get(i), i);

                    comPressPics.add(s);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The returned string is always "complete", so the decision in onPostExecute depends
            // on comPressPics alone.
            return "complete";
        }

        // ------------------------------异步压缩图片完成后的操作方法-----------------------------------//
        @Override
        protected void onPostExecute(String result) {
            // This runs on the main thread, where the Toast and the start of the network call are
            // allowed.
            if (isNotBlankAndEmpty(result) && comPressPics != null && comPressPics.size() > 0) {
                postImageFile((ArrayList<String>) comPressPics);
            } else {
                Toast.makeText(RegisterConfirmActivity.this,"技能图片处理失败，请重新选择！",Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Builds a form map from the first compressed file and the stored worker id, then posts it
     * through HttpUtil's addandroidskillsimg call.
     */
    private void postImageFile(ArrayList<String> comPressPics) {

        InputStream is = null;
        String pic = comPressPics.get(0).toString();
        String encodedString = null;
        try {
            is = new FileInputStream(pic);
            // The buffer is sized from available() and filled by one read, and only the length
            // that read reports is encoded; for example, 30,000 bytes become 40,000 Base64
            // characters plus the line breaks that DEFAULT inserts every 76 characters.
            byte[] buffer = new byte[is.available()];
            int length = is.read(buffer);
            encodedString = Base64.encodeToString(buffer, 0, length,Base64.DEFAULT);
        } catch (Exception e2) {
            // 读取失败时以空图片数据继续上传
        } finally {
            // Closing in finally releases the file even when reading failed; an error on close is
            // only logged.
            if (is != null) {
                try {
                    is.close();
                    is = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        HashMap<String,String> map = new HashMap<String,String>();
        // worker_id comes from shared preferences, with 0 as the fallback when none was stored.
        map.put("worker_id",String.valueOf(SharePreUtils.getValue(RegisterConfirmActivity.this,"worker_id",0)));
        map.put("img1",encodedString);
        // Only one image is sent, so img2 is always an empty string.
        map.put("img2","");
        // enqueue runs the request asynchronously, and Retrofit on Android delivers both callbacks
        // on the main thread, so Toasts and navigation are done directly.
        HttpUtil.getInterface().addandroidskillsimg(map).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // A missing body or code throws inside this try, which turns it into the generic
                // failure Toast instead of a crash; an HTTP error status arrives here with a null
                // body and ends the same way.
                try {
                    User result = response.body();
                    String code = result.getCode();
                    String message = result.getMessage();
                    // Only code "200" counts as success; any other code shows the server's own
                    // message.
                    if (code.equals("200")){
                        // After success, an ACTIVITYJUMP of 2 leads to PersonalContentActivity and
                        // resets the flag to 1; otherwise registration ends at MainActivity with
                        // no transition animation.
                        if (WorkerFixApp.ACTIVITYJUMP==2){
                            Toast.makeText(RegisterConfirmActivity.this,"技能信息上传成功",Toast.LENGTH_SHORT).show();
                            WorkerFixApp.ACTIVITYJUMP = 1;
                            Intent intent = new Intent(RegisterConfirmActivity.this,PersonalContentActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
                            finish();
                        }else {
                            Intent mainIntent = new Intent(RegisterConfirmActivity.this,MainActivity.class);
                            startActivity(mainIntent);
                            finish();
                        }
                    }else {
                        Toast.makeText(RegisterConfirmActivity.this,message,Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Toast.makeText(RegisterConfirmActivity.this,"上传技能图片数据失败，请稍后再试！",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                // This is reached for network or conversion errors, not for non-200 codes, which
                // arrive in onResponse.
                Toast.makeText(RegisterConfirmActivity.this,"上传技能图片服务器异常，请稍后再试！",Toast.LENGTH_SHORT).show();
            }
        });
    }

    //物理按钮的返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key mirrors the top return button, except that with an ACTIVITYJUMP of
        // 2 it opens PersonalContentActivity rather than SkillActivity; other keys go straight to
        // the default handling.
        if (event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
            if (WorkerFixApp.ACTIVITYJUMP == 2) {
                WorkerFixApp.ACTIVITYJUMP = 1;
                Intent intent = new Intent(RegisterConfirmActivity.this, PersonalContentActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                finish();
            }else {
                Intent intent = new Intent(RegisterConfirmActivity.this, RegisterNextActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Treats null, the literal text "null" and "" as blank; whitespace is not trimmed, so " "
     * returns true because its length is 1.
     */
    public static boolean isNotBlankAndEmpty(String str) {
        return null != str && !str.equals("null") && str.length() > 0;
    }

}
