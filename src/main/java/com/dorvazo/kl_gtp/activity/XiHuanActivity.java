/*
 * One list screen for liked, collected or bought items, chosen by the "type" intent extra, which
 * sets the title and is sent with every list request. Rows come from NetUtils.listUserOpt in pages
 * of 15, and pageNum is shared between refresh and loadMore as the page counter. Each row is
 * either a text item (belong "1") or a media item (belong "2"), with its own layout section and
 * its own tap action. Media items open UserBookDetailActivity. Text items are copied into a
 * GBookDto and handed to GtpUtils.showGtp together with the loading dialog.
 */
package com.dorvazo.kl_gtp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.dorvazo.kl_gtp.R;
import com.dorvazo.kl_gtp.UserBookDetailActivity;
import com.dorvazo.kl_gtp.adapter.BaseRecyclerAdapter;
import com.dorvazo.kl_gtp.adapter.SmartViewHolder;
import com.dorvazo.kl_gtp.model.GBookDto;
import com.dorvazo.kl_gtp.model.MediaInfo;
import com.dorvazo.kl_gtp.model.UserBook;
import com.dorvazo.kl_gtp.utils.GtpUtils;
import com.dorvazo.kl_utils.GsonUtil;
import com.dorvazo.kl_utils.HttpRequestBack;
import com.dorvazo.kl_utils.NetUtils;
import com.dorvazo.kl_utils.model.ResponseDto;
import com.loopj.android.http.RequestParams;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

public class XiHuanActivity extends AppCompatActivity {
    private RefreshLayout mRefreshLayout;
    private BaseRecyclerAdapter<UserBook> mAdapter;
    /**
     * Loading dialog shown before a text item opens; the same instance is passed to
     * GtpUtils.showGtp.
     */
    private PromptDialog promptDialog;
    /**
     * Holds this activity so listeners and network callbacks can use it as the Context.
     */
    private Activity activity;
    //1是喜欢，3是购买，其余是收藏
    private String type;
    private TextView title_bar;

