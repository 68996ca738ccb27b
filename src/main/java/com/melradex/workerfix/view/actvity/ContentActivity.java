/*
 * Lists the worker's notices, fetched from the server, in a RecyclerView and hides the empty-state
 * image and text once at least one notice arrives. initData enqueues getAffiche and then builds
 * the adapter. On a "200" reply, getNews hands the list to MyAdapter, and setNews sends a second
 * request, seeaffiche, whose reply is ignored. Codes "1" and "0" and any failure only show a
 * toast, leaving the list empty.
 */
package com.melradex.workerfix.view.actvity;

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
import com.melradex.workerfix.user.Affiche;
import com.melradex.workerfix.user.User;
import com.melradex.workerfix.utils.SharePreUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContentActivity extends BaseActivity implements View.OnClickListener {


    private ImageView mReturn;
    private ImageView mImageView;
    private TextView mTextView;
    private RecyclerView mLayout;
    /**
     * The list from the last "200" reply; it is the same list object the adapter reads.
     */
    private List<Affiche.DataBean> data;
    private List<Affiche.DataBean> data1;
    private Affiche affiche;
    private MyAdapter myAdapter;

    @Override
    protected int setLayout() {
        return R.layout.activity_content;
    }

    @Override
    protected void initView() {
        mReturn = (ImageView) findViewById(R.id.iv_content_return);
        mImageView = (ImageView) findViewById(R.id.iv_content_imageview);
        mTextView = (TextView) findViewById(R.id.tv_content_textView);
        mLayout = (RecyclerView) findViewById(R.id.rl_content_layout);

    }

    @Override
    protected void initListener() {
        mReturn.setOnClickListener(this);
    }

    @Override
    protected void initData() {

        // The request is only enqueued here, and its callback runs after initData returns, by
        // which time myAdapter below exists, so getNews can call setData on it.
        getAffiche();

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayout.setLayoutManager(mLayoutManager);
        // A fixed size tells the RecyclerView that item changes do not alter its own size, so it
        // can skip measuring itself again.
        mLayout.setHasFixedSize(true);
        myAdapter = new MyAdapter();
        mLayout.setAdapter(myAdapter);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_content_return:
                finish();
                break;
        }
    }

    public void getAffiche() {

        HttpUtil.getInterface().affiche(SharePreUtils.getValue(this, "worker_id", 0)).enqueue(new Callback<Affiche>() {
            @Override
            public void onResponse(@NonNull Call<Affiche> call, @NonNull Response<Affiche> response) {
                // A missing body, a null code or a null list throws inside this try, including
                // from getNews, and ends in the network error toast.
                try {
                    affiche = response.body();
                    String code = affiche.getCode();
                    String message = affiche.getMessage();
                    if (code.equals("200")) {
                        getNews();
                    } else if (code.equals("1")) {
                        Toast.makeText(ContentActivity.this, "亲，还没有新的活动！", Toast.LENGTH_SHORT).show();
                    } else if (code.equals("0")) {
                        // Codes other than "200", "1" and "0" fall through with no feedback.
                        Toast.makeText(ContentActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(ContentActivity.this, "获取网络数据失败，请稍后再试！", Toast.LENGTH_SHORT).show();

                }

            }

            @Override
            public void onFailure(@NonNull Call<Affiche> call, @NonNull Throwable t) {
                Toast.makeText(ContentActivity.this, "服务器异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void getNews() {
        data = affiche.getData();
        // An empty list keeps the placeholder views visible while the adapter still receives the
        // empty list and shows no rows.
        if (data.size() != 0) {
            mImageView.setVisibility(View.GONE);
            mTextView.setVisibility(View.GONE);
        }
        myAdapter.setData(data);

        setNews();
    }

    private void setNews() {
        // Called only after a successful list load; it sends the worker id, and both the reply and
        // any failure are ignored.
        HttpUtil.getInterface().seeaffiche(SharePreUtils.getValue(this,"worker_id",0)).enqueue(new Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {

            }

            @Override
            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {

            }
        });
    }

    static class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        /**
         * Null until setData runs, and getItemCount treats that as zero rows.
         */
        private List<Affiche.DataBean> data;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_content, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Each row shows the title, the content and the ctime string as received, with no date
            // formatting.
            holder.mTitle.setText(data.get(position).getTitle());
            holder.mContent.setText(data.get(position).getContent());
            holder.mTime.setText(data.get(position).getCtime());

        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }


        /**
         * Keeps the caller's list without copying, then asks the RecyclerView to bind every row
         * again.
         */
        public void setData(List<Affiche.DataBean> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        /**
         * Caches a row's three text views so binding does not search the view tree each time.
         */
        static class ViewHolder extends RecyclerView.ViewHolder {


            private final TextView mTitle;
            private final TextView mContent;
            private final TextView mTime;

            public ViewHolder(View itemView) {
                super(itemView);
                mTitle = (TextView) itemView.findViewById(R.id.tv_item_news_title);
                mContent = (TextView) itemView.findViewById(R.id.tv_item_news_content);
                mTime = (TextView) itemView.findViewById(R.id.tv_item_news_time);
            }
        }

    }
}
