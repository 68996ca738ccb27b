/*
 * Shows the signed-in worker's profile and lets the worker change the avatar and the address.
 * initData asks the server for the worker stored under "worker_id", and on a "200" reply
 * setWorkerInfo fills the name, phone, address, skills and avatar views. Picking an avatar stores
 * its path in finalSelectedPics, and PulishCirclePicsAsynTask compresses it off the main thread
 * into comPressPics. Its onPostExecute then calls postImageFile, which Base64-encodes the first
 * compressed file and uploads it. The address row opens a dialog whose confirm button posts the
 * typed text, while the phone, skill and perfect-info rows open other screens and finish this one.
 */
package com.melradex.workerfix.view.actvity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.squareup.picasso.Picasso;
import com.thinkcool.circletextimageview.CircleTextImageView;
import com.melradex.workerfix.R;
import com.melradex.workerfix.base.BaseActivity;
import com.melradex.workerfix.base.HttpUtil;
import com.melradex.workerfix.base.WorkerFixApp;
import com.melradex.workerfix.login.RegisterNextActivity;
import com.melradex.workerfix.user.User;
import com.melradex.workerfix.user.UserInit;
import com.melradex.workerfix.user.WorkerInfo;
import com.melradex.workerfix.utils.FileOperateUtil;
import com.melradex.workerfix.utils.SettingUser;
import com.melradex.workerfix.utils.SharePreUtils;
import com.melradex.workerfix.utils.ShareUtils;
import com.melradex.workerfix.view.actvity.personalActivity.PhoneModifyActivity;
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

