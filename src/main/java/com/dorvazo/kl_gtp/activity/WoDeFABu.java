/*
 * Lists the current user's own posted media items in pages of 15, with pull-to-refresh, load-more,
 * delete per row and tap-to-open. pageNum is shared: the refresh listener resets it to 1, and
 * loadMore advances it and steps it back on failure. Each row parses the item's videoInfo JSON
 * into a MediaInfo for its cover and length, and shows a rejection reason when examineStatus is
 * "2". Deleting asks for confirmation and calls NetUtils.delBook; on success it triggers a full
 * refresh instead of removing the row locally. Tapping a row opens UserBookDetailActivity with the
 * item's id.
 */
package com.dorvazo.kl_gtp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.dorvazo.kl_gtp.R;
import com.dorvazo.kl_gtp.UserBookDetailActivity;
import com.dorvazo.kl_gtp.adapter.BaseRecyclerAdapter;
import com.dorvazo.kl_gtp.adapter.SmartViewHolder;
import com.dorvazo.kl_gtp.model.MediaInfo;
import com.dorvazo.kl_gtp.model.UserBook;
import com.dorvazo.kl_utils.GsonUtil;
import com.dorvazo.kl_utils.HttpRequestBack;
import com.dorvazo.kl_utils.NetUtils;
import com.dorvazo.kl_utils.model.ResponseDto;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.loopj.android.http.RequestParams;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class WoDeFABu extends AppCompatActivity {
    private RefreshLayout mRefreshLayout;
    private BaseRecyclerAdapter<UserBook> mAdapter;
    /**
     * Holds this activity so listeners, dialogs and network callbacks can use it as the Context.
     */
    private Activity activity;
    /**
     * Bound to the main thread's looper because it is created in onCreate. Message 1 carries a row
     * position in obj and tells the adapter that this row was removed.
     */
    private Handler handler;

    /**
     * Next page to request, counting from 1. Refresh resets it and loadMore increments it.
     */
    private int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.wo_de_fa_bu);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                if (msg.what == 1) {
                    // msg.obj must stringify to an integer position, e.g. obj 3 removes row 3; a
                    // non-numeric value makes Integer.valueOf throw NumberFormatException.
                    mAdapter.notifyItemRemoved(Integer.valueOf(msg.obj.toString()));
                }
                // Returning true marks every message as handled, including ones with other what
                // values, which are ignored.
                return true;
            }
        });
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
        ((ListView) findViewById(R.id.listView_xh)).setAdapter(mAdapter = new BaseRecyclerAdapter<UserBook>(R.layout.wo_de_fa_bu_itme_list) {
            @Override
            protected void onBindViewHolder(SmartViewHolder holder, UserBook book, int position) {
                // Media fields are best-effort. A missing or malformed videoInfo, or a null
                // length, throws inside the try, so this row's cover and duration are not set,
                // while the text fields below are still bound.
                try {
                    MediaInfo mediaInfo = GsonUtil.stringToBean(book.getVideoInfo(), MediaInfo.class);

                    holder.imageNet(R.id.media_img, mediaInfo.getImgUrl());
                    // Length is treated as seconds and formatted by showTime, e.g. 754 gives
                    // "12:34".
                    holder.text(R.id.time_length, showTime(mediaInfo.getLength().intValue()));
                } catch (Throwable t) {
                }
                holder.text(R.id.titile, book.getTitle());
                holder.text(R.id.author, book.getUserName());
                holder.text(R.id.tvCount, "" + book.getLikeCount());

                // Only examineStatus "2" shows not_pass with the reason; every other status hides
                // it, which also clears the label on a reused row view.
                if ("2".equals(book.getExamineStatus())) {
                    //审核不通过
                    holder.viewVisible(R.id.not_pass);
                    holder.text(R.id.not_pass, "审核不通过：" + book.getExamineReason());
                } else holder.findViewById(R.id.not_pass).setVisibility(View.GONE);
                //删除
                ImageView delView = (ImageView) holder.findViewById(R.id.del);
                // The id is stored as a tag on the row's view and read back when OK is pressed, so
                // the delete uses the item that row is bound to at that moment.
                delView.setTag("" + book.getId());
                delView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Nothing is deleted unless OK is pressed; cancel does nothing beyond the
                        // dialog.
                        MessageDialog.show((AppCompatActivity) activity, "提示", "删除将不在“广场”显示，但已购买的用户仍然可见，确认删除？", "确认", "取消")
                                .setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        //取消
                                        return false;
                                    }
                                })
                                .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        //删除
                                        del(view.getTag().toString());
                                        return false;
                                    }
                                });
                    }
                });
            }
        });
        mRefreshLayout = findViewById(R.id.refreshLayout_xh);
        // Load-more goes to loadMore below, which continues from pageNum.
        mRefreshLayout.setOnLoadMoreListener(this::loadMore);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                RequestParams requestParams = new RequestParams();
                // Refresh always restarts at page 1, so the next load-more asks for page 2.
                pageNum = 1;
                requestParams.add("pageNum", "" + pageNum);
                requestParams.add("pageSize", "" + 15);
                // loadMore sends the same belong and form values, so both requests query the same
                // list and differ only in pageNum.
                requestParams.add("belong", "" + 2);
                requestParams.add("form", "wodefabu");
                NetUtils.listUserGtp(activity, requestParams, new HttpRequestBack() {
                    @Override
                    public void success(ResponseDto dto) {
                        if (10000 == dto.getCode()) {
                            // dto.getData() is serialized back to JSON and then parsed as a list
                            // of UserBook.
                            List<UserBook> books = GsonUtil.stringToList(GsonUtil.beanToString(dto.getData()), UserBook.class);
                            // An empty first page clears the rows (the last post was deleted) and
                            // shows a toast.
                            if (books == null || books.isEmpty()) {
                                mAdapter.refresh(new ArrayList<>());
                                Toast.makeText(activity, "查询结果为空", Toast.LENGTH_SHORT).show();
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
                // position indexes the adapter's current list, so a tap opens the item that row
                // shows.
                UserBook userBook = mAdapter.get(position);
                Intent intent = new Intent(activity, UserBookDetailActivity.class);
                intent.putExtra("bookId", "" + userBook.getId());
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Sends the id string to NetUtils.delBook. On code 10000 it reloads from page 1 through
     * autoRefresh, which replaces all rows and can leave the list empty if this was the last item.
     */
    private void del(String bookId) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("bookId", bookId);

        NetUtils.delBook(activity, requestParams, new HttpRequestBack() {
            @Override
            public void success(ResponseDto dto) {
                if (10000 == dto.getCode()) {
                    mRefreshLayout.autoRefresh();
                    Toast.makeText(activity, "删除成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, dto.getMsg(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Waits 100 ms on the refresh layout's view, then requests the next page with the same filter
     * as refresh and appends the result.
     */
    private void loadMore(RefreshLayout refreshlayout) {
        try {
            refreshlayout.getLayout().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RequestParams requestParams = new RequestParams();
                    // Incremented before the request; e.g. after a refresh, the first load-more
                    // asks for page 2.
                    pageNum += 1;
                    requestParams.add("pageNum", "" + pageNum);
                    requestParams.add("pageSize", "" + 15);
                    requestParams.add("belong", "" + 2);
                    requestParams.add("form", "wodefabu");

                    NetUtils.listUserGtp(activity, requestParams, new HttpRequestBack() {
                        @Override
                        public void success(ResponseDto dto) {
                            if (10000 == dto.getCode()) {
                                //成功了
                                List<UserBook> books = GsonUtil.stringToList(GsonUtil.beanToString(dto.getData()), UserBook.class);
                                // An empty page means the end of the list.
                                // finishLoadMoreWithNoMoreData stops further load-more until a
                                // refresh calls resetNoMoreData.
                                if (books == null || books.isEmpty()) {
                                    Toast.makeText(activity, "没有更多啦!", Toast.LENGTH_SHORT).show();
                                    refreshlayout.finishLoadMoreWithNoMoreData();
                                } else {
                                    //查到了数据
                                    mAdapter.loadMore(books);
                                }
                                refreshlayout.finishLoadMore();
                            } else {
                                Toast.makeText(activity, dto.getMsg(), Toast.LENGTH_LONG).show();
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
     * Formats a length in seconds as minutes:seconds with no zero padding; e.g. 125 gives "2:5"
     * and 754 gives "12:34".
     */
    public String showTime(int time) {
        int minute = time / 60;
        int second = time % 60;
        return minute + ":" + second;
    }
}
