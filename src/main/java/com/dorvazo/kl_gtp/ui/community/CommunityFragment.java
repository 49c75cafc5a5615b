/*
 * Shows a pull-to-refresh list of user-uploaded books, fetched page by page through
 * NetUtils.listUserGtp. An add button checks the login state before it opens AddBookActivity. The
 * refresh listener resets pageNum to 1 and replaces the adapter's rows, while loadMore raises
 * pageNum and appends. Both send the same page size and filter values, so they read consecutive
 * pages of one listing. Tapping a row opens UserBookDetailActivity with that book's id. A Handler
 * built in onCreateView updates one row's like icon, count text and UserBook when it gets a
 * message holding those three objects.
 */
package com.dorvazo.kl_gtp.ui.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.dorvazo.kl_gtp.AddBookActivity;
import com.dorvazo.kl_gtp.R;
import com.dorvazo.kl_gtp.UserBookDetailActivity;
import com.dorvazo.kl_gtp.activity.LoginActivity;
import com.dorvazo.kl_gtp.adapter.BaseRecyclerAdapter;
import com.dorvazo.kl_gtp.adapter.SmartViewHolder;
import com.dorvazo.kl_gtp.model.MediaInfo;
import com.dorvazo.kl_gtp.model.UserBook;
import com.dorvazo.kl_utils.DeviceUtils;
import com.dorvazo.kl_utils.GsonUtil;
import com.dorvazo.kl_utils.HttpRequestBack;
import com.dorvazo.kl_utils.NetUtils;
import com.dorvazo.kl_utils.TokenUtils;
import com.dorvazo.kl_utils.model.ResponseDto;
import com.loopj.android.http.RequestParams;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

public class CommunityFragment extends Fragment {

