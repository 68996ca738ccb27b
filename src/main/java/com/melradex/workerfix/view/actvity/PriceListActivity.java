/*
 * Shows the top-level price categories in a list and opens the second-level screen for a tapped
 * one. initView adds a divider and sends the request, and initData attaches an adapter built from
 * datas, which is still empty at that point. When a "200" reply arrives, setPriceList stores the
 * list and hands it to that adapter. setPriceList relies on initData having already created
 * myAdapter.
 */
package com.melradex.workerfix.view.actvity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melradex.workerfix.R;
import com.melradex.workerfix.base.BaseActivity;
import com.melradex.workerfix.base.HttpUtil;
import com.melradex.workerfix.my.activity.pricelist.TwoLevelPricelActivity;
import com.melradex.workerfix.user.Pricedata;
import com.melradex.workerfix.utils.RecycleViewDivider;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PriceListActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mReturn;
    private RecyclerView mListView;
    private MyAdapter myAdapter;
    private Pricedata pricedata;
    /**
     * The same list the adapter shows, so adapter positions index into it directly.
     */
    private List<Pricedata.DataBean> datas;

    @Override
    protected int setLayout() {
        return R.layout.activity_price_list;
    }

    @Override
    protected void initListener() {
        mReturn.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        mReturn = (ImageView) findViewById(R.id.iv_pricelist_return);
        mListView = (RecyclerView) findViewById(R.id.lv_price_list_view);
        // Draws a 5-unit divider between vertical rows in the background color.
        mListView.addItemDecoration(new RecycleViewDivider(PriceListActivity.this, LinearLayoutManager.VERTICAL, 5, getResources().getColor(R.color.color_background_view)));
        getpricelist();
    }

    @Override
    protected void initData() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(layoutManager);//设置recyclerView的布局方式
        mListView.setHasFixedSize(true);
        // datas is still null here, and getItemCount treats null as 0, so the list starts empty.
        myAdapter = new MyAdapter(datas);
        mListView.setAdapter(myAdapter);
        myAdapter.setOnItemClickListener(new MyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads the category's id and name by the clicked position and passes them as "id"
                // and "name" extras.
                String id = datas.get(position).getPrice_id();
                String name = datas.get(position).getName();
                Intent intent = new Intent(PriceListActivity.this, TwoLevelPricelActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("name", name);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_pricelist_return:
                finish();
                break;
        }
    }

    private void getpricelist() {
        HttpUtil.getInterface().pricedata().enqueue(new Callback<Pricedata>() {
            @Override
            public void onResponse(@NonNull Call<Pricedata> call, @NonNull Response<Pricedata> response) {
                // Catches a null body or a null code as well, and shows a generic toast for
                // either.
                try {
                    pricedata = response.body();
                    String code = pricedata.getCode();
                    String message = pricedata.getMessage();
                    if (code.equals("200")) {
                        setPriceList();
                    } else {
                        Toast.makeText(PriceListActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(PriceListActivity.this, "请求取数错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Pricedata> call, @NonNull Throwable t) {
                Toast.makeText(PriceListActivity.this, "服务器错误，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setPriceList() {
        datas = pricedata.getData();
        myAdapter.setData(datas);
    }

    /**
     * One adapter-wide click listener serves every row. Each row's position is stored in its view
     * tag at bind time and read back on click.
     */
    static class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> implements View.OnClickListener {
        private List<Pricedata.DataBean> data;
        private OnItemClickListener mOnItemClickListener = null;

        //define interface
        interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        MyAdapter(List<Pricedata.DataBean> data) {
            this.data = data;
        }

        public void setData(List<Pricedata.DataBean> data) {
            this.data = data;
            // Refreshes every row, because the whole list is replaced.
            notifyDataSetChanged();
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // The tag holds the position from the row's most recent bind.
                mOnItemClickListener.onItemClick(v, (Integer) v.getTag());
            }
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            mOnItemClickListener = listener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_pricel_list, null);
            ViewHolder holder = new ViewHolder(v);
            v.setOnClickListener(this);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.mName.setText(data.get(position).getName());
            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list, which covers the time before data arrives.
            return data == null ? 0 : data.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView mName;

            public ViewHolder(View itemView) {
                super(itemView);
                mName = (TextView) itemView.findViewById(R.id.tv_pricel_list_name);
            }
        }
    }
}
