/*
 * Shows a paged list of tab entries for the type passed in the intent extra "type", sent as pType,
 * with the extra "title" shown as the header. The refresh layout drives all loading. A refresh
 * resets pageNum to 1 and replaces the adapter's items, and a load-more raises pageNum and
 * appends. pageNum is the state both share. Tapping an item copies its id, URL, format and name
 * into a GBookDto and passes it to GtpUtils.showGtp with the loading dialog already showing.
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
import com.dorvazo.kl_gtp.model.CaiNiLikeItem;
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
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

public class BookConfigListActivity extends AppCompatActivity {

    /**
     * Page of the last request: 1 after every refresh and raised before each load-more, so the
     * first load-more asks for page 2.
     */
    private int pageNum = 1;
    private PromptDialog promptDialog;
    private  Activity activity;
    private String title="";
    private TextView search_title;
    private String type="";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.activity = this;
        setContentView(R.layout.book_config_list);
        DeviceUtils.setStatusBarFullTransparent(this);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().hide();
        }
        try{
            // Status bar colouring runs on API 23 and up, and any failure in it is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }catch (Throwable t){

        }
        promptDialog = new PromptDialog(this);
        this.title = activity.getIntent().getStringExtra("title");
        this.type = activity.getIntent().getStringExtra("type");
        search_title = findViewById(R.id.search_title);
        // The "title" extra may be absent, in which case the layout's own header text stays.
        if(!StringUtils.isBlank(title)){
            search_title.setText(title);
        }
        findViewById(R.id.ivNavigateBefore).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        });
        init();
    }


    private void init(){

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));

        // Each row shows only the item's name and remark. Binding errors are swallowed per row.
        final BaseRecyclerAdapter adapter=new BaseRecyclerAdapter<CaiNiLikeItem>(R.layout.book_config_list_item) {
            @Override
            protected void onBindViewHolder(final SmartViewHolder holder, final CaiNiLikeItem model, int position)
            {
                try {
                    holder.text(R.id.title,model.getName());
                    holder.text(R.id.desc,model.getRemark());

                } catch (Throwable e) {
                }
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {

                // The clicked position indexes the adapter's current list, which holds refreshed
                // plus appended pages.
                CaiNiLikeItem item = (CaiNiLikeItem) adapter.getItem(position);
                final GBookDto dto = new GBookDto();
                dto.setId(item.getId());
                dto.setGtpUrl(item.getGtpUrl());
                dto.setGtpFormat(item.getGtpFormat());
                dto.setName(item.getName());
                // The dialog is shown before opening and handed to showGtp together with the
                // entry.
                promptDialog.showLoading("正在打开...");
                GtpUtils.showGtp(activity,dto,promptDialog);
            }
        });
        final RefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);//没有更多数据时Footer跟随内容
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        // The first page comes from this automatic refresh, handled by the refresh listener
        // registered below.
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // The request starts from a runnable posted 10 ms later on the layout's thread.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        final RequestParams params = new RequestParams();
                        // The page resets to 1 so that later load-mores continue from page 2.
                        // Every page is 15 items.
                        pageNum = 1;
                        params.add("pageNum",""+pageNum);
                        params.add("pageSize","15");
                        params.add("pType",type);
                        NetUtils.bookConfigList(params, new HttpRequestBack() {
                            @Override
                            public void success(ResponseDto responseDto) {
                                // Any code other than 10000 leaves the old items in place and
                                // ends the refresh as failed.
                                if(10000 == responseDto.getCode()){
                                    List<CaiNiLikeItem> list = GsonUtil.stringToList(GsonUtil.beanToString(responseDto.getData()), CaiNiLikeItem.class);
                                    // A null list changes nothing but ends the refresh. Any
                                    // non-null list, even an empty one, replaces the items and
                                    // re-enables load-more through resetNoMoreData.
                                    if(list!=null){
                                        adapter.refresh(list);
                                        refreshLayout.finishRefresh();
                                        // resetNoMoreData clears the state set when a load-more
                                        // found nothing, so paging can continue after a refresh.
                                        refreshLayout.resetNoMoreData();
                                    }else refreshLayout.finishRefresh(false);
                                    // An empty first page still replaces the list, leaving it
                                    // blank, and adds a no-results toast.
                                    if(list!=null&&list.isEmpty()){
                                        Toast.makeText(activity,"搜索结果为空", Toast.LENGTH_SHORT).show();
                                    }
                                }else refreshLayout.finishRefresh(false);
                            }


                        });

                    }
                }, 10);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        {
                            final RequestParams params = new RequestParams();
                            // The page is raised before the request, whatever that request later
                            // returns.
                            pageNum = pageNum+1;
                            params.add("pageNum",""+pageNum);
                            params.add("pageSize","15");
                            params.add("pType",type);
                            NetUtils.bookConfigList(params, new HttpRequestBack() {
                                @Override
                                public void success(ResponseDto responseDto) {
                                    // Load-more does not check the response code. Only a null or
                                    // empty list ends paging. For example, if page 3 returns 0
                                    // items, the footer switches to no-more-data until the next
                                    // refresh resets it.
                                    List<CaiNiLikeItem> list = GsonUtil.stringToList(GsonUtil.beanToString(responseDto.getData()), CaiNiLikeItem.class);
                                    if(list==null||list.isEmpty()){
                                        Toast.makeText(activity,"没有更多啦!",Toast.LENGTH_SHORT).show();
                                        refreshLayout.finishLoadMoreWithNoMoreData();
                                    }else{
                                        // Non-empty pages are appended after the items already
                                        // shown.
                                        adapter.loadMore(list);
                                        refreshLayout.finishLoadMore();
                                    }



                                }


                            });
                        }
                    }
                }, 100);

            }
        });
    }

}
