/*
 * Shows a pool of open work orders and refreshes it by polling. A Handler runnable restarts the
 * location client every TIME milliseconds, and the location listener stores longitude and
 * latitude, stops the client and requests the order list. The response either fills the
 * RecyclerView through MyAdapter or shows the earnings guide. New orders may play a ringtone,
 * gated by WorkerFixApp.ButtonState and the shared sound field, while a separate request decides
 * whether the notice icon shows its unread image. Tapping a row opens NotGrabOrder with that row's
 * id and type, and onDestroy ends the polling and the location client.
 */
package com.melradex.workerfix.view.fragment;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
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

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.melradex.workerfix.R;
import com.melradex.workerfix.base.BaseFragment;
import com.melradex.workerfix.base.HttpUtil;
import com.melradex.workerfix.base.WorkerFixApp;
import com.melradex.workerfix.user.Isreader;
import com.melradex.workerfix.user.OrderNot;
import com.melradex.workerfix.user.User;
import com.melradex.workerfix.utils.RecycleViewDivider;
import com.melradex.workerfix.utils.SharePreUtils;
import com.melradex.workerfix.view.actvity.ContentActivity;
import com.melradex.workerfix.view.actvity.RewardContentActivity;
import com.melradex.workerfix.view.actvity.orederState.NotGrabOrder;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 抢单池
 */

