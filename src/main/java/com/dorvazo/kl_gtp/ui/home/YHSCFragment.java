/*
 * Shows a pull-to-refresh list of user-upload entries loaded through NetUtils.userUpload. Each row
 * reads its image and title straight from a CaiNiLikeItem. Its remark field holds JSON that is
 * parsed into a YSJItem for the description and the upload count. Tapping a row opens
 * SpecialListActivity with that item's name, type and image URL. The refresh runs when the view is
 * built and on each pull down, and load-more is disabled.
 */
package com.dorvazo.kl_gtp.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import me.leefeng.promptlibrary.PromptDialog;

/**
 * Fragment holding only the loading dialog as working state. The adapter lives in init and is
 * captured by the click and refresh callbacks.
 */
public class YHSCFragment extends Fragment {

    private HomeViewModel homeViewModel;

    LinearLayoutManager linearLayoutManager;

    private int pageNum = 1;

    private CollapsingToolbarLayout toolbarLayout;

    private PromptDialog promptDialog;
    /**
     * Stores param in the arguments Bundle under the key "param", which the framework keeps when
     * it recreates the fragment.
     */
    public static YHSCFragment newInstance(String param) {
        Bundle args = new Bundle();
        args.putString("param", param);
        YHSCFragment fragment = new YHSCFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
        View root = inflater.inflate(R.layout.yong_hu_shang_chuan, container, false);
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        promptDialog=new PromptDialog(getActivity());
        init(root);
        return root;
    }


    private void init(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // A local adapter is enough here because the only code that uses it is the pair of
        // listeners created in this same method.
        BaseRecyclerAdapter<CaiNiLikeItem> adapter = new BaseRecyclerAdapter<CaiNiLikeItem>(R.layout.yonghushangc_list_item) {

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, CaiNiLikeItem model, int position) {
                try {
                    holder.imageNet(R.id.headImg, model.getImgUrl());
                    holder.text(R.id.title, model.getName());
                    // Remark is a JSON string parsed per bind. For example, a count of 12 shows as
                    // "上传曲谱：12" under the description.
                    YSJItem ysjItem = GsonUtil.stringToBean(model.getRemark(), YSJItem.class);
                    holder.text(R.id.remark, ysjItem.getDesc());
                    holder.text(R.id.qpCount, "上传曲谱：" + ysjItem.getCount());
                } catch (Throwable throwable) {
                    holder.text(R.id.remark, "");
                    holder.text(R.id.qpCount, "");
                }
            }
        };
        recyclerView.setAdapter(adapter);
        //单击
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i is used to fetch the row's item, so the extras always match the row
                // that was tapped.
                CaiNiLikeItem item = adapter.getItem(i);
                Intent intent = new Intent(getActivity(), SpecialListActivity.class);
                intent.putExtra("title", item.getName());
                intent.putExtra("type", item.getType());
                intent.putExtra("image", item.getImgUrl());
                // Along with the title, type and image, the target activity gets the fixed marker
                // "YHSC" under the key "form".
                intent.putExtra("form", "YHSC");
                startActivityForResult(intent, 1);
            }
        });

        RefreshLayout refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        // autoRefresh shows the refresh state as soon as the list is set up, before any pull by
        // the user.
        refreshLayout.autoRefresh();
        //加载更多
        refreshLayout.setEnableLoadMore(false);
        //刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout layout) {
                // The request is posted with a 10 ms delay rather than sent straight from inside
                // onRefresh.
                layout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NetUtils.userUpload(new HttpRequestBack() {
                            @Override
                            public void success(ResponseDto responseDto) {
                                // Only code 10000 counts as success. Otherwise the server message
                                // is shown and the refresh ends as failed. A null parse result
                                // keeps the current rows.
                                if (10000 == responseDto.getCode()) {
                                    // Serializes the response data back to JSON and parses it as a
                                    // list of CaiNiLikeItem, the same round trip the
                                    // recommendation list uses.
                                    ArrayList<CaiNiLikeItem> items = GsonUtil.stringToList(GsonUtil.beanToString(responseDto.getData()), CaiNiLikeItem.class);
                                    if (items != null) {
                                        adapter.refresh(items);
                                    }

                                    layout.finishRefresh();
                                    layout.resetNoMoreData();
                                } else {
                                    Toast.makeText(layout.getLayout().getContext(), responseDto.getMsg(), Toast.LENGTH_LONG).show();
                                    // Passing false ends the refresh animation as failed, while
                                    // the current rows stay on screen.
                                    layout.finishRefresh(false);
                                }
                            }
                        });

                    }
                }, 10);
            }
        });

    }




}
