/*
 * Shows a worker's orders, fetched from the server with status 1, in a pull-to-refresh list, and
 * opens a screen picked by an order's status text when its row is tapped. initView wires the
 * views, sends the first request and sets pull-down and load-more to change the offset and request
 * again after 800 ms. initData builds the adapter and its click handling over the shared datas
 * field. Each successful response replaces both datas and the adapter's list through setItem.
 * setItem calls myAdapter, which initData creates, so a reply only shows once initData has run.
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
import com.melradex.workerfix.view.actvity.orederState.OrderNoPayentActivity;
import com.melradex.workerfix.view.actvity.orederState.OrderRefusePaymetActivity;
import com.melradex.workerfix.view.actvity.orederState.OrderReplacePaymentActivity;
import com.melradex.workerfix.view.actvity.orederState.OrderSingleContent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderNotCompleteFragment extends BaseFragment {

    private RecyclerView mOrderList;
    private MyAdapter myAdapter;
    /**
     * Holds the body of the latest response, which setItem reads.
     */
    private WorkerorderList workerorderList;
    /**
     * The list on screen, shared with the click handler, which indexes it by row position. It
     * stays null until the first successful response, and the adapter then reports zero rows.
     */
    private List<WorkerorderList.DataBean> datas;
    /**
     * Sent to the server as "offset". Load-more adds one and pull-down sets it back to 0 (the first
     * page), so it is a page step rather than a row count.
     */
    private int loadInt=0;
    private PullToRefreshLayout mLayout;

    @Override
    public void initView() {
        mLayout = contentView.findViewById(R.id.ptrl_order_not_complete_layout);
        mOrderList = contentView.findViewById(R.id.rv_order_notComplete_view);
        // Puts a 5-unit divider in the background colour between vertical rows.
        mOrderList .addItemDecoration(new RecycleViewDivider(getActivity(), LinearLayoutManager.VERTICAL, 5, getResources().getColor(R.color.color_background_view)));
        // Asks for the first page, since loadInt starts at 0.
        getOrderList();

        mLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // getOrderList only queues the request, so finishRefresh hides the spinner before
                // the reply arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //下拉刷新
                            loadInt=0;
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
                        // Each load-more moves the offset up by one; after two pulls it is 2.
                        // setItem replaces the list rather than appending to it, so only that page
                        // is then shown.
                        loadInt =loadInt+1;
                        getOrderList();
                        mLayout.finishLoadMore();

                    }
                }, 800);
            }
        });
    }

    @Override
    public void initData() {
        //创建一个线性布局管理器
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        //设置RecyclerView的布局管理
        mOrderList .setLayoutManager(mLayoutManager);
        //如果可以确定每个item的高度是固定的，设置这个选项可以提高性能
        mOrderList.setHasFixedSize(true);
        //创建并设置Adapter
        myAdapter= new MyAdapter(datas);
        mOrderList .setAdapter(myAdapter);
        // The position comes from the row's tag and indexes datas. datas must therefore still be
        // the list the adapter drew that row from.
        myAdapter.setOnItemClickListener(new MyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String status=datas.get(position).getStatus_data();
                String order=datas.get(position).getOrder_id();
                String type=datas.get(position).getOrder_type();
                // Only four status texts open a screen, and each passes the order id and type as
                // "orderid" and "type". Any other status makes a tap do nothing.
                if (status.equals("正在进行")){
                    //维修中
                    Intent intent=new Intent(getActivity(),OrderSingleContent.class);
                    intent.putExtra("orderid",order);
                    intent.putExtra("type",type);
                    startActivity(intent);
                }else if (status.equals("工人代支付")){
                    //工人代支付
                    Intent intent=new Intent(getActivity(),OrderReplacePaymentActivity.class);
                    intent.putExtra("orderid",order);
                    intent.putExtra("type",type);
                    startActivity(intent);
                }else if (status.equals("未支付")){
                    //未支付
                  Intent intent=new Intent(getActivity(),OrderNoPayentActivity.class);
                    intent.putExtra("orderid",order);
                    intent.putExtra("type",type);
                    startActivity(intent);
                }else if (status.equals("拒支付")){
                    //拒支付
                    Intent intent=new Intent(getActivity(),OrderRefusePaymetActivity.class);
                    intent.putExtra("orderid",order);
                    intent.putExtra("type",type);
                    startActivity(intent);
                }

            }
        });

    }

    @Override
    public void initListener() {

    }
    /**
     * Sends the stored worker_id (0 if none is saved), a fixed status of 1 and the current offset,
     * all as integers. The request runs asynchronously, and Retrofit on Android delivers the
     * callback on the main thread.
     */
    private  void getOrderList(){
        Map<String,Integer> map=new HashMap<>();
        map.put("worker_id",SharePreUtils.getValue(getActivity(),"worker_id",0));
        map.put("status",1);
        map.put("offset",loadInt);
        HttpUtil.getInterface().workerorder(map).enqueue(new Callback<WorkerorderList>() {
            @Override
            public void onResponse(@NonNull Call<WorkerorderList> call, @NonNull Response<WorkerorderList> response) {
                // Once the fragment is detached getActivity() is null, and no Toast can be shown,
                // so the reply is dropped.
                if (getActivity() == null) {
                    return;
                }
                // A missing body or code throws a NullPointerException here, and it ends in the
                // generic error toast below. A missing body is what Retrofit gives for a non-2xx
                // reply.
                try {
                    workerorderList=response.body();
                    String code=workerorderList.getCode();
                    String message=workerorderList.getMessage();
                    // Only the "200" code loads data. Every other code, including "1" and "0",
                    // just shows the server's message.
                    if (code.equals("200")){
                        //获取数据成功
                        setItem();

                    }else if (code.equals("1")){

                        Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                    }else if (code.equals("0")){

                        Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                    }else {

                        Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Toast.makeText(getActivity(),"数据获取错误，请稍后再试！",Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(@NonNull Call<WorkerorderList> call, @NonNull Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                // Network or parsing failure: the list keeps whatever it showed before.
                Toast.makeText(getActivity(),"获取网络失败，请稍后再试！",Toast.LENGTH_SHORT).show();

            }
        });

    }

    private  void setItem(){

        // Swaps in the new page as a whole and passes the same list object to the adapter, so the
        // tap lookup and the drawn rows stay in step.
        datas=workerorderList.getData();
        myAdapter.setData(datas);
    }

    /**
     * Acts as the one click listener for every row and forwards the row position to the
     * OnItemClickListener the fragment sets.
     */
    static class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> implements View.OnClickListener{
        private List<WorkerorderList.DataBean> mData;
        MyAdapter(List<WorkerorderList.DataBean>data) {
            mData =data;
        }

        public  void setData(List<WorkerorderList.DataBean> data){
            mData=data;
            // Rebinds every visible row, since the list is swapped as a whole.
            notifyDataSetChanged();
        }

        private OnItemClickListener mOnItemClickListener = null;

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener!=null){
                // The tag is the Integer position written in onBindViewHolder. Without a listener,
                // taps are ignored.
                mOnItemClickListener.onItemClick(view, (int) view.getTag());
            }
        }

        //define interface
        interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //将自己定义的item布局加载进来
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_content,null);
            MyAdapter.ViewHolder viewHolder= new MyAdapter.ViewHolder(view);
            // Every row view shares this adapter as its click listener.
            view.setOnClickListener(this);
            return  viewHolder;
        }

        @Override
        public void onBindViewHolder(MyAdapter.ViewHolder holder, int position) {
            holder.mTime.setText(mData.get(position).getC_time());
            holder.mState.setText(mData.get(position).getStatus_data());
            holder.mType.setText(mData.get(position).getType());
            holder.mFault.setText(mData.get(position).getContent());
            holder.mAddress.setText(mData.get(position).getAddress());
            // The tag is reset on each bind, so a recycled view reports the position it now shows.
            holder.itemView.setTag(position);

        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, covering the time before the first load.
            return mData == null ? 0 : mData.size();
        }

         /**
          * Caches the row's views once per holder. onBindViewHolder never writes mStateView or
          * mAddressView.
          */
         static class ViewHolder extends RecyclerView.ViewHolder{
            private final TextView mStateView;
            private final TextView mState;
            private final TextView mAddressView;
            private final TextView mAddress;
            private final TextView mTime;
            private final TextView mType;
            private final TextView mFault;
            private final ImageView mUrgent;
            public ViewHolder(View itemView) {
                super(itemView);
                mStateView = itemView.findViewById(R.id.tv_order_stateView);
                mState = itemView.findViewById(R.id.tv_order_state);
                mAddressView = itemView.findViewById(R.id.tv_order_addressView);
                mAddress = itemView.findViewById(R.id.tv_order_address);
                mTime = itemView.findViewById(R.id.tv_order_time);
                mType = itemView.findViewById(R.id.tv_order_type);
                mFault = itemView.findViewById(R.id.tv_order_fault);
                mUrgent = itemView.findViewById(R.id.iv_order_urgent);
                // The urgent icon is hidden for every row in this list.
                mUrgent.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getContentView() {
        // The layout that BaseFragment inflates into contentView, where initView looks up its
        // views.
        return R.layout.fragment_oreder_not_complete;
    }
}
