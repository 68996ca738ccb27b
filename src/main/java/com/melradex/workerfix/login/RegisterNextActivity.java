/*
 * Runs the second registration step: it loads skill categories from the server into a three-column
 * grid of check boxes, lets the user pick three ID photos, and uploads both. Tapping next turns
 * the ticked rows into a comma-separated id string, using the name-to-id map built when the
 * category list arrives. It then checks that all three photos are set, compresses them on a
 * background task and posts them Base64-encoded; the skills are sent only after that post answers
 * "200", and the next screen opens only after the skills post also answers "200". The return
 * button and the back key route by the shared WorkerFixApp.info_to flag, resetting it to 0 when it
 * was 1 or 2. The category list must have arrived before next is tapped, because both the
 * adapter's rows and the map come from it.
 */
package com.melradex.workerfix.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.melradex.workerfix.R;
import com.melradex.workerfix.base.BaseActivity;
import com.melradex.workerfix.base.HttpUtil;
import com.melradex.workerfix.base.WorkerFixApp;
import com.melradex.workerfix.user.SkillSubmit;
import com.melradex.workerfix.user.User;
import com.melradex.workerfix.utils.FileOperateUtil;
import com.melradex.workerfix.utils.SharePreUtils;
import com.melradex.workerfix.view.MainActivity;
import com.melradex.workerfix.view.actvity.PersonalContentActivity;
import com.wyp.avatarstudio.AvatarStudio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterNextActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 左上角返回的按钮
     */
    private ImageView mNextReturn;
    /**
     * 点击去选取本地照片的按钮
     */
    private ImageView mImage1;
    /**
     * Views for the second and third photo; each opens the same picker as the first and shows what
     * was picked.
     */
    private ImageView mImage2;
    private ImageView mImage3;
    /**
     * 下一步的按钮
     */
    private Button mNext;
    /**
     * 上传照片的地址
     */
    private String uri1;
    /**
     * Paths returned by the picker for the three views; each stays null until a picture is chosen,
     * and next refuses to upload while any is null.
     */
    private String uri2;
    private String uri3;
    /**
     * 缩图选取照片的集合
     */
    private List<String> comPressPics;
    /**
     * 原生图片的路径
     */
    private List<String> finalSelectedPics;
    /**
     * 技能的请求类
     */
    private SkillSubmit skillSubmit;

    /**
     * 适配器
     */
    private MyAdapter myAdapter;
    /**
     * 技能的集合类
     */
    private List<SkillSubmit.DataBean> data;

    private RecyclerView recyclerView;
    /**
     * Skill name to category id, rebuilt by getskills from the server's list; if two entries share
     * a name, the later id wins.
     */
    private Map<String, String> map;
    private int worker_type;
    private List<String> list = new ArrayList<>();
    /**
     * Ids of the ticked skills, rebuilt on every tap of next in row order.
     */
    private List<String> categoryIds;
    private List<String> listSkill = new ArrayList<>();
    /**
     * 1 sends a successful submit to MainActivity, 2 to RegisterConfirmActivity; set by the next
     * button and read in postSkill.
     */
    private int CHOICE = 1;
    private List<String> count;
    private List<String> nameList;
    /**
     * Ticked ids joined as "3, 7"; kept in a field because postSkill reads it only after both
     * network calls finish.
     */
    private String category_id;
    private String checkName;

    @Override
    protected int setLayout() {
        return R.layout.activity_register_next;
    }

    /**
     * Only finds the views and reads the "worker_id" extra into worker_type, which is 0 when the
     * extra is absent.
     */
    @Override
    protected void initView() {
        mNextReturn = (ImageView) findViewById(R.id.iv_register_next_return);
        mImage1 = (ImageView) findViewById(R.id.iv_register_next_image1);
        mImage2 = (ImageView) findViewById(R.id.iv_register_next_image2);
        mImage3 = (ImageView) findViewById(R.id.iv_register_next_image3);
        mNext = (Button) findViewById(R.id.bt_register_next_next);
        recyclerView = (RecyclerView) findViewById(R.id.rv_register_skill);
        //根据传过来的值取得工种
        Intent intent = getIntent();
        if (intent != null) {
            worker_type = intent.getIntExtra("worker_id", 0);
        }

    }

    /**
     * Every click listener here is this activity, so all taps go through onClick; the adapter
     * starts without data and shows no rows until getskills hands it the list.
     */
    @Override
    protected void initListener() {
        String[] arrs = this.getResources().getStringArray(R.array.skill_name);
        //创建一个List集合
        nameList = Arrays.asList(arrs);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        myAdapter = new MyAdapter();
        recyclerView.setAdapter(myAdapter);
        mNextReturn.setOnClickListener(this);
        mNext.setOnClickListener(this);
        mImage1.setOnClickListener(this);
        mImage2.setOnClickListener(this);
        mImage3.setOnClickListener(this);
    }

    /**
     * Starts the category request; the grid fills in later, when the response arrives.
     */
    @Override
    protected void initData() {
        //网络请求
        poseSkill();
    }

    private void poseSkill() {
        Map<String, String> map = new HashMap<>();
        // Retrofit delivers these callbacks on the main thread, so they may touch views. A null
        // body, as on a non-2xx response, or a null code throws inside the try and ends in the
        // generic failure toast.
        HttpUtil.getInterface().categorylist().enqueue(new Callback<SkillSubmit>() {
            @Override
            public void onResponse(@NonNull Call<SkillSubmit> call, @NonNull Response<SkillSubmit> response) {
                try {
                    skillSubmit = response.body();
                    String code = skillSubmit.getCode();
                    String message = skillSubmit.getMessage();
                    if (code.equals("200")) {
                        getskills();
                    } else {
                        Toast.makeText(RegisterNextActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(RegisterNextActivity.this, "获取数据失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<SkillSubmit> call, @NonNull Throwable t) {
                Toast.makeText(RegisterNextActivity.this, "服务器错误，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //得到技能类
    private void getskills() {
        // Called only after a "200" code. Passing the same list to the adapter keeps adapter
        // positions equal to indexes into data, which onClick relies on. A null list throws here,
        // inside the caller's try.
        data = skillSubmit.getData();
        map = new HashMap<>();
        for (int i = 0; i < data.size(); i++) {
            String name = data.get(i).getName();
            String category_id = data.get(i).getCategory_id();
            map.put(name, category_id);
        }
        myAdapter.setData(data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_register_next_return:
                // Value 1 returns to PersonalContentActivity and 2 to MainActivity; both clear the
                // flag to 0 and close this screen. Any other value opens RegisterActivity and
                // leaves this screen on the stack.
                if (WorkerFixApp.info_to == 1) {
                    Intent intent = new Intent(this, PersonalContentActivity.class);
                    startActivity(intent);
                    WorkerFixApp.info_to = 0;
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                    finish();
                } else if(WorkerFixApp.info_to ==2){
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    WorkerFixApp.info_to = 0;
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                    finish();
                }else {
                    Intent intent = new Intent(this, RegisterActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                }
                break;
            case R.id.iv_register_next_image1:
                // The picker's result is treated as a file path: it is stored in uri1 and loaded
                // into the first view, and a later pick replaces both. The second and third cases
                // differ only in the field and view they fill.
                new AvatarStudio.Builder(RegisterNextActivity.this)
                        .needCrop(false)//是否需要裁剪
                        .setTextColor(Color.BLUE)
                        .dimEnabled(true)
                        .setAspect(1, 1)
                        .setOutput(200, 200)
                        .setText("打开相机", "从相册中选取", "取消")
                        .show(new AvatarStudio.CallBack() {
                            @Override
                            public void callback(String uri) {
                                uri1 = uri;
                                Picasso.with(RegisterNextActivity.this).load(new File(uri)).into(mImage1);
                            }
                        });
                break;
            case R.id.iv_register_next_image2:
                new AvatarStudio.Builder(RegisterNextActivity.this)
                        .needCrop(false)//是否需要裁剪
                        .setTextColor(Color.BLUE)
                        .dimEnabled(true)
                        .setAspect(1, 1)
                        .setOutput(200, 200)
                        .setText("打开相机", "从相册中选取", "取消")
                        .show(new AvatarStudio.CallBack() {
                            @Override
                            public void callback(String uri) {
                                uri2 = uri;
                                Picasso.with(RegisterNextActivity.this).load(new File(uri)).into(mImage2);
                            }
                        });
                break;
            case R.id.iv_register_next_image3:
                new AvatarStudio.Builder(RegisterNextActivity.this)
                        .needCrop(false)//是否需要裁剪
                        .setTextColor(Color.BLUE)
                        .dimEnabled(true)
                        .setAspect(1, 1)
                        .setOutput(200, 200)
                        .setText("打开相机", "从相册中选取", "取消")
                        .show(new AvatarStudio.CallBack() {
                            @Override
                            public void callback(String uri) {
                                uri3 = uri;
                                Picasso.with(RegisterNextActivity.this).load(new File(uri)).into(mImage3);
                            }
                        });
                break;
            case R.id.bt_register_next_next:
                // This toast shows on every tap, before any of the checks below can stop the
                // upload.
                Toast.makeText(this, "正在上传相关信息，请耐心等待......", Toast.LENGTH_SHORT).show();
                // Starts from an empty id list on each tap.
                categoryIds = new ArrayList<>();
                CHOICE = 1;
                // Loops over the adapter's count, which is data's size since both hold the same
                // list; with no categories loaded there are zero rows, and the tap ends in the
                // empty-skill toast.
                for (int position = 0; position < myAdapter.getItemCount(); position++) {
                    // The adapter keeps each row's tick by position, so rows scrolled off screen
                    // count too.
                    if (myAdapter.checked.get(position)) {
                        // The skill name shown in the row. It must match a key in map exactly, or
                        // map.get returns null and "null" goes into the ids.
                        checkName = data.get(position).getName();
                        // A checked skill named "电" sends a successful submit to
                        // RegisterConfirmActivity instead of MainActivity. CHOICE is set back to 1
                        // above, so only the skills of this tap count.
                        if (checkName.equals("电")) {
                            CHOICE = 2;
                        }
                        // The iterator only tests that the map has at least one key; it does not
                        // search for checkName.
                        Iterator<String> iterator = map.keySet().iterator();
                        if (iterator.hasNext()) {
                            categoryIds.add(map.get(checkName));
                        }
                    }
                }
                // Nothing ticked: the tap stops here and no photo is checked or sent.
                if (categoryIds.size() == 0) {
                    Toast.makeText(this, "技能不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Strips the brackets from the list's string form, so ["3", "7"] becomes "[3, 7]"
                // and then "3, 7". The ids stay in the order of their rows, separated by comma
                // and space.
                category_id = categoryIds.toString().substring(1, categoryIds.toString().length() - 1);
                // Photos are checked in view order, and only the first missing one is reported.
                if (uri1 == null) {
                    Toast.makeText(this, "请添加本人手持身份证照片！", Toast.LENGTH_SHORT).show();
                    break;
                } else if (uri2 == null) {
                    Toast.makeText(this, "请添加本人身份证正面照片！！", Toast.LENGTH_SHORT).show();
                    break;
                } else if (uri3 == null) {
                    Toast.makeText(this, "请添加本人身份证反面照片！", Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    // List order decides the upload field: index 0 becomes front_id_card, 1
                    // contrary_id_card and 2 face_id_card in postModifySkill.
                    finalSelectedPics = new ArrayList<>();
                    finalSelectedPics.add(uri1);
                    finalSelectedPics.add(uri2);
                    finalSelectedPics.add(uri3);
                }
                if (finalSelectedPics != null && finalSelectedPics.size() > 0) {
                    // Compression runs on a background thread, and its onPostExecute starts the
                    // upload. doInBackground does not read the string argument; it works on
                    // finalSelectedPics.
                    new PulishCirclePicsAsynTask().execute(new String[]{"icon_publish_black"});
                }
                break;
        }
    }

    /**
     * Reads the three compressed files as Base64, each in its own try, so one failure leaves only
     * its own string null; any null or empty string blocks the request with a toast. Example: if
     * compression produced only one file, get(1) throws IndexOutOfBoundsException inside the
     * second try, strContrary stays null and no request is made.
     */
    private void postModifySkill(ArrayList<String> comPressPics) {
        String strFront = null, strContrary = null, strFace = null;
        InputStream is = null;
        try {
            is = new FileInputStream(comPressPics.get(0).toString());
            // The buffer is sized from available(), and only the nLen bytes the single read
            // returned are encoded. An empty file gives nLen 0 and an empty string, which the
            // check below rejects. Base64.DEFAULT wraps lines, so the string contains newlines.
            byte[] data = new byte[is.available()];
            int nLen = is.read(data);
            strFront = Base64.encodeToString(data, 0, nLen, Base64.DEFAULT);
        } catch (Exception e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                    is = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        InputStream is1 = null;
        try {
            is1 = new FileInputStream(comPressPics.get(1).toString());
            byte[] data = new byte[is1.available()];
            int nLen = is1.read(data);
            strContrary = Base64.encodeToString(data, 0, nLen, Base64.DEFAULT);
        } catch (Exception e) {
        } finally {
            if (is1 != null) {
                try {
                    is1.close();
                    is1 = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        InputStream is2 = null;
        try {
            is2 = new FileInputStream(comPressPics.get(2).toString());
            byte[] data = new byte[is2.available()];
            int nLen = is2.read(data);
            strFace = Base64.encodeToString(data, 0, nLen, Base64.DEFAULT);
        } catch (Exception e) {
        } finally {
            if (is2 != null) {
                try {
                    is2.close();
                    is2 = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        HashMap<String, String> map1 = new HashMap<>();
        // 任何一张图片读取失败都不能提交
        if (strFront == null || strFront.length() == 0
                || strContrary == null || strContrary.length() == 0
                || strFace == null || strFace.length() == 0) {
            Toast.makeText(this, "必须上传全部图片", Toast.LENGTH_SHORT).show();
        } else {
            // The worker id comes from shared preferences and is 0 when none was saved; face_img
            // and face are sent empty.
            map1.put("worker_id", String.valueOf(SharePreUtils.getValue(RegisterNextActivity.this, "worker_id", 0)));
            map1.put("front_id_card", strFront);
            map1.put("contrary_id_card", strContrary);
            map1.put("face_id_card", strFace);
            map1.put("face_img", "");
            map1.put("face", "");
            // Logs only the key names, not the Base64 data.
            Log.e("map1", map1.keySet().toString());
            // Skills are sent only after this call answers "200", so a failed photo upload leaves
            // the skills unsent.
            HttpUtil.getInterface().addandroidimg(map1).enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    try {
                        User user = response.body();
                        String code = user.getCode();
                        if (code.equals("200")) {
                            //请求技能接口postSkill()
                            postSkill();
                        } else {
                            Toast.makeText(RegisterNextActivity.this, "图片请求失败，请从新上传", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(RegisterNextActivity.this, "身份证照片请求数据失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    Toast.makeText(RegisterNextActivity.this, "身份证照片请求服务器异常，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Sends the worker id and the category_id string from the last next tap. On "200" it opens the
     * screen that CHOICE selects without finishing this one; otherwise it shows the server's
     * message. A null body or code ends in the catch toast.
     */
    private void postSkill() {
        HttpUtil.getInterface().addcategory((SharePreUtils.getValue(RegisterNextActivity.this, "worker_id", 0)), category_id).enqueue(new Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                try {
                    User user = response.body();
                    String code = user.getCode();
                    String message = user.getMessage();
                    if (code.equals("200")) {
                        Toast.makeText(RegisterNextActivity.this, "注册信息上传成功", Toast.LENGTH_SHORT).show();
                        if(CHOICE == 2){
                            //跳去认证页面
                            Intent intent = new Intent(RegisterNextActivity.this, RegisterConfirmActivity.class);
                            startActivity(intent);
                        }else{
                            //跳去主页面
                            Intent intent = new Intent(RegisterNextActivity.this, MainActivity.class);
                            startActivity(intent);
                        }

                    } else {
                        Toast.makeText(RegisterNextActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(RegisterNextActivity.this, "添加技能请求失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                Toast.makeText(RegisterNextActivity.this, "添加技能服务器异常，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Routes the back key the same way as the return button. The event still goes to super, so the
     * platform's default back handling also runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (WorkerFixApp.info_to == 1) {
                Intent intent = new Intent(this, PersonalContentActivity.class);
                startActivity(intent);
                WorkerFixApp.info_to = 0;
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                finish();
            } else if (WorkerFixApp.info_to == 2) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                WorkerFixApp.info_to = 0;
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                finish();
            } else {
                //返回注册页面
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 选取的照片压缩处理
     */
    private class PulishCirclePicsAsynTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        /**
         * Compresses each path in order and passes its index, so comPressPics lines up with
         * finalSelectedPics. A FileNotFoundException stops the loop with the list partly filled,
         * yet "complete" is still returned.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                comPressPics = new ArrayList<>();
                for (int i = 0; i < finalSelectedPics.size(); i++) {
                    comPressPics.add(FileOperateUtil.compressPic(RegisterNextActivity.this, finalSelectedPics.get(i), i));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return "complete";
        }

        /**
         * Runs on the main thread. The result is always "complete", so the upload starts whenever
         * at least one path was compressed; a short list is caught later in postModifySkill.
         */
        @Override
        protected void onPostExecute(String result) {
            if (isNotBlankAndEmpty(result) && comPressPics != null && comPressPics.size() > 0) {
                //开始请求网络
                postModifySkill((ArrayList<String>) comPressPics);
            } else {
                Toast.makeText(RegisterNextActivity.this, "必须上传全部图片", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * True for any text that is not null, empty or the literal "null": "complete" passes, while ""
     * and "null" fail.
     */
    public static boolean isNotBlankAndEmpty(String text) {
        return (text != null && !text.equals("null") && text.length() > 0);
    }

    /**
     * 动态生成技能的recycler的适配器
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> implements View.OnClickListener {

        /**
         * The same list the activity holds in data, set through setData; null until the categories
         * arrive.
         */
        private List<SkillSubmit.DataBean> data;
        /**
         * Each row's tick by position, kept here because a row's view is reused for other rows
         * while scrolling.
         */
        private SparseBooleanArray checked = new SparseBooleanArray();

        /**
         * Each row's view holds one check box, found once in ViewHolder and reused for other rows
         * while scrolling.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //加载item的布局
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_skill_item, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // The old listener is removed first: a recycled view's listener still writes to the
            // row it last showed, so setChecked below would otherwise overwrite that row's tick.
            holder.mCheck.setOnCheckedChangeListener(null);
            holder.mCheck.setText(data.get(position).getName());
            // SparseBooleanArray returns false for a position that was never ticked.
            holder.mCheck.setChecked(checked.get(position));
            holder.mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The position is fixed at bind time; rows are only replaced all at once
                    // through setData, which rebinds them.
                    checked.put(position, isChecked);
                }
            });
        }

        /**
         * Returns 0 until setData runs, so the grid starts empty and onClick's loop does nothing.
         */
        @Override
        public int getItemCount() {
            //得到返回回来的技能的标签集合
            return data == null ? 0 : data.size();
        }

        @Override
        public void onClick(View v) {
            ;
        }

        /**
         * 给技能数组添加数据，刷新数据
         *
         * @param data
         */
        public void setData(List<SkillSubmit.DataBean> data) {
            // notifyDataSetChanged rebinds every visible row; checked is not cleared, so ticks
            // stay tied to positions.
            this.data = data;
            notifyDataSetChanged();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            private final CheckBox mCheck;

            /**
             * The check box is looked up once here, so binding a reused view needs no further
             * lookup.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                this.mCheck = (CheckBox) itemView.findViewById(R.id.cb_skill_check);
            }
        }
    }


}
