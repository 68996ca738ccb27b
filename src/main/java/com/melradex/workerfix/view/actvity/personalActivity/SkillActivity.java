/*
 * Lets a worker pick skills from a three-column grid of checkboxes. initData asks getcategory for
 * the worker's categories; on code "200" getSkill stores the list in data, builds a
 * name-to-category_id map and hands the same list to the adapter. Each checkbox writes "1" or "0"
 * into the status of its item, so the submit handler reads the choice straight from data, joins
 * the ids of checked items into category_id and sends it through addcategory. After a successful
 * save the screen moves to RegisterConfirmActivity if "电" was chosen, otherwise back to the
 * personal content screen.
 */
package com.melradex.workerfix.view.actvity.personalActivity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.melradex.workerfix.R;
import com.melradex.workerfix.base.BaseActivity;
import com.melradex.workerfix.base.HttpUtil;
import com.melradex.workerfix.base.WorkerFixApp;
import com.melradex.workerfix.login.RegisterConfirmActivity;
import com.melradex.workerfix.user.Getcategory;
import com.melradex.workerfix.user.User;
import com.melradex.workerfix.utils.SharePreUtils;
import com.melradex.workerfix.view.actvity.PersonalContentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//技能设置界面
public class SkillActivity extends BaseActivity implements View.OnClickListener {
    //recyclerView的滚动界面
    private RecyclerView recyclerView;
    //接收技能的类别
    List<String> nameList;
    //水电等字符串数组对象
    private String[] stringArray;
    //定义一个共用的适配器，方便引用适配器中定义的方法
    private MyAdapter myAdapter;
    //保存技能按钮
    private Button submit;
    //请求接口的数据模型
    private Getcategory getcategory;
    //获取里面的储存数据的类
    private List<Getcategory.DataBean> data;
    //遍历出被选中的存的
    private List<String> list;
    //map集合把技能名称与ID一起
    private Map<String,String> map;
    //被选中的技能名称
    private String checkName;
    //返回按钮
    private ImageView mReturn;
    //下一步的跳转
    private int ifElectric;
    //拼接的ID串
    private String category_id;

    @Override
    protected int setLayout() {
        return R.layout.activity_skill;
    }

    @Override
    protected void initView() {
        //绑定滚动控件
        recyclerView = (RecyclerView) findViewById(R.id.rv_person_recycler);
        //绑定保存控件
        submit = (Button) findViewById(R.id.bt_person_submit);
        //返回按钮的绑定
        mReturn = (ImageView) findViewById(R.id.iv_skill_return);
    }

    @Override
    protected void initListener() {
        //1.技能的数组获取
        String[] stringArray = getResources().getStringArray(R.array.skill_name);
        nameList = Arrays.asList(stringArray);
        //2.设置recyclerView
        //创建网格布局对象，每一行显示3个
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(SkillActivity.this, 3);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is set before the data arrives; until setData is called getItemCount returns
        // 0, so the grid starts empty.
        myAdapter = new MyAdapter();
        recyclerView.setAdapter(myAdapter);
        //保存按钮点击
        submit.setOnClickListener(this);
        //返回按钮的点击事件
        mReturn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        //请求的数据处理
        getWorkerSkill();
    }

