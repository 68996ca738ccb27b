/*
 * Collects a worker's bank card details (a bank picked from a bottom dialog, the card number and
 * the account name), checks each field is filled, maps the bank to a numeric code and posts them
 * with the stored worker id. onClick serves both the page views and the dialog rows, so
 * showBankcardName must run, creating the row views and the dialog, before any row click can
 * arrive. A "200" reply opens CameraActivity and closes this page. startPhoto builds a camera
 * dialog in the same way, and postImageFile uploads the file at fileUri as Base64 with the worker
 * id.
 */
package com.melradex.workerfix.my.activity;

import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melradex.workerfix.R;
import com.melradex.workerfix.base.BaseActivity;
import com.melradex.workerfix.base.HttpUtil;
import com.melradex.workerfix.user.User;
import com.melradex.workerfix.utils.SharePreUtils;
import com.melradex.workerfix.view.actvity.BankContentActivity;
import com.melradex.workerfix.view.actvity.CameraActivity;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
* 银行卡信息
* */
public class BankCardActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mReturn;
    private TextView mBank;
    private EditText mNumber, mName;
    private Button mButton;
    /**
     * dialog is rebuilt by each showBankcardName call and dialogCamera by each startPhoto call;
     * both stay null until those run.
     */
    private Dialog dialog, dialogCamera;
    /**
     * Row views of the two dialogs, assigned only when a dialog is built, so handlers that use
     * them depend on the dialog having been shown first.
     */
    private TextView mGuangfa, mZhaoshang, mJianshe, mNongye, mYouzheng, mGongshang, mCancle, mCamera, mPhoto;

    /**
     * number, name and bankName are copied from the inputs only after validation passes;
     * bank_card_name is the code sent to the server; fileUri is the path postImageFile reads.
     */
    private String bankName, number, name, bank_name, bank_card_name, fileUri;
    private int worker_id;
    /**
     * Shared by both launches of CameraActivity so a result can be matched to either one.
     */
    private final static int CAMERA_REQUEST_CODE = 1;


    @Override
    protected int setLayout() {
        return R.layout.activity_bank_card;
    }

    @Override
    protected void initView() {
        mReturn = (ImageView) findViewById(R.id.iv_bank_card_return);
        mBank = (TextView) findViewById(R.id.tv_bank_card_name);
        mNumber = (EditText) findViewById(R.id.bank_card_number);
        mName = (EditText) findViewById(R.id.et_bank_name);
        mButton = (Button) findViewById(R.id.bt_bank_button);

    }

    @Override
    protected void initListener() {
        mButton.setOnClickListener(this);
        mReturn.setOnClickListener(this);
        mBank.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View view) {

        // Dialog rows reach this switch because setOnClickListener registers this activity on
        // them, so their ids sit beside the page's own ids.
        switch (view.getId()) {
            case R.id.iv_bank_card_return:
                // Going back opens BankContentActivity with a slide-right animation and then
                // finishes, rather than just popping this page.
                Intent intent = new Intent(BankCardActivity.this, BankContentActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                finish();
                break;

            //银行卡选择
            case R.id.tv_bank_card_name:
                showBankcardName();
                break;

            //保存银行卡信息，跳转拍照
            case R.id.bt_bank_button:
                getBankinit();
                break;

            // Each bank row copies its own label into mBank; getBankinit later maps that text to a
            // code, so a row label must match one of the case strings there.
            case R.id.tv_dialog_guangfa:
                mBank.setText(mGuangfa.getText().toString());
                dialog.dismiss();
                break;

            case R.id.tv_dialog_zhaoshang:
                mBank.setText(mZhaoshang.getText().toString());
                dialog.dismiss();
                break;

            case R.id.tv_dialog_jianshe:
                mBank.setText(mJianshe.getText().toString());
                dialog.dismiss();
                break;

            case R.id.tv_dialog_nongye:
                mBank.setText(mNongye.getText().toString());
                dialog.dismiss();
                break;

            case R.id.tv_dialog_youzheng:
                mBank.setText(mYouzheng.getText().toString());
                dialog.dismiss();
                break;

            case R.id.tv_dialog_gongshang:
                mBank.setText(mGongshang.getText().toString());
                dialog.dismiss();
                break;

            // Cancel closes the dialog and leaves any bank already chosen in mBank.
            case R.id.tv_dialog_cancle:
                dialog.dismiss();
                break;

        }
    }


    /**
     * @title 保存并服务器验证
     */
    private void getBankinit() {
        // The all-empty case is tested first so a blank form gets one general prompt; otherwise
        // the first empty field, in the order bank, number, name, is reported.
        if ((mBank.getText().toString().length() == 0) && (mNumber.getText().toString().length() == 0) && ((mName.getText().toString().length() == 0))) {
            Toast.makeText(this, "请填写信息", Toast.LENGTH_SHORT).show();
        } else if (mBank.getText().toString().length() == 0) {
            Toast.makeText(this, "请选择银行名称", Toast.LENGTH_SHORT).show();
        } else if (mNumber.getText().toString().length() == 0) {
            Toast.makeText(this, "请填写卡号", Toast.LENGTH_SHORT).show();
        } else if (mName.getText().toString().length() == 0) {
            Toast.makeText(this, "请填写开户银行名称", Toast.LENGTH_SHORT).show();
        } else {
            //获取号码、姓名
            number = mNumber.getText().toString();
            name = mName.getText().toString();
            bankName = mBank.getText().toString();
            // Maps the bank label to a code from "1" to "6"; a label matching no case leaves
            // bank_card_name with whatever it held before, which is null on the first submit.
            switch (bankName) {
                case "中国广发银行":
                    bank_card_name = "1";
                    break;

                case "中国招商银行":
                    bank_card_name = "2";
                    break;

                case "中国建设银行":
                    bank_card_name = "3";
                    break;

                case "中国工商银行":
                    bank_card_name = "4";
                    break;

                case "中国农业银行":
                    bank_card_name = "5";
                    break;

                case "中国邮政银行":
                    bank_card_name = "6";
                    break;
            }
            // Read at submit time with a default of 0 when no id has been stored.
            worker_id = SharePreUtils.getValue(BankCardActivity.this, "worker_id", 0);
            // postBanknum sends the fields assigned just above, so it has to follow them.
            postBanknum();
        }

    }

    /**
     * @title 提交银行卡信息
     */
    private void postBanknum() {

        // Enqueued asynchronously; on Android, Retrofit delivers these callbacks on the main
        // thread, which is why they can show toasts and start activities directly.
        HttpUtil.getInterface().addbanknum(worker_id, number, name, bank_card_name).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // A non-2xx reply gives a null body, and a missing code gives a null string; the
                // NullPointerException either raises is caught below and shown as a generic
                // request-failure toast.
                try {
                    User user = response.body();
                    String code = user.getCode();
                    String message = user.getMessage();
                    // "200" opens CameraActivity and closes this page; "0" shows the server's
                    // message; any other code changes nothing on screen.
                    if (code.equals("200")) {
                        Intent intent = new Intent(BankCardActivity.this, CameraActivity.class);
                        startActivityForResult(intent, CAMERA_REQUEST_CODE);
                        finish();
                    } else if (code.equals("0")) {
                        Toast.makeText(BankCardActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(BankCardActivity.this, "数据请求失败，请稍后在试！", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                // Reached for network or response-conversion failures, not for HTTP error
                // statuses.
                Toast.makeText(BankCardActivity.this, "服务器错误，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * @title 开户银行选择
     */
    private void showBankcardName() {
        // A fresh view and dialog are created on every call, reassigning the row fields so onClick
        // always talks to the latest dialog.
        View view = LayoutInflater.from(this).inflate(R.layout.show_dialog_bankcardname, null);
        mGuangfa = (TextView) view.findViewById(R.id.tv_dialog_guangfa);
        mZhaoshang = (TextView) view.findViewById(R.id.tv_dialog_zhaoshang);
        mJianshe = (TextView) view.findViewById(R.id.tv_dialog_jianshe);
        mNongye = (TextView) view.findViewById(R.id.tv_dialog_nongye);
        mYouzheng = (TextView) view.findViewById(R.id.tv_dialog_youzheng);
        mGongshang = (TextView) view.findViewById(R.id.tv_dialog_gongshang);
        mCancle = (TextView) view.findViewById(R.id.tv_dialog_cancle);
        dialog = new Dialog(this, R.style.Dialog_FS);
        //去掉dialog的标题，一定要在setContentView之前
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        //设置显示动画
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_endShow);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = -20;
        //设置显示位置
        wl.width = getResources().getDisplayMetrics().widthPixels * 9 / 10;
        // measure(0, 0) passes UNSPECIFIED specs, so the measured height is the content's natural
        // height, which becomes the window height.
        view.measure(0, 0);
        wl.height = view.getMeasuredHeight();
        //设置对话框大小
        window.setAttributes(wl);
        dialog.show();
        // Listeners are attached after show; every row routes back into this activity's onClick.
        setOnClickListener();

    }

    /*
   * Dialog监听
   * */
    private void setOnClickListener() {
        mGuangfa.setOnClickListener(this);
        mZhaoshang.setOnClickListener(this);
        mJianshe.setOnClickListener(this);
        mNongye.setOnClickListener(this);
        mYouzheng.setOnClickListener(this);
        mGongshang.setOnClickListener(this);
        mCancle.setOnClickListener(this);
    }

    /**
     * Builds the camera dialog with the same bottom placement and 90% width as the bank dialog,
     * but with its own anonymous listeners instead of the activity's onClick.
     */
    private void startPhoto() {
        View view = LayoutInflater.from(this).inflate(R.layout.show_dialog_camera, null);
        mCamera = (TextView) view.findViewById(R.id.tv_dialog_camera);
        mPhoto = (TextView) view.findViewById(R.id.tv_dialog_photo);
        TextView mCancel = (TextView) view.findViewById(R.id.tv_dialog_cancle);
        dialogCamera = new Dialog(this, R.style.Dialog_FS);
        //去掉dialog的标题，一定要在setContentView之前
        dialogCamera.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCamera.setContentView(view);
        Window window = dialogCamera.getWindow();
        //设置显示动画
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_endShow);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = -20;
        //设置显示位置
        wl.width = getResources().getDisplayMetrics().widthPixels * 9 / 10;
        view.measure(0, 0);
        wl.height = view.getMeasuredHeight();
        //设置对话框大小
        window.setAttributes(wl);
        dialogCamera.show();

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCamera.dismiss();
            }
        });

        //拍照跳转
        mCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches the camera with the shared request code and leaves the dialog open.
                Intent intent = new Intent(BankCardActivity.this, CameraActivity.class);
                startActivityForResult(intent, CAMERA_REQUEST_CODE);
            }
        });

        //相册跳转
        mPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Reads the whole file at fileUri into a buffer sized by available() and encodes only the
     * length bytes actually read; the finally block closes the stream whether reading succeeded or
     * failed.
     */
    private void postImageFile() {
        String base64 = null;
        InputStream is = null;
        try {
            is = new FileInputStream(fileUri);
            byte[] data = new byte[is.available()];
            int length = is.read(data);
            base64 = Base64.encodeToString(data, 0, length, Base64.DEFAULT);
        } catch (Exception ex) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Sent as a field map; worker_id becomes the string "0" when no id was stored.
        HashMap<String, String> mHashMap = new HashMap<String, String>();

        mHashMap.put("worker_id", String.valueOf(SharePreUtils.getValue(BankCardActivity.this, "worker_id", 0)));
        mHashMap.put("bank_image", base64);
        HttpUtil.getInterface().addbankimg(mHashMap).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // Both branches just show the server's message, so success and rejection look the
                // same to the user.
                User mUser = response.body();
                String code = mUser.getCode();
                String message = mUser.getMessage();
                if (code.equals("200")) {
                    Toast.makeText(BankCardActivity.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(BankCardActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Toast.makeText(BankCardActivity.this, "服务器异常，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
