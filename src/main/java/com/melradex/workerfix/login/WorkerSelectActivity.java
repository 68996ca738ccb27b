/*
 * Collects registration details passed in by the launching screen, lets the user pick a worker
 * category by tapping one of three images, and posts everything to the register endpoint. The
 * extras read in onCreate are kept in fields and copied into the request map by postRegister,
 * together with the chosen type and a t_id taken from the app-wide user id. The server code
 * decides the outcome. Success stores the new worker id and moves on to RegisterNextActivity, code
 * "2" opens a dialog offering to log in with the already registered phone number, and other codes
 * show the server's message.
 */
package com.melradex.workerfix.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fm.openinstall.OpenInstall;
import com.melradex.workerfix.R;
import com.melradex.workerfix.base.HttpUtil;
import com.melradex.workerfix.base.WorkerFixApp;
import com.melradex.workerfix.user.User;
import com.melradex.workerfix.utils.SharePreUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 师傅分类选择页面
 *
 */
public class WorkerSelectActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView mTitle;
    private ImageView mPropert;
    private ImageView m3C;
    private ImageView mHome;
    private String r_name;
    private String phone_num;
    private String id_card;
    private String varcode;
    private String longitude;
    /**
     * Starts at 0 and is set by onClick to 1, 2 or 3 before each request, so a request never
     * carries 0.
     */
    private int worker_type = 0;
    private String latitude;
    private TextView mLogin;
    private TextView mShowNum;
    private Button mBreak;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worker_select);
        Intent intent = getIntent();
        if (intent != null) {
            // If the launching intent lacks an extra, the field stays null and goes into the map
            // as a null value, which HashMap accepts.
            r_name = intent.getStringExtra("r_name");
            phone_num = intent.getStringExtra("phone_num");
            id_card = intent.getStringExtra("id_card");
            varcode = intent.getStringExtra("varcode");
            longitude = intent.getStringExtra("longitude");
            latitude = intent.getStringExtra("latitude");
        }
        initView();
    }

    private void initView() {
        mTitle = (ImageView) findViewById(R.id.iv_worker_select_title);
        mPropert = (ImageView) findViewById(R.id.iv_worker_selecter_propert);
        m3C = (ImageView) findViewById(R.id.iv_worker_selecter_3C);
        mHome = (ImageView) findViewById(R.id.iv_worker_selecter_home);

        // The title image acts as a back button; the other three start a registration on every
        // tap, so repeated taps send repeated requests.
        mTitle.setOnClickListener(this);
        mPropert.setOnClickListener(this);
        m3C.setOnClickListener(this);
        mHome.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_worker_select_title:
                finish();
                break;
            case R.id.iv_worker_selecter_propert:
                // Type codes per image: property sends 1, home sends 2 and 3C sends 3.
                worker_type = 1;
                postRegister(worker_type);
                break;
            case R.id.iv_worker_selecter_3C:
                worker_type = 3;
                postRegister(worker_type);
                break;
            case R.id.iv_worker_selecter_home:
                worker_type = 2;
                postRegister(worker_type);
                break;
            default:
                break;
        }
    }

    private void postRegister(int worker_type) {
        String t_id;
        // With no app-wide user id, t_id is sent as the string "0".
        if (WorkerFixApp.getInstance().getUser_id() == null) {
            t_id = "0";
        } else {
            t_id = WorkerFixApp.getInstance().getUser_id();
        }

        Map<String, String> map = new HashMap<>();
        map.put("r_name", r_name);
        map.put("phone_num", phone_num);
        map.put("id_card", id_card);
        map.put("varcode", varcode);
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        map.put("type", String.valueOf(worker_type));
        map.put("t_id", t_id);
        // Only the key names are logged, not the values.
        Log.e("map", map.keySet().toString());
        HttpUtil.getInterface().register(map).enqueue(new Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                try {
                    // A null body makes getCode throw and ends in the catch's generic toast.
                    User user = response.body();
                    String code = user.getCode();
                    String message = user.getMessage();
                    switch (code) {
                        // On "200" the registration is reported to OpenInstall, and the new worker
                        // id is saved under "worker_id", the key SplashActivity reads on later
                        // launches to choose between login and the main screen.
                        case "200":
                            OpenInstall.reportRegister();
                            int workerId = user.getData().getWorker_id();
                            SharePreUtils.putValue(WorkerSelectActivity.this,"worker_id",workerId);
                            Intent nexIntent = new Intent(WorkerSelectActivity.this, RegisterNextActivity.class);
                            startActivity(nexIntent);
                            finish();
                            break;
                        // "0" and unknown codes both show the server's message; the activity stays
                        // open so the user can pick again.
                        case "0":
                            Toast.makeText(WorkerSelectActivity.this, message, Toast.LENGTH_SHORT).show();
                            break;
                        case "2":
                            // "2" is handled as an already registered phone number, going by the
                            // dialog it opens.
                            showDialogContent();
                            break;
                        default:
                            Toast.makeText(WorkerSelectActivity.this, message, Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (Exception e) {
                    Toast.makeText(WorkerSelectActivity.this, "网络获取异常，请稍后在试", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                Toast.makeText(WorkerSelectActivity.this, "网络获取错误", Toast.LENGTH_SHORT).show();

            }
        });
    }

    //手机号已注册时弹出的提示框
    private void showDialogContent() {

        // The dialog views are looked up fresh on every call and stored in fields, so the fields
        // always point to the latest dialog.
        View view = LayoutInflater.from(this).inflate(R.layout.show_dialog_phonenum, null);
        mLogin = (TextView) view.findViewById(R.id.tv_dialog_pn_login);
        mShowNum = (TextView) view.findViewById(R.id.tv_dialog_pn_number);
        mBreak = (Button) view.findViewById(R.id.bt_dialog_pn_break);

        final Dialog dialog = new Dialog(this, R.style.Dialog_FS);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is nine tenths of the screen width in pixels, e.g. 1080 × 9 / 10 = 972; integer
        // division drops any fraction.
        lp.width = getResources().getDisplayMetrics().widthPixels * 9 / 10;
        dialog.show();

        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving for LoginActivity finishes this activity, so the dialog goes with it.
                Intent intent = new Intent(WorkerSelectActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Shows the number the user entered so they can see which account already exists.
        mShowNum.setText(phone_num);

        mBreak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing keeps the user on the selection screen to choose again.
                dialog.dismiss();
            }
        });
    }

}
