/*
 * Lets a worker type feedback and send it to the server along with their stored worker id.
 * Clicking confirm reads the text field and enqueues an asynchronous request. A response code of
 * "200" opens a confirmation dialog whose close label dismisses it and finishes the screen. Any
 * other outcome shows a toast and leaves the screen open, and the return icon finishes the screen
 * at once.
 */
package com.melradex.workerfix.view.actvity;

import android.app.Dialog;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private EditText mText;
    /**
     * Holds the last text sent; it is overwritten on every confirm click.
     */
    private String feedback;
    private ImageView mReturn;
    private Button mConfirm;
    private TextView mbreak;
    @Override
    protected int setLayout() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView() {
        mReturn= (ImageView) findViewById(R.id.iv_feedback_return);
        mText= (EditText) findViewById(R.id.et_feedback_text);
        mConfirm= (Button) findViewById(R.id.bt_feedback_comfirm);
    }

    /**
     * Relies on initView having already found both views; otherwise these calls fail on null.
     */
    @Override
    protected void initListener() {
        mConfirm.setOnClickListener(this);
        mReturn.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_feedback_return:
                finish();
                break;
            case R.id.bt_feedback_comfirm:
                postFeedback();
                break;

        }
    }

    /**
     * The text is sent exactly as typed, so an empty field goes out as an empty string.
     */
    private void postFeedback() {
        feedback=mText.getText().toString();
        HttpUtil.getInterface().addfeedback(SharePreUtils.getValue(FeedbackActivity.this,"worker_id",0),feedback).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                try {
                    User user = response.body();
                    // A null body or a null code throws here and is turned into the catch block's
                    // toast.
                    String code = user.getCode();
                    if (code.equals("200")) {
                        setDialog();
                    }else {
                        Toast.makeText(FeedbackActivity.this, "提交失败，请稍后在试！", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(FeedbackActivity.this, "请求数据失败，请稍后在试！", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Toast.makeText(FeedbackActivity.this, "服务器错误，请稍后在试！", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Builds a new dialog from its own layout each time it is called.
     */
    private void setDialog() {
        View view= LayoutInflater.from(FeedbackActivity.this).inflate(R.layout.show_dialog_feedback,null);
        mbreak = (TextView) view.findViewById(R.id.tv_dialog_feedback_break);
        final Dialog dialog=new Dialog(FeedbackActivity.this, R.style.Dialog_FS);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Width is worked out as widthPixels * 8 / 10, multiplying first so integer division loses
        // less; for example, 1080 px gives 864.
        WindowManager.LayoutParams lp = window.getAttributes();
        // dialog takes 80% of the screen width
        lp.width = getResources().getDisplayMetrics().widthPixels * 8 / 10;
        dialog.show();
        mbreak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before finish keeps the dialog window from outliving the activity.
                dialog.dismiss();
                finish();
            }
        });

    }
}
