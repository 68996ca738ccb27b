/*
 * Shows the signed-in worker's orders requested with status 3 in a pull-to-refresh list, one page
 * at a time. initView builds the RecyclerView with an adapter that has no data yet. initData wires
 * refresh and load-more to getOrderList and makes the first request. A successful reply goes
 * through setItem, which puts the same list into both the fragment field datas and the adapter, so
 * a clicked position indexes the list the rows were drawn from. Tapping a row whose status text
 * equals the cancelled-order string opens OrderCancleActivity for that order.
 */
package com.melradex.workerfix.view.fragment;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.melradex.workerfix.view.actvity.orederState.OrderCancleActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderCancleFragment extends BaseFragment {

    private PullToRefreshLayout mLayout;
    private RecyclerView mOrderList;
    private String[] dummyDatas;
    private RecyclerView.LayoutManager layoutManager;
    private MyAdapter myAdapter;
    private static MyAdapter.ViewHolder viewHolder;
    private List<WorkerorderList.DataBean> datas;
    private WorkerorderList workerorderList;
    /**
     * Page offset sent as "offset". Refresh sets it to 0 and each load-more adds one. A failed or
     * empty reply does not lower it, so repeated load-more gestures keep advancing it.
     */
    private int loadInt = 0;

    @Override
    public int getContentView() {
        return R.layout.fragment_order_cancle;
    }

    @Override
    public void initView() {
        mLayout = (PullToRefreshLayout) contentView.findViewById(R.id.ptrl_order_cancle_layout);
        mOrderList = (RecyclerView) contentView.findViewById(R.id.rv_order_cancle_view);
        mOrderList.addItemDecoration(new RecycleViewDivider(getActivity(),LinearLayoutManager.VERTICAL,5, getResources().getColor(R.color.color_background_view)));
        layoutManager = new LinearLayoutManager(getActivity());
        mOrderList.setLayoutManager(layoutManager);
        // datas is still null at this point. getItemCount returns 0 for a null list, so the list
        // stays empty until the first reply arrives.
        myAdapter = new MyAdapter(datas);
        mOrderList.setAdapter(myAdapter);

    }

    @Override
    public void initData() {
        // initData uses mLayout and myAdapter, which are created in initView, so initView must run
        // first.
        mLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // The Handler is bound to the calling thread's looper and waits 800 ms before
                // requesting. finishRefresh runs as soon as the call is queued, so the spinner
                // closes before the reply comes back.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Refresh goes back to the first page (offset 0) and load-more steps the
                        // offset forward by one. Each reply replaces the whole list rather than
                        // appending to it, so only one page is shown at a time.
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

        // The position comes from the tag set in onBindViewHolder and indexes datas. setItem keeps
        // datas and the adapter's list as the same list.
        myAdapter.setOnItemClickListener(new MyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only rows whose status text equals this fixed string open the detail screen; a
                // tap on any other row is ignored.
                if (datas.get(position).getStatus_data().equals("订单已取消")) {
                    Intent intent = new Intent(getActivity(), OrderCancleActivity.class);
                    // The extras use the keys "orderId" and "orderType", while
                    // OrderCompleteFragment sends "orderid" and "type" to its screens.
                    intent.putExtra("orderId", datas.get(position).getOrder_id());
                    intent.putExtra("orderType", datas.get(position).getOrder_type());
                    startActivity(intent);
                }
            }
        });

        // The first load uses offset 0 because loadInt starts at 0.
        getOrderList();

    }

    @Override
    public void initListener() {

    }

    /**
     * Sends worker_id from shared preferences (0 if none is stored), status 3 and the current
     * offset, then queues the call. The callback runs later on Retrofit's callback thread,
     * possibly after the fragment has left its activity.
     */
    private void getOrderList() {
        Map<String, Integer> map = new HashMap<>();
        map.put("worker_id", SharePreUtils.getValue(getActivity(), "worker_id", 0));
        map.put("status", 3);
        map.put("offset", loadInt);
        HttpUtil.getInterface().workerorder(map).enqueue(new Callback<WorkerorderList>() {
            @Override
            public void onResponse(Call<WorkerorderList> call, Response<WorkerorderList> response) {
                // A detached fragment has no activity to show a toast or list, so the reply is
                // dropped.
                if (getActivity() == null) {
                    return;
                }
                // Retrofit returns a null body for a non-2xx response, and a null body or code
                // makes the calls below throw. The catch turns that into a generic error toast.
                try {
                    workerorderList = response.body();
                    String code = workerorderList.getCode();
                    String message = workerorderList.getMessage();
                    // Only code "200" updates the list. Codes "1" and "0" and any other value only
                    // show the server's message.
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
            public void onFailure(Call<WorkerorderList> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "获取网络失败，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Replaces the shown rows with the reply's page rather than appending to it. If the data is
     * null, getItemCount treats it as an empty list.
     */
    private void setItem() {
        datas = workerorderList.getData();
        myAdapter.setData(datas);
    }

    /**
     * Acts as the single click listener for every row view it creates and passes the row's bound
     * position to the one registered OnItemClickListener.
     */
    static class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> implements View.OnClickListener {

        private List<WorkerorderList.DataBean> mData;
        private OnItemClickListener mOnItemClickListener = null;

        MyAdapter(List<WorkerorderList.DataBean> data) {
            mData = data;
        }

        public void setData(List<WorkerorderList.DataBean> data) {
            mData = data;
            // Redraws every row, because the new list can differ from the old one in both size and
            // content.
            notifyDataSetChanged();
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_content, null);
            MyAdapter.ViewHolder viewHolder = new MyAdapter.ViewHolder(view);
            // All rows share this one listener and are told apart only by their tag.
            view.setOnClickListener(this);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(MyAdapter.ViewHolder holder, int position) {
            holder.mTime.setText(mData.get(position).getC_time());
            holder.mState.setText(mData.get(position).getStatus_data());
            holder.mType.setText(mData.get(position).getType());
            holder.mFault.setText(mData.get(position).getContent());
            holder.mAddress.setText(mData.get(position).getAddress());
            // The tag is rewritten on every bind, so a recycled view reports its current row. For
            // example, a view rebound from row 2 to row 7 reports 7.
            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public void onClick(View v) {
            // Clicks that arrive before setOnItemClickListener is called are ignored.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, (int) v.getTag());
            }
        }

        void setOnItemClickListener(OnItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }

        static class ViewHolder extends RecyclerView.ViewHolder {

            private final TextView mStateView;
            private final TextView mState;
            private final TextView mAddressView;
            private final TextView mAddress;
            private final TextView mTime;
            private final TextView mType;
            private final TextView mFault;
            private final ImageView mUrgent;

            ViewHolder(View itemView) {
                super(itemView);
                mStateView = (TextView) itemView.findViewById(R.id.tv_order_stateView);
                mState = (TextView) itemView.findViewById(R.id.tv_order_state);
                mAddressView = (TextView) itemView.findViewById(R.id.tv_order_addressView);
                mAddress = (TextView) itemView.findViewById(R.id.tv_order_address);
                mTime = (TextView) itemView.findViewById(R.id.tv_order_time);
                mType = (TextView) itemView.findViewById(R.id.tv_order_type);
                mFault = (TextView) itemView.findViewById(R.id.tv_order_fault);
                mUrgent = (ImageView) itemView.findViewById(R.id.iv_order_urgent);
                // The urgent icon is hidden for every row in this list.
                mUrgent.setVisibility(View.GONE);
            }

        }

        interface OnItemClickListener {
            void onItemClick(View v, int position);
        }

    }
}
