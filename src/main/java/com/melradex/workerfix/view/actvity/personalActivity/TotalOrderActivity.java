/*
 * Shows a worker's orders in a pull-to-refresh list, filtered by a time range picked in a spinner
 * and fetched from the server one page at a time. Choosing a spinner item, pulling down and
 * pulling up each set the page index loadInt (and for the spinner, timeRange) and then call
 * postOrderList. Its Retrofit callback stores the parsed reply in totalOrder and calls
 * setOrderList, which replaces or extends datas and hands it to MyAdapter. Tapping a row goes from
 * the adapter's shared click listener back to the activity, which opens a detail screen chosen by
 * the order's status text.
 */
package com.melradex.workerfix.view.actvity.personalActivity;

import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.melradex.workerfix.R;
import com.melradex.workerfix.base.BaseActivity;
import com.melradex.workerfix.base.HttpUtil;
import com.melradex.workerfix.user.TotalOrder;
import com.melradex.workerfix.utils.RecycleViewDivider;
import com.melradex.workerfix.utils.SharePreUtils;
import com.melradex.workerfix.view.actvity.orederState.EvaluateOrderActivity;
import com.melradex.workerfix.view.actvity.orederState.OrderCancleActivity;
import com.melradex.workerfix.view.actvity.orederState.OrderNoCommentActivity;
import com.melradex.workerfix.view.actvity.orederState.OrderNoPayentActivity;
import com.melradex.workerfix.view.actvity.orederState.OrderRefusePaymetActivity;
import com.melradex.workerfix.view.actvity.orederState.OrderReplacePaymentActivity;
import com.melradex.workerfix.view.actvity.orederState.OrderSingleContent;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 描述：订单总览
 */

