/*
 * Shows the signed-in worker's orders requested with status 2 in a pull-to-refresh list, one page
 * per request. initView sets up the RecyclerView with an adapter that has no data yet. initData
 * binds refresh and load-more to getOrderList and makes the first request. A reply with code "200"
 * passes through setItem, which gives the same list to both the fragment and the adapter. A tap
 * picks one of three activities from the row's status text and passes it the order id and type.
 */
package com.melradex.workerfix.view.fragment;

import android.content.Intent;
import android.os.Handler;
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

import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.melradex.workerfix.R;
import com.melradex.workerfix.base.BaseFragment;
import com.melradex.workerfix.base.HttpUtil;
import com.melradex.workerfix.user.WorkerorderList;
import com.melradex.workerfix.utils.RecycleViewDivider;
import com.melradex.workerfix.utils.SharePreUtils;
import com.melradex.workerfix.view.actvity.orederState.EvaluateOrderActivity;
import com.melradex.workerfix.view.actvity.orederState.OrderNoCommentActivity;
import com.melradex.workerfix.view.actvity.orederState.OrderRefusePaymetActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderCompleteFragment extends BaseFragment {

    private RecyclerView mOrderList;
    private RecyclerView.LayoutManager mLayoutManager;
    private MyAdapter myAdapter;
    private List<WorkerorderList.DataBean> datas;
    private PullToRefreshLayout mLayout;
    private WorkerorderList workerorderList;
    /**
     * Offset of the page to request: refresh sets it to 0 and load-more adds one. It is not rolled
     * back when a request fails.
     */
    private int loadInt = 0;

    @Override
    public void initView() {
        mLayout = (PullToRefreshLayout) contentView.findViewById(R.id.ptrl_order_complete_layout);
        mOrderList = (RecyclerView) contentView.findViewById(R.id.rv_order_complete_view);
        mOrderList.addItemDecoration(new RecycleViewDivider(getActivity(), LinearLayoutManager.VERTICAL, 5, getResources().getColor(R.color.color_background_view)));
        mLayoutManager = new LinearLayoutManager(getActivity());
        mOrderList.setLayoutManager(mLayoutManager);
        // datas is null until the first successful reply, and the adapter counts a null list as
        // zero rows.
        myAdapter = new MyAdapter(datas);
        mOrderList.setAdapter(myAdapter);
    }

    @Override
    public void initData() {
        // This relies on mLayout and myAdapter from initView, so initView must have run before
        // initData.
        mLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // The gesture waits 800 ms on a Handler tied to the current looper. finishRefresh
                // is called right after the call is queued, not when the reply lands.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The offset goes back to 0 (the first page) for refresh and up one for
                        // load-more. The reply replaces the list instead of appending to it.
                        loadInt = 0;
                        getOrderList();
                        mLayout.finishRefresh();
                    }
                }, 800);
            }

            @Override
            public void loadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadInt++;
                        getOrderList();
                        mLayout.finishLoadMore();
                    }
                }, 800);
            }
        });

        // Positions come from the row tag and index datas, which is the same list the adapter
        // draws from after setItem.
        myAdapter.setOnItemClickListener(new MyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String status = datas.get(position).getStatus_data();
                // Each of the three known status texts opens a different screen with the same
                // extras, "orderid" and "type". Any other status falls through every case and
                // nothing happens.
                switch (status) {
                    case "未评价":
                        String order = datas.get(position).getOrder_id();
                        String type = datas.get(position).getOrder_type();
                        Intent intent = new Intent(getActivity(), OrderNoCommentActivity.class);
                        intent.putExtra("orderid", order);
                        intent.putExtra("type", type);
                        startActivity(intent);
                        break;
                    case "已完成":
                        order = datas.get(position).getOrder_id();
                        type = datas.get(position).getOrder_type();
                        intent = new Intent(getActivity(), EvaluateOrderActivity.class);
                        intent.putExtra("orderid", order);
                        intent.putExtra("type", type);
                        startActivity(intent);
                        break;
                    case "拒支付":
                        order = datas.get(position).getOrder_id();
                        type = datas.get(position).getOrder_type();
                        intent = new Intent(getActivity(), OrderRefusePaymetActivity.class);
                        intent.putExtra("orderid", order);
                        intent.putExtra("type", type);
                        startActivity(intent);
                        break;

                }
            }
        });

        // Initial load at offset 0.
        getOrderList();

    }

    /**
     * Requests the worker id from shared preferences (default 0) with status 2 and the current
     * offset. The call runs asynchronously and its callback may arrive after the fragment is
     * detached.
     */
    private void getOrderList() {
        Map<String, Integer> map = new HashMap<>();
        map.put("worker_id", SharePreUtils.getValue(getActivity(), "worker_id", 0));
        map.put("status", 2);
        map.put("offset", loadInt);
        HttpUtil.getInterface().workerorder(map).enqueue(new Callback<WorkerorderList>() {
            @Override
            public void onResponse(@NonNull Call<WorkerorderList> call, @NonNull Response<WorkerorderList> response) {
                // With no activity there is nothing to show a toast in or update, so the reply is
                // ignored.
                if (getActivity() == null) {
                    return;
                }
                // For a non-2xx response Retrofit gives a null body. Reading the code from it then
                // throws, and the catch shows the generic error toast.
                try {
                    workerorderList = response.body();
                    String code = workerorderList.getCode();
                    String message = workerorderList.getMessage();
                    // Only "200" refreshes the list. Every other code, including "1" and "0", just
                    // shows the server's message.
                    if (code.equals("200")) {
                        setItem();
                    } else if (code.equals("1")) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    } else if (code.equals("0")) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "数据获取错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<WorkerorderList> call, @NonNull Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "获取网络失败，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The reply replaces the current rows. For example, load-more at offset 1 shows only that
     * page, not pages 0 and 1 together.
     */
    private void setItem() {
        datas = workerorderList.getData();
        myAdapter.setData(datas);
    }

    @Override
    public void initListener() {

    }

    @Override
    public int getContentView() {
        return R.layout.fragment_order_complete;
    }

    /**
     * Registers itself as the click listener on each created row view and forwards the row's
     * tagged position to the listener set through setOnItemClickListener.
     */
    static class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> implements View.OnClickListener {

        private List<WorkerorderList.DataBean> mData;
        private OnItemClickListener mOnItemClickListener = null;

        MyAdapter(List<WorkerorderList.DataBean> data) {
            mData = data;
        }

        public void setData(List<WorkerorderList.DataBean> data) {
            mData = data;
            // The whole list is redrawn because the new page may differ entirely from the old one.
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating against the parent without attaching gives the row RecyclerView layout
            // params; the RecyclerView attaches it later.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_content, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            view.setOnClickListener(this);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.mTime.setText(mData.get(position).getC_time());
            holder.mState.setText(mData.get(position).getStatus_data());
            holder.mType.setText(mData.get(position).getType());
            holder.mFault.setText(mData.get(position).getContent());
            holder.mAddress.setText(mData.get(position).getAddress());
            // The tag is refreshed on every bind, so a reused view reports the position it now
            // shows.
            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public void onClick(View v) {
            // Taps are dropped until a listener has been set.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, (int) v.getTag());
            }
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }

        public interface OnItemClickListener {
            void onItemClick(View v, int position);
        }

        static class ViewHolder extends RecyclerView.ViewHolder {

            private final TextView mState;
            private final TextView mAddress;
            private final TextView mTime;
            private final TextView mType;
            private final TextView mFault;
            private final ImageView mUrgent;
            private final RelativeLayout mItem;

            ViewHolder(View itemView) {
                super(itemView);
                mItem = (RelativeLayout) itemView.findViewById(R.id.rl_orider_item);
                mState = (TextView) itemView.findViewById(R.id.tv_order_state);
                mAddress = (TextView) itemView.findViewById(R.id.tv_order_address);
                mTime = (TextView) itemView.findViewById(R.id.tv_order_time);
                mType = (TextView) itemView.findViewById(R.id.tv_order_type);
                mFault = (TextView) itemView.findViewById(R.id.tv_order_fault);
                mUrgent = (ImageView) itemView.findViewById(R.id.iv_order_urgent);
                // This list never shows the urgent icon.
                mUrgent.setVisibility(View.GONE);
            }

        }

    }
}