    /**
     * Host activity, captured in onCreateView; the toasts and most startActivity calls below go
     * through it, so it is set only once a view has been created.
     */
    private Activity activity;
    private CommunityViewModel communityViewModel;
    private BaseRecyclerAdapter<UserBook> mAdapter;
    private RefreshLayout mRefreshLayout;
    /**
     * Last page requested. Starts at 0, is set to 1 by each refresh, rises by one per load-more,
     * and drops back by one when a load-more gets a non-success code.
     */
    private Integer pageNum = 0;
    /**
     * Built with the thread that creates it in onCreateView; each message carries a List of
     * [ImageView, TextView, UserBook] for one row, and msg.what picks unlike (1) or like (2).
     */
    private Handler callbackHandler;

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        communityViewModel =
                ViewModelProviders.of(this).get(CommunityViewModel.class);
        View view = inflater.inflate(R.layout.fragment_community, container, false);
        DeviceUtils.setStatusBarFullTransparent(getActivity());
        activity = getActivity();
        //6.0以上
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            //设置状态栏底色白色
            activity.getWindow().setStatusBarColor(getResources().getColor(R.color.blackF7F7F7));
            //设置状态栏字体黑色
            activity.getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        callbackHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what){
                    //取消收藏
                    case 1:
                        // Positions are fixed: 0 is the like icon, 1 the count text, 2 the book; a
                        // list in any other order fails the casts with ClassCastException.
                        List<Object> object = (List<Object>) msg.obj;
                        ImageView ivCollectionCount = (ImageView) object.get(0);
                        ivCollectionCount.setImageResource(R.drawable.ic_favorite_border_white_20dp);
                        TextView tvCount = (TextView) object.get(1);
                        // The count text must hold a plain integer or Integer.valueOf throws. The
                        // count never goes below zero: "5" becomes "4", while "1" and "0" both
                        // become "0".
                        int i = Integer.valueOf(tvCount.getText().toString());
                        tvCount.setText((i>1? i-1 : 0) + "");
                        UserBook bean1 = (UserBook) object.get(2);
                        // A null isLike marks the book as not liked; case 2 stores "1" instead.
                        bean1.setIsLike(null);
                        break;
                    //收藏
                    case 2:
                        List<Object> object2 = (List<Object>) msg.obj;
                        ImageView ivCollectionCount2 = (ImageView) object2.get(0);
                        ivCollectionCount2.setImageResource(R.drawable.ic_love_act);
                        TextView tvCount2 = (TextView) object2.get(1);
                        int i2 = Integer.valueOf(tvCount2.getText().toString());
                        // The rise has no cap: "5" becomes "6".
                        tvCount2.setText((i2 + 1) + "");
                        UserBook bean2 = (UserBook) object2.get(2);
                        bean2.setIsLike("1");
                        break;
                }
                return true;
            }
        });
        init(view);
        return view;
    }

    private void init(View view) {
        view.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check sends just the current token; the reply code and data decide between
                // the login screen and AddBookActivity.
                RequestParams requestParams = new RequestParams();
                requestParams.add("token", TokenUtils.token);
                NetUtils.isOut(requestParams, new HttpRequestBack() {
                    @Override
                    public void success(ResponseDto bean) {
                        // Code -2 sends the user to login; this is a separate if rather than
                        // else-if, and a code other than -2 or 10000 does nothing.
                        if(-2 == bean.getCode()){
                            Toast.makeText(activity, "请先登录", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(activity, LoginActivity.class);
                            activity.startActivity(intent);
                        }
                        if(10000 == bean.getCode()){
                            // Under the success code, data "1" also means login is needed and any
                            // other data opens the add screen; getData() must be non-null because
                            // toString is called on it.
                            if("1".equals(bean.getData().toString())){
                                Toast.makeText(activity, "请先登录", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(activity, LoginActivity.class);
                                activity.startActivity(intent);
                            }else{
                                Intent intent = new Intent(activity, AddBookActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                });
            }
        });
        ListView listView = view.findViewById(R.id.listView_xh);

        // Each row binds from one UserBook; rows are reused, so every view in the row is set on
        // each bind, including the blank values in the catch.
        mAdapter = new BaseRecyclerAdapter<UserBook>(R.layout.media_itme_list) {
            @Override
            protected void onBindViewHolder(SmartViewHolder holder, UserBook model, int position) {
                try {
                    // Missing or unparsable video info blanks the cover and the duration; the rest
                    // of the row still binds.
                    MediaInfo mediaInfo = GsonUtil.stringToBean(model.getVideoInfo(), MediaInfo.class);
                    // The JSON video info is parsed into a MediaInfo, which supplies the cover URL
                    // and the length in seconds that showTime formats.
                    holder.imageNet(R.id.media_img, mediaInfo.getImgUrl());
                    holder.text(R.id.time_length, showTime(mediaInfo.getLength()));
                }catch (Throwable e){
                    holder.imageNet(R.id.media_img, null);
                    holder.text(R.id.time_length, "");
                }
                holder.bgVisible(R.id.media_img_div);
                holder.imageNet(R.id.ivAvatar, model.getHeadImg());
                holder.text(R.id.titile, model.getTitle());
                holder.text(R.id.author, model.getUserName());
                holder.text(R.id.tvCount, model.getLikeCount()+"");
                ImageView ivCollectionCount = (ImageView)holder.findViewById(R.id.ivCollectionCount);
                TextView tvCount = (TextView)holder.findViewById(R.id.tvCount);
                // The tag is set again on every bind, so a reused icon carries the id of the book
                // it now shows.
                ivCollectionCount.setTag(model.getId());
                ivCollectionCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        };
        listView.setAdapter(mAdapter);
        mRefreshLayout = view.findViewById(R.id.refreshLayout_xh);
        // The method reference passes the layout that fired the event, so loadMore finishes that
        // same layout.
        mRefreshLayout.setOnLoadMoreListener(this::loadMore);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                //执行刷新数据
                RequestParams requestParams = new RequestParams();
                // Refresh always restarts at page 1, so the next load-more asks for page 2.
                pageNum = 1;
                requestParams.add("pageNum", pageNum+"");
                // Page size, belong and notLogin match the values loadMore sends, so the pages it
                // appends continue this same listing.
                requestParams.add("pageSize", 15 + "");
                requestParams.add("belong", 2 + "");
                requestParams.add("notLogin", 1 +"");
                NetUtils.listUserGtp(activity, requestParams, new HttpRequestBack() {
                    @Override
                    public void success(ResponseDto bean) {
                        // A code other than 10000 ends the refresh as failed and keeps the current
                        // rows.
                        if(10000 == bean.getCode()){
                            List<UserBook> userBook = GsonUtil.stringToList(GsonUtil.beanToString(bean.getData()), UserBook.class);
                            // A null or empty page leaves the current rows in place and only shows
                            // a toast; the refresh still finishes as a success.
                            if(userBook != null && !userBook.isEmpty()){
                                mAdapter.refresh(userBook);
                            }else{
                                Toast.makeText(activity, "查询为空",Toast.LENGTH_SHORT).show();
                            }
                            refreshLayout.finishRefresh();
                            // Clears a no-more-data state set by loadMore, so load-more works
                            // again after a refresh.
                            refreshLayout.resetNoMoreData();
                        }else refreshLayout.finishRefresh(false);
                    }
                });
            }
        });
        // Starts the first load through the refresh listener, which sets pageNum to 1.
        mRefreshLayout.autoRefresh();
        //item监听器
        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, final int position, final long id){
                // The position from the click indexes straight into the adapter's data; the id
                // goes to the detail screen as a string extra named bookId.
                UserBook model = mAdapter.get(position);
                Intent intent = new Intent(activity, UserBookDetailActivity.class);
                intent.putExtra("bookId", model.getId()+"");
                activity.startActivity(intent);
            }
        });
    }

    private UserBook getUserBook(String id){
        int i = 0;
        while (true){
            UserBook userBook = mAdapter.get(i);
            if(userBook == null){
                continue;
            }
            if(userBook.getId().equals(id)){
                return userBook;
            }
            i++;
        }
    }

    private int getUserBookIndex(String id){
        int i = 0;
        while (true){
            UserBook userBook = mAdapter.get(i);
            if(userBook == null){
                continue;
            }
            if(userBook.getId().equals(id)){
                return i;
            }
            i++;
        }
    }

    /**
     * 上拉加载更多
     */
    private void loadMore(final  RefreshLayout refreshLayout) {
        // The request is posted to run 100 ms later on the layout's view; a Throwable thrown while
        // posting is caught and dropped.
        try {
            refreshLayout.getLayout().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //执行刷新数据
                    RequestParams requestParams = new RequestParams();
                    // Example: after a refresh pageNum is 1, so this asks for page 2; if the reply
                    // fails it drops back to 1, and the next load-more asks for 2 again.
                    pageNum = pageNum + 1;
                    requestParams.add("pageNum", pageNum+"");
                    requestParams.add("pageSize", 15 + "");
                    requestParams.add("belong", 2 + "");
                    requestParams.add("notLogin", 1 +"");
                    NetUtils.listUserGtp(activity, requestParams, new HttpRequestBack() {
                        @Override
                        public void success(ResponseDto bean) {
                            if(10000 == bean.getCode()){
                                List<UserBook> userBook = GsonUtil.stringToList(GsonUtil.beanToString(bean.getData()), UserBook.class);
                                // A null or empty page ends paging: finishLoadMoreWithNoMoreData
                                // stops further load-more until a refresh calls resetNoMoreData.
                                if(userBook != null && !userBook.isEmpty()){
                                    mAdapter.loadMore(userBook);
                                    refreshLayout.finishLoadMore();
                                }else{
                                    Toast.makeText(activity, "没有更多啦!",Toast.LENGTH_SHORT).show();
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                }
                            }else{
                                // The page is asked for again by the next load-more.
                                pageNum = pageNum - 1;
                                refreshLayout.finishLoadMore(false);
                            }
                        }
                    });
                }
            }, 100);
        }catch (Throwable e){
        }
    }
    /**
     * Formats seconds as minutes:seconds with neither part padded: 125 gives "2:5" and 59 gives
     * "0:59".
     */
    public String showTime(int time) {
            return time/60+ ":" + time%60;
    }

}
