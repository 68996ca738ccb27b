/*
 * Builds an empty list, then asks getworkerdepositdata for the withdrawals of the worker id stored
 * under worker_id (0 when none is stored). A reply with code "200" passes its list to MyAdapter,
 * which redraws. Any other code shows the server's message, and an exception while reading the
 * reply shows a fixed failure toast. A network failure shows a different fixed toast.
 */
package com.melradex.workerfix.view.actvity.incomeActivity;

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
import com.melradex.workerfix.user.WithdrawalsLit;
import com.melradex.workerfix.utils.SharePreUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the stored worker's withdrawals (amount, time, state) from getworkerdepositdata.
 */
public class DetailedActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mReturn;
    private RecyclerView mList;
    private MyAdapter myAdapter;

    @Override
    protected int setLayout() {
        return R.layout.activity_detailed;
    }

    @Override
    protected void initView() {
        mReturn = (ImageView) findViewById(R.id.iv_detailed_return);
        mList = (RecyclerView) findViewById(R.id.rv_detailed_list);
    }

    @Override
    protected void initListener() {
        mReturn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mList.setLayoutManager(new LinearLayoutManager(this));
        myAdapter = new MyAdapter();
        // The adapter is set before the call starts, so the list exists with zero rows until the
        // reply arrives.
        mList.setAdapter(myAdapter);
        HttpUtil.getInterface().getworkerdepositdata(SharePreUtils.getValue(this, "worker_id", 0)).enqueue(new Callback<WithdrawalsLit>() {
            @Override
            public void onResponse(@NonNull Call<WithdrawalsLit> call, @NonNull Response<WithdrawalsLit> response) {
                // Retrofit's response.body() is null for non-2xx replies, and the code may be null
                // too; either throws a NullPointerException that lands in the catch and its fixed
                // toast.
                try {
                    WithdrawalsLit withdrawalsLit = response.body();
                    if (withdrawalsLit.getCode().equals("200")) {
                        // getData may be null; getItemCount then reports 0 instead of failing.
                        myAdapter.setData(withdrawalsLit.getData());
                    } else {
                        Toast.makeText(DetailedActivity.this, withdrawalsLit.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(DetailedActivity.this, "数据获取失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<WithdrawalsLit> call, @NonNull Throwable t) {
                // onFailure covers transport errors such as no connection or a timeout; HTTP error
                // replies go to onResponse instead.
                Toast.makeText(DetailedActivity.this, "服务器异常，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_detailed_return:
                finish();
                break;
        }
    }

    /**
     * Static, so it holds no reference to the activity; each row binds price, time and status
     * straight from its bean.
     */
    static class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        private List<WithdrawalsLit.DataBean> data;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detailed, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // RecyclerView only binds positions below getItemCount, so data is non-null here.
            WithdrawalsLit.DataBean bean = data.get(position);
            holder.mPrice.setText(bean.getPrice());
            holder.mTime.setText(bean.getCtime());
            holder.mStatus.setText(bean.getStatus());
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }

        /**
         * Keeps the caller's list reference without copying and redraws every row.
         */
        public void setData(List<WithdrawalsLit.DataBean> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        /**
         * Looks up each row's three text views once, when the holder is created, so binding does
         * not search the view tree again.
         */
        static class ViewHolder extends RecyclerView.ViewHolder {

            private final TextView mPrice;
            private final TextView mTime;
            private final TextView mStatus;

            public ViewHolder(View itemView) {
                super(itemView);
                mPrice = (TextView) itemView.findViewById(R.id.tv_item_detailed_price);
                mTime = (TextView) itemView.findViewById(R.id.tv_item_detailed_time);
                mStatus = (TextView) itemView.findViewById(R.id.tv_item_detailed_status);
            }
        }
    }
}