public class RobFragment extends BaseFragment implements View.OnClickListener{
    private RecyclerView mRodList;
    private ImageView mNews;
    private PullToRefreshLayout mptrl;
    private RecyclerView.LayoutManager mLayoutManager;
    private MyAdapter myAdapter;
    private int order_type;
    /**
     * Null until the first "200" order response; the same list reference is handed to the adapter
     * and read by the row click listener.
     */
    private List<OrderNot.DataBean> mData;
    private OrderNot orderNot;
    private TextView mNextText;
    private RelativeLayout mLayout;
    private String longitude;
    private String latitude;
    /**
     * Set to 2 after any ringtone plays and back to 1 only in showreward, so it spans many polls.
     */
    private int sound=1;//小于2才有铃声
    /**
     * Created in initData, started by each runnable run and stopped by the listener after every
     * fix.
     */
    public LocationClient mLocationClient = null;
    private BDAbstractLocationListener myListener = new MyLocationListener();
    Handler handler= new Handler();
    private int TIME=5000;//每隔5s请求一次
    /**
     * Cleared after the first location-failure toast, so that warning appears at most once per
     * fragment instance.
     */
    private boolean isToast=true;
    /**
     * Static, so one Toast object is shared by every instance of this fragment and reused by
     * setToast.
     */
    private static Toast toast=null;
    /**
     * Reposts itself before doing its work, so the chain keeps running at fixed spacing; each run
     * only starts the location client, and the listener then fetches orders.
     */
    Runnable runnable=new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this,TIME);
            mLocationClient.start();
        }
    };
    @Override
    public int getContentView() {
        return R.layout.fragment_rob;
    }

    @Override
    public void initView() {
        mRodList = (RecyclerView) contentView.findViewById(R.id.rv_rod_view);
        mNews=(ImageView)contentView.findViewById(R.id.iv_rob_new);
        mRodList.addItemDecoration(new RecycleViewDivider(getActivity(), LinearLayoutManager.VERTICAL, 20,getResources().getColor(R.color.color_background_view)));
        mptrl=(PullToRefreshLayout) contentView.findViewById(R.id.ptrl_rod_view);
        mNextText=(TextView) contentView.findViewById(R.id.tv_rob_text);
        mLayout=(RelativeLayout) contentView.findViewById(R.id.ll_rob_layout);
        // The first run comes TIME ms after initView and uses mLocationClient, which initData
        // creates.
        handler.postDelayed(runnable,TIME);
    }

    @Override
    public void initData() {
        //定位
        mLocationClient = new LocationClient(getActivity().getApplicationContext());     //声明LocationClient类
        // Options are applied before start so the first fix already uses high accuracy, bd09ll
        // coordinates and address data.
        initLocation();
        mLocationClient.registerLocationListener( myListener );    //注册监听函数
        // An immediate fix here means the first order request does not wait for the 5 s poll.
        mLocationClient.start();
        mLayoutManager=new LinearLayoutManager(getActivity());//抢单列表布局管理器
        mRodList.setLayoutManager(mLayoutManager);
        mRodList.setHasFixedSize(true);
        // mData is still null here; getItemCount treats that as zero rows until setmData supplies
        // a list.
        myAdapter=new MyAdapter(mData);
        mRodList.setAdapter(myAdapter);
        myAdapter.setOnItemClickListener(new MyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position comes from the row view's tag, and it indexes the fragment's mData,
                // which setmData made the same list the adapter shows.
                String id = mData.get(position).getOrder_id();
                int type=mData.get(position).getOrder_type();
                Intent intent=new Intent(getActivity(), NotGrabOrder.class);
                intent.putExtra("order_id",id);
                intent.putExtra("order_type",type);
                startActivity(intent);
            }
        });
        mptrl.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // Refresh and load-more only close their indicators after 2000 ms and send no
                // request; the list changes only through the polling chain.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mptrl.finishRefresh();
                    }
                }, 2000);
            }

            @Override
            public void loadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mptrl.finishLoadMore();
                    }
                }, 2000);
            }
        });
        isReaderNews();
    }
    private void initLocation(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式，默认高精度
//LocationMode.Hight_Accuracy：高精度；
//LocationMode. Battery_Saving：低功耗；
//LocationMode. Device_Sensors：仅使用设备；
        option.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型，默认gcj02
//gcj02：国测局坐标；
//bd09ll：百度经纬度坐标；
//bd09：百度墨卡托坐标；
//海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息
        mLocationClient.setLocOption(option);
    }
    @Override
    public void initListener() {
        mNews.setOnClickListener(this);
        mNextText.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        // Ends the 5 s poll and the location client with the fragment.
        handler.removeCallbacks(runnable);
        // Guards against destruction before initData has created the client.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        super.onDestroy();
    }
    //是否有新通知
    public void isReaderNews(){
        // The worker id is read from shared preferences, with 0 when none is stored.
        HttpUtil.getInterface().isreader(SharePreUtils.getValue(getActivity(),"worker_id",0)).enqueue(new Callback<Isreader>() {
            @Override
            public void onResponse(@NonNull Call<Isreader> call, @NonNull Response<Isreader> response) {
                // The callback can arrive after the fragment is detached; without an activity
                // there is no context for toasts, so it returns early.
                if (getActivity() == null) {
                    return;
                }
                // A null body or code throws inside the try and ends in the generic failure toast.
                try {
                    Isreader isreader = response.body();
                    String code = isreader.getCode();
                    String message = isreader.getMessage();
                    // Code "5" switches the notice icon to its unread image, and onClick restores
                    // the plain one. Codes other than "5" and "0" change nothing.
                    if (code.equals("5")) {
                        mNews.setImageResource(R.mipmap.xiaoxinews_icon);
                    } else if (code.equals("0")) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Toast.makeText(getActivity(),"获取数据失败，请重新获取",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Isreader> call, @NonNull Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(),"服务器异常，请稍后在试！",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取列表
     */
    public void getOrderList(){
        // Sends the text forms of the coordinates last stored by the location listener.
        HttpUtil.getInterface().orderlist(SharePreUtils.getValue(getActivity(),"worker_id",0),longitude,latitude).enqueue(new Callback<OrderNot>() {
            @Override
            public void onResponse(@NonNull Call<OrderNot> call, @NonNull Response<OrderNot> response) {
                if (getActivity() == null) {
                    return;
                }
                try {
                    orderNot = response.body();
                    String code = orderNot.getCode();
                    String message = orderNot.getMessage();
                    // Any code other than these three leaves the screen as it was.
                    switch (code) {
                        case "200":
                            showorderlist();
                            break;
                        case "1":
                           showreward();
                            break;
                        case "0":
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            break;
                    }
                }catch (Exception e){
                    Toast.makeText(getActivity(),"获取数据失败，请重新获取!",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<OrderNot> call, @NonNull Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(),"服务器异常，请稍后在试！",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 显示工单列表
     */
    private void showorderlist(){
        // Hides the guide text and layout and shows the list, reversing showreward.
        mNextText.setVisibility(View.GONE);
        mLayout.setVisibility(View.GONE);
        mptrl.setVisibility(View.VISIBLE);
        mRodList.setVisibility(View.VISIBLE);
        mData = orderNot.getData();
        myAdapter.setmData(mData);
        // Every entry gets a sound check: type 1 calls showOrderUrgent, type 0 calls
        // showOrderOrdinary, and other types call neither. For types [0,1,0] with ButtonState 1
        // and sound 1, the first entry plays the ordinary sound and sets sound to 2, the second
        // plays the urgent sound, and the third stays silent.
        for (int i=0;i<mData.size();i++){
            order_type = mData.get(i).getOrder_type();
            if (order_type == 1) {
                showOrderUrgent();
            } else if (order_type == 0) {
                showOrderOrdinary();
            }
        }
    }

    private void showreward(){
        mNextText.setVisibility(View.VISIBLE);
        mLayout.setVisibility(View.VISIBLE);
        mRodList.setVisibility(View.GONE);
        // Resetting sound here lets the next ordinary order ring again after a code "1" response.
        sound=1;
    }
    /**
     * 普通工单
     */
    private void showOrderOrdinary(){
            mNews.setVisibility(View.GONE);
            // Rings only while sound is 1, so a run of polls that keep listing ordinary orders
            // plays this sound once until showreward resets it.
            if (WorkerFixApp.ButtonState == 1 && sound == 1) {
                Uri uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.ordinaryorder_rod);
                Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), uri);
                ringtone.play();
                sound = 2;
            }
    }

    /**
     * 急事
     */
    private void showOrderUrgent() {
        // Has no sound check, so every listed urgent order rings on every poll while ButtonState
        // is 1.
        if (WorkerFixApp.ButtonState == 1) {
            Uri uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.urgent_order_rod);
            Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), uri);
            ringtone.play();
            sound = 2;
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_rob_new://系统公告
                Intent NewsIntent = new Intent(getActivity(), ContentActivity.class);
                startActivity(NewsIntent);
                // The icon goes back to its plain image as soon as the notice screen is opened,
                // without waiting for a server reply.
                mNews.setImageResource(R.mipmap.xiaoxi_icon);
                break;
            case R.id.tv_rob_text://赚钱指南
                Intent intent=new Intent(getActivity(), RewardContentActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 系统公告查看提示
     */
    private void setNews(){
        // Reports the notice as seen; both callbacks ignore the result.
        HttpUtil.getInterface().seeaffiche(SharePreUtils.getValue(getActivity(),"worker_id",0)).enqueue(new Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {

            }

            @Override
            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {

            }
        });
    }

    /**
     * 写入数据
     */
  static class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> implements View.OnClickListener{
        private List<OrderNot.DataBean> mData;
        MyAdapter(List<OrderNot.DataBean> mData){
            this.mData=mData;
        }
        /**
         * Replaces the list reference and redraws every row; passing null empties the list through
         * getItemCount.
         */
        void setmData(List<OrderNot.DataBean> mData){
            this.mData=mData;
            notifyDataSetChanged();
        }
        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_content,parent,false);
            MyAdapter.ViewHolder viewHolder=new MyAdapter.ViewHolder(view);
            // One adapter instance is the click listener for every row, and the clicked row is
            // found through the position stored in its tag.
            view.setOnClickListener(this);
            return viewHolder;
        }

        @Override
        public void onClick(View view) {
            // Clicks made before a listener is set are dropped.
            if (mOnItemClickListener!=null){
                //注意这里使用getTag方法获取数据
                mOnItemClickListener.onItemClick(view,(int)view.getTag());
            }
        }

        //define interface
        public interface OnItemClickListener {
            void onItemClick(View view , int position);
        }

        private OnItemClickListener mOnItemClickListener = null;

        //setter
        public void setOnItemClickListener(OnItemClickListener listener){
            this.mOnItemClickListener = listener;
        }


        @Override
        public void onBindViewHolder(MyAdapter.ViewHolder holder, int position) {
            // The else branch is needed because recycled views may still show the badge from an
            // urgent order bound earlier.
            if (mData.get(position).getOrder_type()==1){
                holder.mImage_urgent.setVisibility(View.VISIBLE);
            }else{
                holder.mImage_urgent.setVisibility(View.GONE);
            }
            holder.mTime.setText(mData.get(position).getC_time());
            holder.mFault.setText(mData.get(position).getContent());
            int type = mData.get(position).getType();
            // Maps the numeric service type to a label; 8, 9, 11 and any other value set no text
            // in this switch.
            switch (type) {
                case 1:
                    holder.mType.setText("水");
                    break;
                case 2:
                    holder.mType.setText("电");
                    break;
                case 3:
                    holder.mType.setText("暖气");
                    break;
                case 4:
                    holder.mType.setText("五金");
                    break;
                case 5:
                    holder.mType.setText("空调");
                    break;
                case 6:
                    holder.mType.setText("墙地面");
                    break;
                case 7:
                    holder.mType.setText("上门检测");
                    break;
                case 10:
                    holder.mType.setText("搬运工");
                    break;
                case 12:
                    holder.mType.setText("其他");
                    break;
            }
            // Stores the bound position for onClick; rebinding the view overwrites it, so the tag
            // follows recycling.
            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            // Null-safe, so the list shows no rows before the first order response.
            return mData == null ? 0 : mData.size();
        }

       static class ViewHolder extends RecyclerView.ViewHolder{
            private final TextView mStateView,mState,mAddressView,mAddress,mTime,mType,mFault;
            private final ImageView mImage_urgent;
            ViewHolder(View itemView) {
                super(itemView);
                mStateView=(TextView)itemView.findViewById(R.id.tv_order_stateView);
                mState=(TextView)itemView.findViewById(R.id.tv_order_state);
                mAddressView=(TextView)itemView.findViewById(R.id.tv_order_addressView);
                mAddress=(TextView)itemView.findViewById(R.id.tv_order_address);
                mTime=(TextView)itemView.findViewById(R.id.tv_order_time);
                mType=(TextView)itemView.findViewById(R.id.tv_order_type);
                mFault=(TextView)itemView.findViewById(R.id.tv_order_fault);
                mImage_urgent=(ImageView)itemView.findViewById(R.id.iv_order_urgent);
                // The state and address rows of the shared item layout are hidden for every order
                // in this pool.
                mStateView.setVisibility(View.GONE);
                mState.setVisibility(View.GONE);
                mAddressView.setVisibility(View.GONE);
                mAddress.setVisibility(View.GONE);
            }
        }
    }

    private void setToast(){
        // Reusing the single static toast replaces its text and restarts it instead of queuing
        // another toast.
        if (toast!=null){
            toast.setText("");
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }else {
            toast=Toast.makeText(getActivity(),"",Toast.LENGTH_SHORT);
            toast.show();
        }
    }
    private class MyLocationListener extends BDAbstractLocationListener{
        @Override
        public void onReceiveLocation(BDLocation location) {
            location.getLocType();
            // Compares the text of each coordinate with this fixed value and treats a match as a
            // failed fix; the warning shows only once because isToast is cleared. The coordinates
            // are still stored and the request is still sent.
            if (String.valueOf(location.getLongitude()).equals("4.9E-324")||String.valueOf(location.getLatitude()).equals("4.9E-324")){
                if (isToast){
                    Toast.makeText(getActivity(),"获取经纬度失败，请查看您是否打开了该应用的权限.",Toast.LENGTH_SHORT).show();
                    isToast=false;
                }
            }
            longitude=String.valueOf(location.getLongitude());
            latitude=String.valueOf(location.getLatitude());
            // Stopping after each fix means one fix per poll, since the runnable restarts the
            // client every TIME ms.
            mLocationClient.stop();
            getOrderList();
        }
    }

}
