/*
 * Two-level price screen: a left list shows the entries under the Intent's id, and tapping one
 * loads that entry's own entries into a second, detailed list. Both lists come from the same
 * pricesecond request, first with the Intent id in getpricelist, then with the tapped entry's
 * price_id in openRightItem. Each reply is kept in its own pair of fields (pricedata/datas for the
 * left list, pricedata1/datas1 for the right) and pushed into its adapter. MyAdapter shows names
 * only, and MyDetaildeAdapter shows name, price and is_zigou. initData creates both adapters and
 * wires the left list's item click to openRightItem, so replies rely on those adapters existing.
 */
package com.melradex.workerfix.my.activity.pricelist;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class TwoLevelPricelActivity extends BaseActivity implements View.OnClickListener {


    private ImageView mReturn;
    private TextView mTitle;
    private RecyclerView mLayout;
    private Pricedata pricedata;
    /**
     * Reply for the tapped entry, kept apart from pricedata so a detail load never overwrites the
     * left list's data.
     */
    private Pricedata pricedata1;
    private List<Pricedata.DataBean> datas;
    private List<Pricedata.DataBean> datas1;
    private MyAdapter myAdapter;
    private MyDetaildeAdapter myDetaildeAdapter;
    private int id;
    /**
     * Id of the most recently tapped entry; openRightItem reads it as its request argument and
     * compares it against the id each reply was requested with.
     */
    private int priceId;
    private String name;
    /**
     * The detailed list, filled only after an entry on the left is tapped.
     */
    private RecyclerView mDetailed;

    @Override
    protected int setLayout() {
        return R.layout.activity_two_level_pricel;
    }

    @Override
    protected void initView() {

        mReturn = (ImageView) findViewById(R.id.iv_two_level_pricel_return);
        mTitle = (TextView) findViewById(R.id.tv_two_level_pricel_title);
        mLayout = (RecyclerView) findViewById(R.id.rv_two_level_pricel_view);
        mDetailed = (RecyclerView) findViewById(R.id.rv_two_level_pricel_detailed);
        mLayout.addItemDecoration(new RecycleViewDivider(this,LinearLayoutManager.VERTICAL,5,getResources().getColor(R.color.color_item_view)));
        mDetailed.addItemDecoration(new RecycleViewDivider(this,LinearLayoutManager.VERTICAL,5,getResources().getColor(R.color.color_background_view)));

        Intent intent = getIntent();
        if (intent!=null){
            name = intent.getStringExtra("name");
            // The id extra must be a decimal string, e.g. "12" gives 12; a missing or non-numeric
            // value makes Integer.valueOf throw.
            id = Integer.valueOf(intent.getStringExtra("id"));
        }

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
        myAdapter = new MyAdapter(datas);
        mLayout.setAdapter(myAdapter);

        RecyclerView.LayoutManager layoutManager1=new LinearLayoutManager(this);
        mDetailed.setLayoutManager(layoutManager1);
        // datas1 is null until a detail reply is handled, so the detailed list starts with zero
        // rows.
        myDetaildeAdapter = new MyDetaildeAdapter(datas1);
        mDetailed.setAdapter(myDetaildeAdapter);

        mTitle.setText(name);
        // The left adapter reports only a position; the callback looks the entry up in datas,
        // which setPriceList keeps as the same list the adapter shows.
        myAdapter.setOnItemClickListener(new MyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Stored in the field before openRightItem runs, because openRightItem takes no
                // argument and reads priceId itself.
                priceId = Integer.valueOf(datas.get(position).getPrice_id());
                openRightItem();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            //返回
            case R.id.iv_two_level_pricel_return:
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
                    // A null body or code throws here and falls into the catch, which shows the
                    // generic failure toast.
                    pricedata = response.body();
                    String code = pricedata.getCode();
                    String message = pricedata.getMessage();

                    // Only the exact string "200" counts as success; any other code shows the
                    // server's message and leaves the left list unchanged.
                    if(code.equals("200")){
                        setPriceList();
                    }else {
                        Toast.makeText(TwoLevelPricelActivity.this,message,Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Toast.makeText(TwoLevelPricelActivity.this,"获取数据失败，请稍后再试！",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Pricedata> call, @NonNull Throwable t) {
                // Transport failure, e.g. no network, as opposed to a non-200 code from the
                // server.
                Toast.makeText(TwoLevelPricelActivity.this,"服务器错误，请稍后再试！",Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setPriceList() {
        // Field and adapter share this list, which the item-click callback relies on when it
        // indexes datas by position.
        datas = pricedata.getData();
        myAdapter.setData(datas);
    }

    /**
     * Left-list adapter that binds only each entry's name. Its onClick passes the tapped row's
     * position, taken from the view tag, to the listener that initData sets.
     */
    public static class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> implements View.OnClickListener{
        private List<Pricedata.DataBean> data;
        public MyAdapter(List<Pricedata.DataBean> data){
            this.data = data;
        }
        public void setData(List<Pricedata.DataBean> data) {
            this.data = data;
            notifyDataSetChanged();
        }
        @Override
        public void onClick(View view) {
            // The tag read here is the position written in onBindViewHolder, so it stays correct
            // after rows are recycled.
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
        class ViewHolder extends RecyclerView.ViewHolder{

            private final TextView mName;
            private final RelativeLayout mLayout;

            public ViewHolder(View itemView) {
                super(itemView);
                mName = (TextView) itemView.findViewById(R.id.tv_pricel_list_name);
                mLayout = (RelativeLayout) itemView.findViewById(R.id.rl_item_price_layout);
            }
        }
        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //加载布局
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pricel_list,parent,false);
            //创建viewholder，绑定布局
            ViewHolder viewHolder=new ViewHolder(view);
            //条目点击交给本适配器处理
            view.setOnClickListener(this);
            return viewHolder;
        }
        @Override
        public void onBindViewHolder(MyAdapter.ViewHolder holder, int position) {

            holder.mName.setText(data.get(position).getName());
            //给itemView绑定
            holder.itemView.setTag(position);

        }
        @Override
        public int getItemCount() {
            // Zero rows while the list is still null.
            return data == null ? 0 : data.size();
        }
        //接口供外部调用
        private OnItemClickListener mOnItemClickListener = null;

    }

    /*
     *右边点击出现数据Adapter
     */
    public static class MyDetaildeAdapter extends RecyclerView.Adapter<MyDetaildeAdapter.ViewHolder> implements View.OnClickListener {
        /**
         * Rows use the item_specific_pice layout and show name, price and is_zigou for each
         * element of the detail reply.
         */
        private List<Pricedata.DataBean> data;
        public MyDetaildeAdapter(List<Pricedata.DataBean> datas1){
            data = datas1;
        }

        public void setData(List<Pricedata.DataBean> data) {
            this.data = data;
            // Full refresh, because each tap replaces the whole list.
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
        public MyDetaildeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //加载布局
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_specific_pice,parent,false);
            //创建viewholder，绑定布局
            ViewHolder viewHolder=new ViewHolder(view);
            //条目点击交给本适配器处理
            view.setOnClickListener(this);
            return viewHolder;
        }
        @Override
        public void onBindViewHolder(MyDetaildeAdapter.ViewHolder holder, int position) {

            holder.mName.setText(data.get(position).getName());
            holder.mPrice.setText(data.get(position).getPrice());
            holder.mContent.setText(data.get(position).getIs_zigou());
            //给itemView绑定
            holder.itemView.setTag(position);

        }
        @Override
        public int getItemCount() {
            // Zero rows until the first detail reply arrives.
            return data == null ? 0 : data.size();
        }
        //接口供外部调用
        private OnItemClickListener mOnItemClickListener = null;

        @Override
        public void onClick(View view) {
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
    /**
     * Every tap sends a new request, and earlier ones are not cancelled. With quick taps, a reply
     * for an entry other than the last one tapped is dropped, so the right list shows that entry.
     */
    private void openRightItem() {
        // Captures the id this request was made for. Example: taps on ids 7 then 9 send two
        // requests; when the reply for 7 arrives, tapped is 7 but priceId is already 9, so that
        // reply is ignored.
        final int tapped = priceId;
        HttpUtil.getInterface().pricesecond(priceId).enqueue(new Callback<Pricedata>() {
            @Override
            public void onResponse(@NonNull Call<Pricedata> call, @NonNull Response<Pricedata> response) {
                // A stale reply returns before touching pricedata1, so it cannot change the
                // detailed list. A stale request that fails still reaches onFailure and shows its
                // toast.
                if (tapped != priceId) {
                    return;
                }
                try{
                    pricedata1 = response.body();
                    String code = pricedata1.getCode();
                    String message = pricedata1.getMessage();

                    if(code.equals("200")){
                        // Only a "200" reply for the latest tap replaces the detailed list; any
                        // other code shows the server's message and keeps the previous rows.
                        getDetailed();

                    }else {
                        Toast.makeText(TwoLevelPricelActivity.this,message,Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Toast.makeText(TwoLevelPricelActivity.this,"获取数据失败，请稍后再试！",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Pricedata> call, @NonNull Throwable t) {
                Toast.makeText(TwoLevelPricelActivity.this,"服务器错误，请稍后再试！",Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getDetailed() {
        // Only the detailed list is replaced; datas and the left list stay as they were, so the
        // user can tap another entry.
        datas1 = pricedata1.getData();
        myDetaildeAdapter.setData(datas1);
    }
}