public class TotalOrderActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mLayout;
    private ImageView mReturn;
    private Spinner spinner;
    /**
     * Reply from the most recent successful request; onResponse assigns it just before
     * setOrderList reads it.
     */
    private TotalOrder totalOrder;
    private MyAdapter myAdapter;
    /**
     * The same list object is handed to MyAdapter, so addAll in setOrderList changes the adapter's
     * data too, and setData then redraws it; the row click handler also indexes into it.
     */
    private List<TotalOrder.DataBean> datas;
    /**
     * Range code sent to the server, 1–4 once the spinner has reported a selection, 0 before that.
     */
    private int timeRange;
    private PullToRefreshLayout mRefreshLayout;
    /**
     * Zero-based page index sent with each request; 0 means the first page, and refresh, a new
     * spinner choice and the back icon all reset it.
     */
    private int loadInt = 0;


    @Override
    protected int setLayout() {
        return R.layout.activity_total_order;
    }

    @Override
    protected void initView() {
        mRefreshLayout = findViewById(R.id.ptrl_total_order_layoyt);
        mReturn = findViewById(R.id.iv_total_order_return);
        spinner = findViewById(R.id.sp_total_order_choice);
        mLayout = findViewById(R.id.rv_total_order_view);
        // Draws a 5-unit vertical divider in the background colour between order rows.
        mLayout.addItemDecoration(new RecycleViewDivider(
                this, LinearLayoutManager.VERTICAL, 5, getResources().getColor(R.color.color_background_view)));
        mRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // Both pull handlers wait 1000 ms on the main thread before requesting;
                // finishRefresh runs right after the request is enqueued, not when the reply
                // arrives, so the indicator can stop before new rows appear.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadInt = 0;
                        postOrderList();
                        mRefreshLayout.finishRefresh();
                    }
                }, 1000);
            }

            @Override
            public void loadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Advances to the next page, e.g. after page 0 is shown this requests page
                        // 1, which setOrderList appends rather than replaces.
                        loadInt += 1;
                        postOrderList();
                        mRefreshLayout.finishLoadMore();
                    }
                }, 1000);
            }
        });
    }

    @Override
    protected void initListener() {
        mReturn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mLayout.setLayoutManager(layoutManager);
        myAdapter = new MyAdapter();
        mLayout.setAdapter(myAdapter);
        // The order of these labels fixes the spinner positions that onItemSelected turns into
        // range codes.
        final List<String> list = new ArrayList<>();
        list.add("最近三天");
        list.add("最近一周");
        list.add("最近一个月");
        list.add("全部");
        //创建一个数组适配器
        ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, list);
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        //给下拉列表添加适配器
        spinner.setAdapter(adapter);
        //给下拉列表添加监听器
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps spinner index 0–3 to range code 1–4 (最近三天 → 1, 全部 → 4). Spinner also fires
                // this once for the initial selection at position 0, which triggers the first
                // load. A new range starts at its first page.
                timeRange = position + 1;
                loadInt = 0;
                postOrderList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The position comes from the tag set in onBindViewHolder and indexes datas, which is the
        // adapter's own list, so both refer to the same row.
        myAdapter.setOnItemClickListener(new MyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String status = datas.get(position).getStatus_data();
                String order = datas.get(position).getOrder_id();
                String type = datas.get(position).getOrder_type();
                // Switching on a String throws NullPointerException if the status is null; a
                // status matching no case does nothing.
                switch (status) {
                    case "已完成": {
                        Intent intent = new Intent(TotalOrderActivity.this, EvaluateOrderActivity.class);
                        intent.putExtra("orderid", order);
                        intent.putExtra("type", type);
                        startActivity(intent);
                        break;
                    }
                    case "拒支付": {
                        Intent intent = new Intent(TotalOrderActivity.this, OrderRefusePaymetActivity.class);
                        intent.putExtra("orderid", order);
                        intent.putExtra("type", type);
                        startActivity(intent);
                        break;
                    }
                    // Orders under repair and orders in progress both open OrderSingleContent with
                    // the same extras.
                    case "正在维修": {
                        Intent intent = new Intent(TotalOrderActivity.this, OrderSingleContent.class);
                        intent.putExtra("orderid", order);
                        intent.putExtra("type", type);
                        startActivity(intent);
                        break;
                    }
                    case "未支付": {
                        Intent intent = new Intent(TotalOrderActivity.this, OrderNoPayentActivity.class);
                        intent.putExtra("orderid", order);
                        intent.putExtra("type", type);
                        startActivity(intent);
                        break;
                    }
                    case "正在进行": {
                        Intent intent = new Intent(TotalOrderActivity.this, OrderSingleContent.class);
                        intent.putExtra("orderid", order);
                        intent.putExtra("type", type);
                        startActivity(intent);
                        break;
                    }
                    // Cancelled orders pass their extras under the keys "orderId" and "orderType",
                    // unlike every other case here, which uses "orderid" and "type";
                    // OrderCancleActivity has to read these keys.
                    case "订单已取消": {
                        Intent intent = new Intent(TotalOrderActivity.this, OrderCancleActivity.class);
                        intent.putExtra("orderId", order);
                        intent.putExtra("orderType", type);
                        startActivity(intent);
                        break;
                    }
                    case "未评价": {
                        Intent intent = new Intent(TotalOrderActivity.this, OrderNoCommentActivity.class);
                        intent.putExtra("orderid", order);
                        intent.putExtra("type", type);
                        startActivity(intent);
                        break;
                    }
                    case "工人代支付": {
                        Intent intent = new Intent(TotalOrderActivity.this, OrderReplacePaymentActivity.class);
                        intent.putExtra("orderid", order);
                        intent.putExtra("type", type);
                        startActivity(intent);
                        break;
                    }
                }

            }
        });
    }

    private void postOrderList() {
        // Sends worker_id from preferences (default 0), the time range code timeRange (1–4) and the
        // page index loadInt.
        HttpUtil.getInterface().totalorder(SharePreUtils.getValue(this, "worker_id", 0), timeRange, loadInt).enqueue(new Callback<TotalOrder>() {
            @Override
            public void onResponse(@NonNull Call<TotalOrder> call, @NonNull Response<TotalOrder> response) {
                // If the body is null, as it is for a non-2xx HTTP reply, or if the code is null,
                // the calls below throw; the catch turns that into the generic failure toast and
                // leaves the list as it was.
                try {
                    totalOrder = response.body();
                    String code = totalOrder.getCode();
                    String message = totalOrder.getMessage();
                    // Only the string code "200" counts as success; any other code shows the
                    // server's own message instead of changing the list.
                    if (code.equals("200")) {
                        setOrderList();
                    } else {
                        Toast.makeText(TotalOrderActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(TotalOrderActivity.this, "获取数据失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<TotalOrder> call, @NonNull Throwable t) {
                // Called when the request never gets a usable reply, such as a network error; the
                // list keeps what it showed.
                Toast.makeText(TotalOrderActivity.this, "服务器错误，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setOrderList() {
        // A first page replaces what the adapter showed before; a later page is added below it.
        if (loadInt == 0 || datas == null) {
            datas = totalOrder.getData();
        } else {
            datas.addAll(totalOrder.getData());
        }
        myAdapter.setData(datas);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener, in initListener.
        switch (v.getId()) {
            case R.id.iv_total_order_return:
                loadInt = 0;
                finish();
                break;
        }
    }

    /**
     * One adapter instance is the click listener for every row view and turns the clicked view
     * back into a position through its tag.
     */
    static class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> implements View.OnClickListener {

        private OnItemClickListener mOnItemClickListener = null;
        private List<TotalOrder.DataBean> data;

        public class ViewHolder extends RecyclerView.ViewHolder {
            private final RelativeLayout mItem;
            private final TextView mState;
            private final TextView mAddress;
            private final TextView mTime;
            private final TextView mType;
            private final TextView mFault;
            private final ImageView mUrgent;

            ViewHolder(View itemView) {
                super(itemView);
                mItem = itemView.findViewById(R.id.rl_orider_item);
                mState = itemView.findViewById(R.id.tv_order_state);
                mAddress = itemView.findViewById(R.id.tv_order_address);
                mTime = itemView.findViewById(R.id.tv_order_time);
                mType = itemView.findViewById(R.id.tv_order_type);
                mFault = itemView.findViewById(R.id.tv_order_fault);
                mUrgent = itemView.findViewById(R.id.iv_order_urgent);
                // The urgent icon is hidden when a holder is created, and onBindViewHolder never
                // shows it again, so it stays hidden on every row.
                mUrgent.setVisibility(View.GONE);
            }
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent means the row root's layout_ attributes from the XML
            // are not applied.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_content, null);
            ViewHolder viewHolder = new ViewHolder(view);
            // Setting the listener once per created view covers recycled views too, because the
            // tag they carry is rewritten on each bind.
            view.setOnClickListener(this);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.mTime.setText(data.get(position).getCtime());
            holder.mType.setText(data.get(position).getType());
            holder.mFault.setText(data.get(position).getContent());
            holder.mAddress.setText(data.get(position).getAddress());
            holder.mState.setText(data.get(position).getStatus_data());
            // The tag is refreshed on every bind, so a recycled view reports the row it currently
            // shows rather than the one it was created for.
            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            // Before the first page arrives data is null and the list is shown empty.
            return data == null ? 0 : data.size();
        }

        public void setData(List<TotalOrder.DataBean> data) {
            this.data = data;
            // Redraws the whole list, both when a first page replaces the rows and when a later
            // page is appended.
            notifyDataSetChanged();
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // The tag holds a boxed int set in onBindViewHolder, so the cast and unboxing
                // match it.
                mOnItemClickListener.onItemClick(v, (Integer) v.getTag());
            }
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }

        /**
         * Implemented by the activity to map a tapped row position to an order.
         */
        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }
    }
}