    /**
     * Next page to request, counting from 1. Refresh resets it and loadMore increments it.
     */
    private int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.xi_huan_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        promptDialog = new PromptDialog(activity);
        // Read once and sent unchanged with every list request. getStringExtra gives null when the
        // extra is absent, and equals is called on it below, so the starting intent must carry it.
        type = activity.getIntent().getStringExtra("type");
        title_bar = findViewById(R.id.title_bar);
        // The title resolves in two steps: "1" keeps like, any other value switches to collect,
        // and then "3" overrides with buy. E.g. "3" first takes collect in the else branch and is
        // then overwritten with buy.
        String text = "喜欢";
        if (type.equals("1")) {
            text = "喜欢";
        } else {
            text = "收藏";
        }
        if (type.equals("3")) {
            text = "购买";
        }
        title_bar.setText(text);
        // initView starts the first load, which needs type already set.
        initView();
    }

    /**
     * 视图初始化
     */
    private void initView() {
        findViewById(R.id.ivNavigateBefore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //关闭Activity
                finish();
            }
        });
        ((ListView) findViewById(R.id.listView_xh)).setAdapter(mAdapter = new BaseRecyclerAdapter<UserBook>(R.layout.like_and_shou_cang) {
            @Override
            protected void onBindViewHolder(SmartViewHolder holder, UserBook book, int position) {
                // Belong "1" shows the text layout and belong "2" shows the media layout, each
                // hiding the other. Any other value binds nothing.
                if ("1".equals(book.getBelong())) {
                    holder.findViewById(R.id.media_con).setVisibility(View.GONE);
                    holder.viewVisible(R.id.text_con);
                    holder.text(R.id.title, book.getName());
                    holder.text(R.id.desc, book.getRemark());
                } else if ("2".equals(book.getBelong())) {
                    holder.findViewById(R.id.text_con).setVisibility(View.GONE);
                    holder.viewVisible(R.id.media_con);
                    // A bad videoInfo or null length skips only the cover and duration; the title,
                    // author and count below are still bound.
                    try {
                        MediaInfo mediaInfo = GsonUtil.stringToBean(book.getVideoInfo(), MediaInfo.class);

                        holder.imageNet(R.id.media_img, mediaInfo.getImgUrl());
                        // Length in seconds, e.g. 754 shows "12:34".
                        holder.text(R.id.time_length, showTime(mediaInfo.getLength().intValue()));
                    } catch (Throwable t) {
                    }
                    holder.text(R.id.titile, book.getTitle());
                    holder.text(R.id.author, book.getUserName());
                    holder.text(R.id.tvCount, "" + book.getLikeCount());
                }
            }
        });
        mRefreshLayout = findViewById(R.id.refreshLayout_xh);
        mRefreshLayout.setOnLoadMoreListener(this::loadMore);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                RequestParams requestParams = new RequestParams();
                // Refresh restarts at page 1; type is the only filter, and loadMore reuses it.
                pageNum = 1;
                requestParams.add("pageNum", "" + pageNum);
                requestParams.add("pageSize", "" + 15);
                requestParams.add("type", type);
                NetUtils.listUserOpt(activity, requestParams, new HttpRequestBack() {
                    @Override
                    public void success(ResponseDto dto) {
                        if (10000 == dto.getCode()) {
                            // dto.getData() is serialized back to JSON and then parsed as a list
                            // of UserBook.
                            List<UserBook> books = GsonUtil.stringToList(GsonUtil.beanToString(dto.getData()), UserBook.class);
                            // An empty result clears the rows (the last one was taken back).
                            if (books == null || books.isEmpty()) {
                                mAdapter.refresh(new ArrayList<>());
                                Toast.makeText(activity, "查询为空", Toast.LENGTH_SHORT).show();
                            } else {
                                //查到了数据
                                mAdapter.refresh(books);
                            }
                            // finishRefresh ends the spinner, and resetNoMoreData re-enables
                            // load-more after an earlier page reached the end.
                            refreshlayout.finishRefresh();
                            refreshlayout.resetNoMoreData();
                        } else {
                            Toast.makeText(activity, dto.getMsg(), Toast.LENGTH_SHORT).show();
                            // Passing false marks the refresh as failed; the rows already shown
                            // stay.
                            refreshlayout.finishRefresh(false);
                        }
                    }
                });
            }
        });
        // Fires the refresh listener above, so page 1 loads when the screen opens.
        mRefreshLayout.autoRefresh();

        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserBook userBook = mAdapter.get(position);
                // The tap action follows belong, the same way binding does; rows with any other
                // belong value do nothing when tapped.
                if ("2".equals(userBook.getBelong())) {
                    Intent intent = new Intent(activity, UserBookDetailActivity.class);
                    intent.putExtra("bookId", "" + userBook.getId());
                    activity.startActivity(intent);
                } else if ("1".equals(userBook.getBelong())) {
                    // The loading dialog is shown here and passed on to GtpUtils.showGtp, which
                    // receives it along with the item's id, URL, format and name.
                    promptDialog.showLoading("正在打开...");
                    GBookDto gBookDto = new GBookDto();
                    gBookDto.setId(userBook.getId());
                    gBookDto.setGtpUrl(userBook.getGtpUrl());
                    gBookDto.setGtpFormat(userBook.getGtpFormat());
                    gBookDto.setName(userBook.getName());
                    GtpUtils.showGtp(activity, gBookDto, promptDialog);
                }
            }
        });
    }

    /**
     * Waits 100 ms on the refresh layout's view, then requests the next page with the same type
     * and appends the rows.
     */
    private void loadMore(RefreshLayout refreshlayout) {
        try {
            refreshlayout.getLayout().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RequestParams requestParams = new RequestParams();
                    // Advanced before the request; the error branch steps it back so the next
                    // load-more asks for the same page again.
                    pageNum += 1;
                    requestParams.add("pageNum", "" + pageNum);
                    requestParams.add("pageSize", "" + 15);
                    requestParams.add("type", type);

                    NetUtils.listUserOpt(activity, requestParams, new HttpRequestBack() {
                        @Override
                        public void success(ResponseDto dto) {
                            if (10000 == dto.getCode()) {
                                //成功了
                                List<UserBook> books = GsonUtil.stringToList(GsonUtil.beanToString(dto.getData()), UserBook.class);
                                // An empty page means the end of the list; load-more stays off
                                // until a refresh calls resetNoMoreData.
                                if (books == null || books.isEmpty()) {
                                    Toast.makeText(activity, "没有更多啦!", Toast.LENGTH_SHORT).show();
                                    refreshlayout.finishLoadMoreWithNoMoreData();
                                } else {
                                    //查到了数据
                                    mAdapter.loadMore(books);
                                    refreshlayout.finishLoadMore();
                                }
                                refreshlayout.finishLoadMore();
                            } else {
                                Toast.makeText(activity, dto.getMsg(), Toast.LENGTH_SHORT).show();
                                // The page is asked for again by the next load-more.
                                pageNum -= 1;
                                refreshlayout.finishLoadMore(false);
                            }
                        }
                    });
                }
            }, 100);
        } catch (Throwable t) {
        }
    }

    /**
     * Formats seconds as minutes:seconds with no zero padding; e.g. 125 gives "2:5".
     */
    public String showTime(int time) {
        int minute = time / 60;
        int second = time % 60;
        return minute + ":" + second;
    }
}
