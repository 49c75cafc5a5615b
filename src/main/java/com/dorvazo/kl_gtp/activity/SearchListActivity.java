/*
 * Shows the results of a keyword search as a paged list of GBookDto items and opens the one that
 * is tapped. onCreate reads the keyword from the launching Intent, sets the header and then calls
 * init, which builds the list, its adapter and the pull-to-refresh layout. A refresh resets
 * pageNum to 1 and replaces the adapter contents. Each load-more raises pageNum and appends the
 * next page. Both paths send the keyword, a page size of 15 and belong set to "1" through
 * NetUtils.listGtp, and pageNum is the state they share.
 */
package com.dorvazo.kl_gtp.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvazo.kl_gtp.R;
import com.dorvazo.kl_gtp.adapter.BaseRecyclerAdapter;
import com.dorvazo.kl_gtp.adapter.SmartViewHolder;
import com.dorvazo.kl_gtp.model.GBookDto;
import com.dorvazo.kl_gtp.utils.GtpUtils;
import com.dorvazo.kl_utils.DeviceUtils;
import com.dorvazo.kl_utils.GsonUtil;
import com.dorvazo.kl_utils.HttpRequestBack;
import com.dorvazo.kl_utils.NetUtils;
import com.dorvazo.kl_utils.StringUtils;
import com.dorvazo.kl_utils.model.ResponseDto;
import com.loopj.android.http.RequestParams;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

public class SearchListActivity extends AppCompatActivity {

    private Activity activity;
    /**
     * Page of the last request. It starts at 1, every refresh sets it back to 1, and each
     * load-more raises it by one before sending.
     */
    private int pageNum = 1;
    private PromptDialog promptDialog;
    /**
     * Search keyword from the Intent extra "keyWord"; it is sent unchanged with every page
     * request.
     */
    private String keyWord = "";
    private TextView search_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.search_list);
        DeviceUtils.setStatusBarFullTransparent(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        try {
            // The status bar colour and the full-screen layout flag are applied only on API 23 and
            // above. Any Throwable is swallowed, so a failure here leaves the default bar look and
            // the screen still opens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        } catch (Throwable e) {
        }
        promptDialog = new PromptDialog(this);
        keyWord = activity.getIntent().getStringExtra("keyWord");
        search_title = findViewById(R.id.search_title);
        // The title is replaced only for a non-blank keyword. A keyword longer than 8 characters
        // is cut to its first 8 plus "...", so "abcdefghijk" shows as "abcdefgh... 的搜索结果".
        if (!StringUtils.isBlank(keyWord)) {
            String temp = keyWord;
            if (keyWord.length() > 8)
                temp = keyWord.substring(0, 8) + "...";
            search_title.setText(temp + " 的搜索结果");
        }
        findViewById(R.id.ivNavigateBefore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // init uses promptDialog and keyWord, so it runs after both are set above.
        init();
    }

    private void init() {
        RecyclerView mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        // Each row shows the name and remark plus the look and like counts, which are turned into
        // strings before binding. A Throwable while binding is dropped, which leaves that row
        // partly filled.
        BaseRecyclerAdapter<GBookDto> adapter = new BaseRecyclerAdapter<GBookDto>(R.layout.book_list_item) {

            //自定义绑定
            @Override
            protected void onBindViewHolder(SmartViewHolder holder, GBookDto book, int position) {
                try {
                    holder.text(R.id.title, book.getName());
                    holder.text(R.id.desc, book.getRemark());
                    holder.text(R.id.look_num, book.getLookCount() + "");
                    holder.text(R.id.love_num, book.getLikeCount() + "");
                } catch (Throwable e) {
                }
            }
        };
        mRecyclerView.setAdapter(adapter);
        //item的监听事件
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The loading dialog is shown before GtpUtils.showGtp is called, and the same
                // dialog is passed to it.
                GBookDto gBook = adapter.getItem(position);
                promptDialog.showLoading("正在打开...");
                GtpUtils.showGtp(activity, gBook, promptDialog);
            }
        });
        RefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        //没有更多数据之后，取消回滚动作
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        // Starts the first refresh when the screen opens; the list itself is filled by the refresh
        // listener set on the next statement.
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(refreshLy -> {
            // The request is posted on the layout to run 10 ms later instead of being sent inside
            // the listener call itself.
            refreshLy.getLayout().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RequestParams params = new RequestParams();
                    // Going back to page 1 here means the next load-more asks for page 2.
                    pageNum = 1;
                    params.add("pageNum", pageNum + "");
                    params.add("pageSize", 15 + "");
                    params.add("belong", "1");
                    params.add("keyWord", keyWord);
                    NetUtils.listGtp(params, new HttpRequestBack() {
                        @Override
                        public void success(ResponseDto responseDto) {
                            // Only code 10000 touches the list; any other code leaves the current
                            // results as they are and ends the refresh as failed.
                            if (10000 == responseDto.getCode()) {
                                // The data object is written back to a JSON string and then parsed
                                // again as a list of GBookDto.
                                List<GBookDto> list = GsonUtil.stringToList(GsonUtil.beanToString(responseDto.getData()), GBookDto.class);
                                // A null list changes nothing but ends the refresh, while an empty
                                // list still clears the adapter and then shows the empty-result
                                // toast below.
                                if (list != null) {
                                    adapter.refresh(list);
                                    refreshLy.finishRefresh();
                                    //Adapter数据刷新之后，NoMoreData状态应该被重置，否则就不会再有加载了
                                    refreshLy.resetNoMoreData();
                                } else refreshLy.finishRefresh(false);
                                if (list != null && list.isEmpty()) {
                                    Toast.makeText(activity, "搜索结果为空", Toast.LENGTH_SHORT).show();
                                }
                            } else refreshLy.finishRefresh(false);
                        }
                    });
                }
            }, 10);
        });
        refreshLayout.setOnLoadMoreListener(refreshLy -> {
            refreshLy.getLayout().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RequestParams params = new RequestParams();
                    // pageNum is raised before the answer arrives, so it counts the pages asked
                    // for. For example, after a refresh and two load-mores it is 3.
                    pageNum = pageNum + 1;
                    params.add("pageNum", pageNum + "");
                    params.add("pageSize", 15 + "");
                    params.add("belong", "1");
                    params.add("keyWord", keyWord);
                    NetUtils.listGtp(params, new HttpRequestBack() {
                        @Override
                        public void success(ResponseDto responseDto) {
                            // Unlike the refresh path, this path does not check the response code,
                            // so the data is parsed whatever code came back.
                            List<GBookDto> list = GsonUtil.stringToList(GsonUtil.beanToString(responseDto.getData()), GBookDto.class);
                            // A page with items is appended after the rows already shown. A null
                            // or empty page shows the "no more" toast and stops the footer.
                            if (list != null && !list.isEmpty()) {
                                adapter.loadMore(list);
                                refreshLy.finishLoadMore();
                            } else {
                                Toast.makeText(activity, "没有更多啦!", Toast.LENGTH_SHORT).show();
                                //将不会再次触发加载更多事件
                                refreshLy.finishLoadMoreWithNoMoreData();
                            }
                        }
                    });
                }
            }, 100);
        });
    }

}
