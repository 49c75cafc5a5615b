/*
 * Opens a collapsing-toolbar screen for one list of CaiNiLikeItem entries. The launching Intent
 * supplies the title, the type sent to the server, a header image address and a form value.
 * onCreate loads the header image on a background thread, builds the list and its adapter, and
 * starts a refresh that asks NetUtils.bookConfigList for page 1 with a page size of 100 and pType
 * set to type. Load-more is turned off, so that single page is all the list shows. The form value
 * decides what a tapped row does.
 */
package com.dorvazo.kl_gtp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.dorvazo.kl_gtp.R;
import com.dorvazo.kl_gtp.UserBookDetailActivity;
import com.dorvazo.kl_gtp.adapter.BaseRecyclerAdapter;
import com.dorvazo.kl_gtp.adapter.SmartViewHolder;
import com.dorvazo.kl_gtp.model.CaiNiLikeItem;
import com.dorvazo.kl_gtp.model.GBookDto;
import com.dorvazo.kl_gtp.utils.GtpUtils;
import com.dorvazo.kl_utils.DeviceUtils;
import com.dorvazo.kl_utils.GsonUtil;
import com.dorvazo.kl_utils.HttpRequestBack;
import com.dorvazo.kl_utils.NetUtils;
import com.dorvazo.kl_utils.model.ResponseDto;
import com.loopj.android.http.RequestParams;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

public class SpecialListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Sent as pType with the list request; it comes from the Intent extra "type".
     */
    private String type = "";
    private String title = "";
    /**
     * Address of the header image, read from the Intent extra "image" and fetched by the
     * background thread in onCreate.
     */
    private String image = "";
    private static Dialog mDialog;
    private Activity activity;
    private CollapsingToolbarLayout toolbarLayout;
    private PromptDialog promptDialog;
    /**
     * Compared with "YSJ" and "YHSC" on each item click. A null value or any other value makes row
     * taps do nothing.
     */
    private String form = "";

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.special_list);
        activity = SpecialListActivity.this;
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        toolbarLayout = findViewById(R.id.toolbarLayout);
        promptDialog = new PromptDialog(this);
        // All four extras are read before the toolbar, the image thread and the click listener use
        // them.
        this.title = activity.getIntent().getStringExtra("title");
        this.type = activity.getIntent().getStringExtra("type");
        this.image = activity.getIntent().getStringExtra("image");
        this.form = activity.getIntent().getStringExtra("form");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        // The image is fetched off the main thread, and the drawable is then set through
        // toolbarLayout.post, because views may only be changed on the main thread.
        new Thread(new Runnable() {
            public void run() {
                final Bitmap bitmap = DeviceUtils.getHttpBitmap(image);
                toolbarLayout.post(new Runnable() {
                    public void run() {
                        BitmapDrawable bd = new BitmapDrawable(bitmap);
                        toolbarLayout.setBackground(bd);
                    }
                });
            }
        }).start();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The adapter starts with an empty list and receives this activity as its third argument.
        // Rows show only the name and remark.
        BaseRecyclerAdapter<CaiNiLikeItem> adapter = new BaseRecyclerAdapter<CaiNiLikeItem>(new ArrayList<>(), R.layout.book_config_list_item, this) {
            @Override
            protected void onBindViewHolder(SmartViewHolder holder, CaiNiLikeItem o, int position) {
                holder.text(R.id.title, o.getName());
                holder.text(R.id.desc, o.getRemark());
            }
        };
        mRecyclerView.setAdapter(adapter);
        //item的监听事件
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For "YSJ", the id, GTP URL, format and name are copied from the item into a new
                // GBookDto, the loading dialog is shown, and both are handed to GtpUtils.showGtp.
                if ("YSJ".equals(form)) {
                    CaiNiLikeItem item = adapter.getItem(position);
                    GBookDto gBookDto = new GBookDto();
                    gBookDto.setId(item.getId());
                    gBookDto.setGtpUrl(item.getGtpUrl());
                    gBookDto.setGtpFormat(item.getGtpFormat());
                    promptDialog.showLoading("正在打开...");
                    gBookDto.setName(item.getName());
                    GtpUtils.showGtp(activity, gBookDto, promptDialog);
                } else if ("YHSC".equals(form)) {
                    // For "YHSC", the item id is turned into a string and passed as the "bookId"
                    // extra, so an id of 42 is sent as "42".
                    CaiNiLikeItem item = adapter.getItem(position);
                    Intent intent = new Intent(activity, UserBookDetailActivity.class);
                    intent.putExtra("bookId", item.getId() + "");
                    activity.startActivity(intent);
                }
            }
        });
        RefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);//没有更多数据之后，取消回滚动作
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Starts the only load this screen makes by itself. With load-more disabled on the next
        // line, pulling down again is the only way to ask for the list again.
        refreshLayout.autoRefresh();
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // The request is posted on the layout to run 100 ms later, not inside the listener
                // call.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RequestParams params = new RequestParams();
                        // Page 1 with a size of 100 is the whole request, because no other page is
                        // ever asked for.
                        params.add("pageNum", "1");
                        params.add("pageSize", "100");
                        params.add("pType", type);
                        NetUtils.bookConfigList(params, new HttpRequestBack() {
                            @Override
                            public void success(ResponseDto responseDto) {
                                // Only code 10000 updates the list; a null list leaves it
                                // unchanged, and an empty one clears it and shows the empty-result
                                // toast. Every answer ends the refresh.
                                if (10000 == responseDto.getCode()) {
                                    // The data object is written back to a JSON string and then
                                    // parsed again as a list of CaiNiLikeItem.
                                    List<CaiNiLikeItem> list = GsonUtil.stringToList(GsonUtil.beanToString(responseDto.getData()), CaiNiLikeItem.class);
                                    if (list != null) {
                                        adapter.refresh(list);
                                        refreshLayout.finishRefresh();
                                        refreshLayout.resetNoMoreData();
                                    } else refreshLayout.finishRefresh(false);
                                    if (list != null && list.isEmpty()) {
                                        Toast.makeText(activity, "搜索结果为空", Toast.LENGTH_SHORT).show();
                                    }
                                } else refreshLayout.finishRefresh(false);
                            }
                        });
                    }
                }, 100);
            }
        });
    }

    /**
     * Has no body, so any click that reaches the activity's own handler does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
