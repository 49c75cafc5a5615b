/*
 * Shows a pull-to-refresh list of entries fetched by NetUtils.yishujia, where each row shows an
 * image, a name and two values read from the item's JSON remark. onCreateView inflates the layout
 * and hands it to init, which sets up the RecyclerView, its adapter, the row click and the refresh
 * listener. A refresh replaces the adapter's whole list with the response data, and paging is
 * switched off. Tapping a row opens SpecialListActivity for that item.
 */
package com.dorvazo.kl_gtp.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.dorvazo.kl_gtp.R;
import com.dorvazo.kl_gtp.activity.SpecialListActivity;
import com.dorvazo.kl_gtp.adapter.BaseRecyclerAdapter;
import com.dorvazo.kl_gtp.adapter.SmartViewHolder;
import com.dorvazo.kl_gtp.model.CaiNiLikeItem;
import com.dorvazo.kl_gtp.model.YSJItem;
import com.dorvazo.kl_utils.GsonUtil;
import com.dorvazo.kl_utils.HttpRequestBack;
import com.dorvazo.kl_utils.NetUtils;
import com.dorvazo.kl_utils.model.ResponseDto;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

public class YSJFragment extends Fragment {
    private HomeViewModel homeViewModel;
    LinearLayoutManager linearLayoutManager;
    private CollapsingToolbarLayout toolbarLayout;
    private PromptDialog promptDialog;
    private int pageNum = 1;

    /**
     * Stores param in the arguments Bundle under the key "param", which the framework keeps when
     * the fragment is re-created.
     */
    public static YSJFragment newInstance(String param) {
        Bundle bundle = new Bundle();
        bundle.putString("param", param);
        YSJFragment fragment = new YSJFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        homeViewModel =
                ViewModelProviders.of(this).get(HomeViewModel.class);
        View root = inflater.inflate(R.layout.yi_shu_jia, container, false);
        linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        promptDialog = new PromptDialog(getActivity());
        init(root);
        return root;
    }

    private void init(View root) {
        RecyclerView recyclerView = root.findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // Rows bind CaiNiLikeItem models into yishujia_list_item, and the remark field holds a
        // JSON object that is parsed into a YSJItem on every bind.
        BaseRecyclerAdapter<CaiNiLikeItem> adapter = new BaseRecyclerAdapter<CaiNiLikeItem>(R.layout.yishujia_list_item) {
            @Override
            protected void onBindViewHolder(SmartViewHolder holder, CaiNiLikeItem model, int position) {
                try {
                    holder.imageNet(R.id.headImg, model.getImgUrl());
                    holder.text(R.id.title, model.getName());
                    // If parsing fails, either here or through a null result at getDesc, the catch
                    // blanks both fields so a recycled row does not keep the previous item's text.
                    // Example: a remark whose count is 12 yields the label 曲谱：12.
                    YSJItem ysjItem = GsonUtil.stringToBean(model.getRemark(), YSJItem.class);
                    holder.text(R.id.remark, ysjItem.getDesc());
                    holder.text(R.id.qpCount, "曲谱：" + ysjItem.getCount());
                } catch (Throwable ignored) {
                    holder.text(R.id.remark, "");
                    holder.text(R.id.qpCount, "");
                }
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((parent, itemView, position, id) -> {
            CaiNiLikeItem item = adapter.getItem(position);
            // The tapped item's name, type and image go to SpecialListActivity as extras, and the
            // activity is started with request code 1.
            Intent intent = new Intent(getActivity(), SpecialListActivity.class);
            intent.putExtra("title", item.getName());
            intent.putExtra("type", item.getType());
            intent.putExtra("image", item.getImgUrl());
            intent.putExtra("form", "YSJ");
            startActivityForResult(intent, 1);
        });
        RefreshLayout refreshLayout = root.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);//启用没有更多数据时显示上拉加载
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        // autoRefresh starts a refresh when the view is created, and with load more disabled on
        // the next line, pull-down refresh is the only way rows are loaded here.
        refreshLayout.autoRefresh();
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(refreshLy -> {
            // The request is posted to the refresh layout's message queue with a 10 ms delay
            // instead of being sent directly from the listener.
            refreshLy.getLayout().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NetUtils.yishujia(new HttpRequestBack() {
                        @Override
                        public void success(ResponseDto res) {
                            // 10000 is the success code. Any other code shows the server message
                            // and ends the refresh as failed.
                            if (10000 == res.getCode()) {
                                // getData is serialized back to JSON and parsed as a list, which
                                // turns whatever object the response holds into typed
                                // CaiNiLikeItem values. A null list leaves the current rows in
                                // place, yet the refresh still finishes as a success.
                                List<CaiNiLikeItem> books = GsonUtil.stringToList(GsonUtil.beanToString(res.getData()), CaiNiLikeItem.class);
                                if (null != books) {
                                    adapter.refresh(books);
                                }
                                refreshLy.finishRefresh();
                                // Clears any no-more-data state on the footer after a successful
                                // refresh.
                                refreshLy.resetNoMoreData();
                            } else {
                                Toast.makeText(refreshLy.getLayout().getContext(), res.getMsg(), Toast.LENGTH_LONG).show();
                                refreshLy.finishRefresh(false);
                            }
                        }
                    });
                }
            }, 10);
        });
    }
}
