/*
 * Shows a paged list of TxFlow records, each a request to withdraw G coins for a money amount,
 * with its status, account and creation time. initView wires the back button, a ListView that uses
 * a BaseRecyclerAdapter, and the refresh layout, then calls autoRefresh for the first page. A
 * refresh resets pageNum to 1 and replaces the rows through NetUtils.listOutFlow. loadMore raises
 * pageNum, appends the next page and lowers pageNum again when the answer carries another code.
 * Both paths ask for 15 rows per page and share pageNum and mAdapter.
 */
package com.dorvazo.kl_gtp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvazo.kl_gtp.R;
import com.dorvazo.kl_gtp.adapter.BaseRecyclerAdapter;
import com.dorvazo.kl_gtp.adapter.SmartViewHolder;
import com.dorvazo.kl_gtp.model.TxFlow;
import com.dorvazo.kl_utils.GsonUtil;
import com.dorvazo.kl_utils.HttpRequestBack;
import com.dorvazo.kl_utils.NetUtils;
import com.dorvazo.kl_utils.model.ResponseDto;
import com.loopj.android.http.RequestParams;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

public class TiXianFlowActivity extends AppCompatActivity {
    private BaseRecyclerAdapter<TxFlow> mAdapter;
    /**
     * Last page asked for. A refresh sets it to 1, and loadMore raises it before sending and
     * lowers it again on a code other than 10000.
     */
    private int pageNum = 1;
    private Activity activity;
    private RefreshLayout mRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.ti_xian_flow);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        initView();
    }

    private void initView() {
        findViewById(R.id.ivNavigateBefore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final ListView listView = findViewById(R.id.listView_xh);
        // The BaseRecyclerAdapter is set here on a ListView, and the same adapter is kept in
        // mAdapter for the refresh and load-more paths.
        listView.setAdapter(mAdapter = new BaseRecyclerAdapter<TxFlow>(R.layout.ti_xian_flow_item) {
            @Override
            protected void onBindViewHolder(SmartViewHolder holder, TxFlow o, int pos) {
                holder.text(R.id.title, "申请提现G币：" + o.getGtpAmount() + "  金额：" + o.getAmount() + "元");
                // Status "1" gives the waiting label, and any other value first gets the paid
                // label; "3" then overrides it with the rejected label.
                String status = "待审核";
                if ("1".equals(o.getStatus()))
                    status = "待审核";
                else
                    status = "已打款";
                // Only status "3" shows the reason line and the rejected icon. Rows with any other
                // status hide the reason line.
                if ("3".equals(o.getStatus())) {
                    holder.viewVisible(R.id.examine_reason);
                    holder.text(R.id.examine_reason, "原因：" + o.getExamineReason());
                    holder.image(R.id.image_status, R.drawable.ic_ju_jue);
                    status = "审核拒绝";
                } else holder.findViewById(R.id.examine_reason).setVisibility(View.GONE);
                // Status "1" gets the waiting icon and "2" the completed icon; other values set no
                // icon here.
                if ("1".equals(o.getStatus()))
                    holder.image(R.id.image_status, R.drawable.ic_deng_dai_shen_he);
                if ("2".equals(o.getStatus()))
                    holder.image(R.id.image_status, R.drawable.ic_wan_cheng);
                holder.text(R.id.remark, status + " 到款账户：" + o.getZfbAccount() + " " + o.getCreatedAt());
            }
        });
        mRefreshLayout = findViewById(R.id.refreshLayout_xh);
        mRefreshLayout.setOnLoadMoreListener(layout -> loadMore(layout));
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                RequestParams params = new RequestParams();
                pageNum = 1;
                params.add("pageNum", pageNum + "");
                params.add("pageSize", 15 + "");
                // Unlike loadMore, the refresh request is sent at once without a delay.
                NetUtils.listOutFlow(activity, params, new HttpRequestBack() {
                    @Override
                    public void success(ResponseDto responseDto) {
                        if (10000 == responseDto.getCode()) {
                            List<TxFlow> list = GsonUtil.stringToList(GsonUtil.beanToString(responseDto.getData()), TxFlow.class);
                            // An empty or null page keeps the rows already shown and only shows
                            // the empty toast. The refresh still ends as successful.
                            if (list != null && !list.isEmpty()) {
                                mAdapter.refresh(list);
                            } else {
                                Toast.makeText(activity, "查询为空", Toast.LENGTH_LONG).show();
                            }
                            refreshLayout.finishRefresh();
                            refreshLayout.resetNoMoreData();
                        } else {
                            // Any code other than 10000 shows the server's message and ends the
                            // refresh as failed, leaving the rows unchanged.
                            Toast.makeText(activity, responseDto.getMsg(), Toast.LENGTH_LONG).show();
                            refreshLayout.finishRefresh(false);
                        }
                    }
                });
            }
        });
        // Called after both listeners are set, so the first page comes through the refresh
        // listener above.
        mRefreshLayout.autoRefresh();
        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    //上拉加载
    private void loadMore(RefreshLayout layout) {
        // A Throwable from posting the request is dropped, and no finish call is made in that
        // case.
        try {
            layout.getLayout().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RequestParams params = new RequestParams();
                    // After a refresh pageNum is 1, so the first load-more asks for page 2. A
                    // failed answer puts pageNum back to 1, so the next try asks for page 2 again.
                    pageNum = pageNum + 1;
                    params.add("pageNum", pageNum +"");
                    params.add("pageSize", 15 + "");
                    NetUtils.listOutFlow(activity, params, new HttpRequestBack() {
                        @Override
                        public void success(ResponseDto responseDto) {
                            if (10000 == responseDto.getCode()) {
                                List<TxFlow> list = GsonUtil.stringToList(GsonUtil.beanToString(responseDto.getData()), TxFlow.class);
                                // A page with items is appended after the existing rows. A null or
                                // empty page ends loading with no more data.
                                if (list != null && !list.isEmpty()) {
                                    mAdapter.loadMore(list);
                                    layout.finishLoadMore();
                                } else {
                                    Toast.makeText(activity, "没有更多啦!", Toast.LENGTH_SHORT).show();
                                    //将不会再次触发加载更多事件
                                    layout.finishLoadMoreWithNoMoreData();
                                }
                            } else {
                                Toast.makeText(activity, responseDto.getMsg(), Toast.LENGTH_SHORT).show();
                                // The page is asked for again by the next load-more.
                                pageNum = pageNum - 1;
                                layout.finishLoadMore(false);
                            }
                        }
                    });
                }
            }, 100);
        } catch (Throwable e){}
    }

    /**
     * Splits a count of seconds into minutes and seconds with no zero padding, so 125 gives "2:5"
     * and 60 gives "1:0".
     */
    public String showTime(int time) {
        int minute = time / 60;
        int second = time % 60;
        return minute +":" + second;
    }
}