public class PersonalContentActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mReturn;
    private LinearLayout mPhone, mSkill, mAddress, mPerfect_info;
    /**
     * Receives the phone number and name copied from the server reply in setWorkerInfo.
     */
    private UserInit userInit;
    private WorkerInfo workerInfo;
    private TextView tvAddress, tvName, tvPhone, tvSkill, mStatus;
    private CircleTextImageView wo_change_ico;
    private ShareUtils shareUtils;
    private String image;
    private SettingUser settingUser;
    private EditText mAddress1;
    private Button mConfirm;
    private Dialog dialog;
    private ImageView mClose;
    /**
     * Compressed file paths written by the background task and read in onPostExecute to start the
     * upload.
     */
    private List<String> comPressPics;
    /**
     * Paths chosen by the avatar picker, rebuilt on every pick and read by the background task.
     */
    private List<String> finalSelectedPics;
    private long millis;
    private String fileStr;
    private AlertDialog alertDialog;
    private String fileUri;

    @Override
    protected int setLayout() {
        return R.layout.activity_personal_content;
    }

    @Override
    protected void initView() {
        mReturn = (ImageView) findViewById(R.id.iv_personal_return);
        mPhone = (LinearLayout) findViewById(R.id.ll_personal_phone);
        mSkill = (LinearLayout) findViewById(R.id.ll_personal_skill);
        mAddress = (LinearLayout) findViewById(R.id.ll_personal_address);
        mPerfect_info = (LinearLayout) findViewById(R.id.ll_personal_perfect_info);
        tvAddress = (TextView) findViewById(R.id.tv_personal_address);
        tvName = (TextView) findViewById(R.id.tv_personal_name);
        tvPhone = (TextView) findViewById(R.id.tv_personal_phone);
        tvSkill = (TextView) findViewById(R.id.tv_personal_skill);
        mStatus = (TextView) findViewById(R.id.tv_personal_content_status);
        wo_change_ico = (CircleTextImageView) findViewById(R.id.wo_change_ico);
        shareUtils = new ShareUtils(this);
    }

    @Override
    protected void initListener() {
        mReturn.setOnClickListener(this);
        mPhone.setOnClickListener(this);
        mSkill.setOnClickListener(this);
        mAddress.setOnClickListener(this);
        wo_change_ico.setOnClickListener(this);
        mPerfect_info.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        userInit = new UserInit();
        // The request is asynchronous, so the views are only filled later, from its callback.
        getWorkerInfo();
    }

    private void getWorkerInfo() {
        // The worker id is read from shared preferences, defaulting to 0 when none is stored.
        HttpUtil.getInterface().workerinfo(SharePreUtils.getValue(this, "worker_id", 0)).enqueue(new Callback<WorkerInfo>() {
            @Override
            public void onResponse(Call<WorkerInfo> call, Response<WorkerInfo> response) {
                // Catches a null body (Retrofit returns null for non-2xx replies), a null code,
                // and any exception thrown inside setWorkerInfo, all shown as one generic failure
                // toast.
                try {
                    workerInfo = response.body();
                    String code = workerInfo.getCode();
                    String message = workerInfo.getMessage();
                    // "200" is the code field in the reply body, compared as a string, not the
                    // HTTP status.
                    if (code.equals("200")) {
                        setWorkerInfo();
                    } else {
                        Toast.makeText(PersonalContentActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(PersonalContentActivity.this, "数据获取失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<WorkerInfo> call, Throwable t) {
                Toast.makeText(PersonalContentActivity.this, "服务器错误，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setWorkerInfo() {
        WorkerInfo.DataBean data = workerInfo.getData();
        Log.e("data", data.toString());
        image = data.getFace();
        int status = data.getStatus();
        // Only a status other than 1 changes the label, so a complete profile keeps the layout's
        // text.
        if (status != 1) {
            mStatus.setText("未完善个人信息");
        }
        String name = data.getR_name();
        String phoneNum = data.getPhone_num();
        List<String> skill = data.getSkills();
        String address = data.getPosition();
        String headerImage = data.getFace();
        userInit.setPhoneNum(phoneNum);
        userInit.setName(name);
        tvName.setText(name);
        tvPhone.setText(phoneNum);
        tvAddress.setText(address);
        // List.toString gives "[a, b]", and the substring drops the brackets, giving "a, b". An
        // empty list "[]" becomes "", and a null list throws into the caller's catch.
        tvSkill.setText(skill.toString().substring(1, skill.toString().length() - 1));
        SharePreUtils.putValue(this, "phone_num", phoneNum);
        // An empty face string shows the bundled logo instead. A null face throws and is caught by
        // the caller's try.
        if (headerImage.equals("")) {
            wo_change_ico.setImageResource(R.mipmap.logo);
        } else {
            // Glide decodes the image to a bitmap and center-crops it. The custom target wraps it
            // in a circular RoundedBitmapDrawable, so the avatar is drawn round.
            Glide.with(this).load(headerImage).asBitmap().centerCrop().into(new BitmapImageViewTarget(wo_change_ico) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    wo_change_ico.setImageDrawable(circularBitmapDrawable);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_personal_return:
                finish();
                break;
            case R.id.wo_change_ico:
                // The picker is set up without cropping, with a 1:1 aspect and 200×200 output. Its
                // three labels are for camera, gallery and cancel.
                new AvatarStudio.Builder(this)
                        .needCrop(false)
                        .setTextColor(Color.BLUE)
                        .dimEnabled(true)
                        .setAspect(1, 1)
                        .setOutput(200, 200)
                        .setText("打开相机", "从相册中选取", "取消")
                        .show(new AvatarStudio.CallBack() {
                            @Override
                            public void callback(String uri) {
                                Log.e("url", uri);
                                fileUri = uri;
                                // Shows the picked file at once, resized to 806×902 and
                                // center-cropped, before the upload finishes.
                                Picasso.with(PersonalContentActivity.this)
                                        .load(new File(uri)).resize(806, 902)
                                        .centerCrop()
                                        .into(wo_change_ico);
                                // A new list is built for each pick, so only the latest image is
                                // compressed and sent.
                                finalSelectedPics = new ArrayList<>();
                                finalSelectedPics.add(fileUri);
                                if (finalSelectedPics != null && finalSelectedPics.size() > 0) {
                                    Toast.makeText(PersonalContentActivity.this, "正在上传个人头像", Toast.LENGTH_SHORT).show();
                                    // Compression runs in the background, and the upload itself
                                    // starts from onPostExecute.
                                    new PulishCirclePicsAsynTask().execute("icon_publish_black");
                                }
                            }
                        });
                break;
            case R.id.ll_personal_phone:
                Intent intent0 = new Intent(this, PhoneModifyActivity.class);
                startActivity(intent0);
                // Finishing here means this screen is not returned to from the phone screen. The
                // skill and perfect-info rows below do the same.
                finish();
                break;
            case R.id.ll_personal_skill:
                Intent intent1 = new Intent(this, SkillActivity.class);
                startActivity(intent1);
                finish();
                break;
            case R.id.ll_personal_address:
                showAddressDialog();
                break;
            case R.id.ll_personal_perfect_info:
                // Sets the app-wide static info_to before RegisterNextActivity starts.
                WorkerFixApp.info_to = 1;
                Intent intent2 = new Intent(this, RegisterNextActivity.class);
                startActivity(intent2);
                finish();
                break;
        }
    }

    /**
     * Only the first path in the list is read and sent.
     */
    private void postImageFile(ArrayList<String> comPressPics) {
        String strFile = null;
        InputStream is = null;
        try {
            is = new FileInputStream(comPressPics.get(0));
            // The buffer is sized from available(), and one read fills it. The encoded length
            // comes from the bytes actually read, so a short read encodes only that many.
            byte[] buffer = new byte[is.available()];
            int length = is.read(buffer);
            strFile = Base64.encodeToString(buffer, 0, length,
                    Base64.DEFAULT);
        } catch (Exception e) {
            // the upload still goes on, without the image
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        HashMap<String, String> userparams = new HashMap<>();
        userparams.put("worker_id", String.valueOf(SharePreUtils.getValue(PersonalContentActivity.this, "worker_id", 0)));
        // These other image fields are sent as empty strings, so only "face" carries data.
        userparams.put("front_id_card", "");
        userparams.put("contrary_id_card", "");
        userparams.put("face_id_card", "");
        userparams.put("face_img", "");
        // Holds null when the file could not be read.
        userparams.put("face", strFile);
        HttpUtil.getInterface().addandroidimg(userparams).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                try {
                    User user = response.body();
                    String code = user.getCode();
                    String message = user.getMessage();
                    if (code.equals("200")) {
                        Toast.makeText(PersonalContentActivity.this, "头像修改成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PersonalContentActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(PersonalContentActivity.this, "修改头像请求数据错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Toast.makeText(PersonalContentActivity.this, "修改头像请求服务器错误，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a new dialog on every tap and overwrites mAddress1 and dialog, which
     * postAddressModify and its callback read.
     */
    private void showAddressDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.show_dialog_address, null);
        mAddress1 = (EditText) view.findViewById(R.id.et_dialog_address_address);
        mClose = (ImageView) view.findViewById(R.id.iv_dialog_address_close);
        mConfirm = (Button) view.findViewById(R.id.bt_dialog_address_confirm);
        dialog = new Dialog(this, R.style.Dialog_FS);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        // Sets the dialog width to nine tenths of the screen width; for example, a 1080-pixel
        // screen gives 972.
        lp.width = screenWidth * 9 / 10; // 宽度
        dialog.show();
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postAddressModify();
            }
        });
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends the text exactly as typed, empty included, for the stored worker id.
     */
    private void postAddressModify() {
        HttpUtil.getInterface().updatepos(SharePreUtils.getValue(this, "worker_id", 0), mAddress1.getText().toString()).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                try {
                    User user = response.body();
                    String code = user.getCode();
                    String message = user.getMessage();
                    if (code.equals("200")) {
                        Toast.makeText(PersonalContentActivity.this, "新地址修改成功！", Toast.LENGTH_SHORT).show();
                        // Re-reads the field on success to update the label, then closes the
                        // dialog. On any other outcome the dialog stays open so the worker can
                        // retry.
                        tvAddress.setText(mAddress1.getText().toString());
                        dialog.dismiss();
                    } else {
                        Toast.makeText(PersonalContentActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(PersonalContentActivity.this, "请求参数错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Toast.makeText(PersonalContentActivity.this, "服务器错误，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns true only for a non-null, non-empty string other than the literal "null". For
     * example, "" and "null" give false, while "complete" and " " give true.
     */
    public static boolean isNotBlankAndEmpty(String str) {
        return (str != null && !str.equals("null") && str.length() > 0);
    }

    /**
     * doInBackground compresses each picked path by index with FileOperateUtil.compressPic. A
     * FileNotFoundException ends the loop early but still returns "complete". onPostExecute, on
     * the main thread, uploads only when at least one compressed path was collected.
     */
    private class PulishCirclePicsAsynTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        // 开始压缩
        @Override
        protected String doInBackground(String... params) {
            try {
                comPressPics = new ArrayList<>();
                for (int i = 0; i < finalSelectedPics.size(); i++) {
                    comPressPics.add(FileOperateUtil.compressPic(PersonalContentActivity.this,
                            finalSelectedPics.get(i), i));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return "complete";
        }

        @Override
        protected void onPostExecute(String result) {
            if (isNotBlankAndEmpty(result)) {
                if (comPressPics != null && comPressPics.size() > 0) {
                    postImageFile((ArrayList<String>) comPressPics);
                }
            }
        }
    }
}
