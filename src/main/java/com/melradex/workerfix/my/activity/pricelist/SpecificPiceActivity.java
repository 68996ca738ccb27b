/*
 * Shows one price category as a list. It reads a name and a numeric id from the launching Intent,
 * asks the server for the entries under that id through HttpUtil's pricesecond call, and hands the
 * returned list to the nested adapter, which shows each entry's name, price and is_zigou text.
 * initView starts the request, and initData creates the adapter with the list held so far and sets
 * the title. setPriceList needs that adapter to exist when the reply comes. The pricedata and
 * datas fields carry the reply from the callback into setPriceList.
 */
package com.melradex.workerfix.my.activity.pricelist;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melradex.workerfix.R;
import com.melradex.workerfix.base.BaseActivity;
import com.melradex.workerfix.base.HttpUtil;
import com.melradex.workerfix.user.Pricedata;
import com.melradex.workerfix.utils.RecycleViewDivider;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SpecificPiceActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mReturn;
    private TextView mTitle;
    private RecyclerView mLayout;
    /**
     * Last reply body, kept in a field so setPriceList can read its data list.
     */
    private Pricedata pricedata;
    private List<Pricedata.DataBean> datas;
    private MyAdapter myAdapter;
    private int id;
    private String name;

    @Override
    protected int setLayout() {
        return R.layout.activity_specific_pice;
    }

    @Override
    protected void initView() {

        mReturn = (ImageView) findViewById(R.id.iv_specific_price_return);
        mTitle = (TextView) findViewById(R.id.tv_specific_price_title);
        mLayout = (RecyclerView) findViewById(R.id.rv_specific_price_view);
        mLayout.addItemDecoration(new RecycleViewDivider(this,LinearLayoutManager.VERTICAL,5,getResources().getColor(R.color.color_background_view)));
        Intent intent = getIntent();
        if (intent!=null){
            name = intent.getStringExtra("name");
            // The id extra must be a decimal string, e.g. "12" gives 12; if it is missing or not a
            // number, Integer.valueOf throws.
            id = Integer.valueOf(intent.getStringExtra("id"));
        }

        // The request is only queued here; the list is filled later, when the callback receives
        // the reply.
        getpricelist();
    }

    @Override
    protected void initListener() {
        mReturn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(this);
        mLayout.setLayoutManager(layoutManager);
        // datas stays null until a reply has been handled, and getItemCount treats null as zero
        // rows, so the list starts empty until setData supplies data.
        myAdapter = new MyAdapter(datas);
        mLayout.setAdapter(myAdapter);
        mTitle.setText(name);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            //返回
            case R.id.iv_specific_price_return:
                finish();
                break;
        }
    }
    /*
     *价目表列表
     */
    private void getpricelist() {
        HttpUtil.getInterface().pricesecond(id).enqueue(new Callback<Pricedata>() {
            @Override
            public void onResponse(@NonNull Call<Pricedata> call, @NonNull Response<Pricedata> response) {
                try{
                    // A null body or a null code throws inside this try and lands in the catch,
                    // which shows the generic failure toast; any exception from setPriceList ends
                    // up there too.
                    pricedata = response.body();
                    String code = pricedata.getCode();
                    String message = pricedata.getMessage();

                    // The code is compared as a string, so only the exact text "200" counts as
                    // success; for any other code the server's own message is shown instead.
                    if(code.equals("200")){
                        setPriceList();
                    }else {
                        Toast.makeText(SpecificPiceActivity.this,message,Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Toast.makeText(SpecificPiceActivity.this,"获取数据失败，请稍后再试！",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Pricedata> call, @NonNull Throwable t) {
                // Runs when no usable reply came back at all, e.g. no network, rather than when
                // the server answered with a non-200 code.
                Toast.makeText(SpecificPiceActivity.this,"服务器错误，请稍后再试！",Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setPriceList() {
        // The field and the adapter end up holding the same list reference, so both see the same
        // entries.
        datas = pricedata.getData();
        Log.e("3333333333",datas.toString());
        myAdapter.setData(datas);
    }

    /**
     * Binds row i to element i of the list it holds, and routes a tap on any row through onClick
     * to an optional OnItemClickListener together with that row's position.
     */
    public static class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> implements View.OnClickListener {
        private List<Pricedata.DataBean> data;
        public MyAdapter(List<Pricedata.DataBean> data){
            this.data = data;
        }
        public void setData(List<Pricedata.DataBean> data) {
            this.data = data;
            // Full refresh, because the whole list reference may have been replaced.
            notifyDataSetChanged();
        }
        class ViewHolder extends RecyclerView.ViewHolder{

            private final TextView mName;
            private final TextView mPrice;
            private final TextView mContent;

            public ViewHolder(View itemView) {
                super(itemView);
                mName = (TextView) itemView.findViewById(R.id.tv_specific_pice_name);
                mPrice = (TextView) itemView.findViewById(R.id.tv_specific_pice_price);
                mContent = (TextView) itemView.findViewById(R.id.tv_specific_pice_content);
            }
        }
        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //加载布局
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_specific_pice,parent,false);
            //创建viewholder，绑定布局
            ViewHolder viewHolder=new ViewHolder(view);
            //条目点击交给本适配器处理
            view.setOnClickListener(this);
            return viewHolder;
        }
        @Override
        public void onBindViewHolder(MyAdapter.ViewHolder holder, int position) {

            // Row texts come from the element at this position; the tag set below records the same
            // position so that onClick can report it.
            holder.mName.setText(data.get(position).getName());
            holder.mPrice.setText(data.get(position).getPrice());
            holder.mContent.setText(data.get(position).getIs_zigou());
            //给itemView绑定
            holder.itemView.setTag(position);

        }
        @Override
        public int getItemCount() {
            // Guards against the null list handed in before the reply arrives.
            return data == null ? 0 : data.size();
        }
        //接口供外部调用
        private OnItemClickListener mOnItemClickListener = null;

        @Override
        public void onClick(View view) {
            // The tag holds the position from the last bind, so a recycled row bound at position 3
            // reports 3. With no listener set, a tap does nothing.
            if (mOnItemClickListener != null) {
                //注意这里使用getTag方法获取数据
                mOnItemClickListener.onItemClick(view,(int)view.getTag());
            }
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }
        //接口回调思想
        interface OnItemClickListener{
            void onItemClick(View view, int position);
        }
    }
}