    //点击事件的监听回传
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回按钮的点击事件
            case R.id.iv_skill_return:
                //退回到个人界面
                Intent returnIntent = new Intent(SkillActivity.this, PersonalContentActivity.class);
                startActivity(returnIntent);
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                finish();//销毁这个界面
                break;
            case R.id.bt_person_submit:
                //处理数据并向服务器提交 list存ID，nameList处理技能的文字
                list = new ArrayList<>();
                // Every item is examined through the status its box keeps, including items
                // scrolled out of view.
                List<String> nameList = new ArrayList<>();
                //遍历所有的子项
                for (int i = 0; i < myAdapter.getItemCount(); i++) {
                    //判断是否选择
                    if (data.get(i).getStatus().equals("1")) {
                        //获取选中的技能
                        checkName = data.get(i).getName();
                        //文字集合收集名称
                        nameList.add(checkName);
                        //map中有数据时，取出所选技能对应的ID
                        Iterator<String> iterator = map.keySet().iterator();
                        // The iterator only tests that the map has any entry; the id is then
                        // looked up by name, so each checked item adds the category_id stored for
                        // its name.
                        if (iterator.hasNext()) {
                            iterator.next();
                            list.add(map.get(checkName));
                        }
                    }
                }
                //将存的整个list集合拼接成字符串
                category_id = list.toString().substring(1, list.toString().length() - 1);
                //判断选中是否有电的选项，如果有电的存在
                ifElectric = 0;
                for (int i = 0; i < nameList.size(); i++) {
                    if (nameList.get(i).equals("电")) {
                        ifElectric=1;
                    }
                }
                // postModifySkill reads category_id and ifElectric from the fields, so both must
                // be set before this call.
                postModifySkill();
                break;
        }
    }

    //postModifySkill接口方法
    private void postModifySkill() {
        // worker_id falls back to 0 when none is saved.
        HttpUtil.getInterface().addcategory(SharePreUtils.getValue(SkillActivity.this,"worker_id",0),category_id).enqueue(new Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                try {
                    // A missing body or code throws and ends in the generic error toast; any code
                    // but "200" shows the server's message.
                    User user = response.body();
                    String code = user.getCode();
                    String message = user.getMessage();
                    if (code.equals("200")) {
                        Toast.makeText(SkillActivity.this, "技能已经修改成功！", Toast.LENGTH_SHORT).show();
                        if (ifElectric==1){
                            //跳转到实名认证界面
                            WorkerFixApp.ACTIVITYJUMP=2;
                            Intent intent = new Intent(SkillActivity.this, RegisterConfirmActivity.class);
                            startActivity(intent);
                            finish();//结束本活动
                        } else{
                            //完成修改跳转到个人信息界面
                            Intent intent = new Intent(SkillActivity.this, PersonalContentActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                            finish();//结束本活动
                        }
                    } else {
                        Toast.makeText(SkillActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(SkillActivity.this, "技能界面请求错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                Toast.makeText(SkillActivity.this, "服务器错误，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //请求接口获取数据
    public void getWorkerSkill() {
        HttpUtil.getInterface().getcategory(SharePreUtils.getValue(this,"worker_id",0)).enqueue(new Callback<Getcategory>() {
            @Override
            public void onResponse(@NonNull Call<Getcategory> call, @NonNull Response<Getcategory> response) {
                try {
                    // Kept in a field because getSkill reads it from there.
                    getcategory = response.body();
                    String message = getcategory.getMessage();
                    String code = getcategory.getCode();
                    if (code.equals("200")) {
                        getSkill();
                    } else if (code.equals("0")) {
                        Toast.makeText(SkillActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(SkillActivity.this, "请求数据失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Getcategory> call, @NonNull Throwable t) {
                Toast.makeText(SkillActivity.this, "网络异常，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 保存技能名称与ID的对应关系，并把技能数据交给适配器
     */
    private void getSkill() {
        // The adapter receives this same list object, so status changes made by the checkboxes are
        // what the submit loop reads.
        data = getcategory.getData();
        map = new HashMap<>();
        for (int i = 0; i < data.size(); i++) {
            String name = data.get(i).getName();
            String category = data.get(i).getCategory_id();
            // If two items share a name, the later id overwrites the earlier, so both checked
            // entries submit that id.
            map.put(name, category);
        }
        myAdapter.setData(data);
    }

    /**
     * 1.recycler的适配器
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> implements View.OnClickListener {
        //定义一个存储的数据
        private List<Getcategory.DataBean> data;

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_skill_item, null);
            MyAdapter.ViewHolder holder = new MyAdapter.ViewHolder(view);
            view.setOnClickListener(this);
            return holder;
        }

        @Override
        public void onBindViewHolder(MyAdapter.ViewHolder holder, int position) {
            //绑定item文本框的内容
            holder.mCheck.setText(data.get(position).getName());
            // A status of "1" starts the box checked. The box writes its changes back to its item,
            // so a recycled view shows and submits the item it is bound to.
            final Getcategory.DataBean item = data.get(position);
            // The listener is removed before setChecked because a recycled holder still carries
            // the listener of its previous item; otherwise setting the new state would overwrite
            // that item's status.
            holder.mCheck.setOnCheckedChangeListener(null);
            holder.mCheck.setChecked(item.getStatus().equals("1"));
            holder.mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Keeps the item's status in step with the box, which is what the submit loop
                    // checks.
                    item.setStatus(isChecked ? "1" : "0");
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 while data is still null, before the first setData.
            return data == null ? 0 : data.size();
        }

        @Override
        public void onClick(View v) {

        }

        //获取数据源的方法
        public void setData(List<Getcategory.DataBean> data) {
            this.data = data;
            // Rebinds every visible item, so the boxes show the statuses just received.
            notifyDataSetChanged();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final CheckBox mCheck;

            public ViewHolder(View itemView) {
                super(itemView);
                //绑定滑动界面条目的控件id
                mCheck = (CheckBox) itemView.findViewById(R.id.cb_skill_check);
            }
        }
    }
}
