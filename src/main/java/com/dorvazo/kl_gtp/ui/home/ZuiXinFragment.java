/*
 * init connects a RecyclerView and its adapter, opens a tapped book through GtpUtils.showGtp while
 * a loading dialog is shown, and registers refresh and load-more listeners on the refresh layout.
 * A refresh resets pageNum to 1 and replaces the whole list with up to 100 books, while load more
 * raises pageNum and appends a page of 15. Both requests send belong=1 and orderByType=1 and treat
 * code 10000 as success. Load more is switched off in init, so its listener only acts once load
 * more is enabled.
 */
package com.dorvazo.kl_gtp.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.dorvazo.kl_gtp.adapter.BaseRecyclerAdapter;
import com.dorvazo.kl_gtp.adapter.SmartViewHolder;
import com.dorvazo.kl_gtp.model.GBookDto;
import com.dorvazo.kl_gtp.utils.GtpUtils;
import com.dorvazo.kl_utils.GsonUtil;
import com.dorvazo.kl_utils.HttpRequestBack;
import com.dorvazo.kl_utils.NetUtils;
import com.dorvazo.kl_utils.model.ResponseDto;
import com.loopj.android.http.RequestParams;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.youth.banner.loader.ImageLoader;

import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

/**
 * Fragment that lists books from NetUtils.listGtp. A date header is shown above the first row of
 * each creation date.
 */
public class ZuiXinFragment extends Fragment {
    private HomeViewModel homeViewModel;
    LinearLayoutManager linearLayoutManager;
    private CollapsingToolbarLayout toolbarLayout;
    private PromptDialog promptDialog;
    /**
     * Number of the last page requested: a refresh sets it to 1, and each load-more run adds one
     * before sending it.
     */
    private int pageNum = 1;

    /**
     * Stores param in the arguments Bundle under the key "param", which the framework keeps when
     * the fragment is re-created.
     */
    public static ZuiXinFragment newInstance(String param) {
        Bundle bundle = new Bundle();
        bundle.putString("param", param);
        ZuiXinFragment fragment = new ZuiXinFragment();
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
        View root = inflater.inflate(R.layout.fragment_home_re_qu, container, false);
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
        // Binds GBookDto rows into book_list_item, where each row carries its own date header
        // block made of timeFlagDiv, timeFlag and timeFlagLine.
        BaseRecyclerAdapter<GBookDto> bookAdapter = new BaseRecyclerAdapter<GBookDto>(R.layout.book_list_item) {
            @Override
            protected void onBindViewHolder(SmartViewHolder holder, GBookDto model, int position) {
                // Example: createdAt values A, A, B give a header at position 0, none at 1 and a
                // header at 2. Each row compares only with the row before it, so the list must
                // arrive grouped by date to get one header per date. A null createdAt makes equals
                // throw, and the empty catch then skips the rest of this bind.
                try {
                    // Show the date header only for the first book of each date
                    if (position > 0 && model.getCreatedAt().equals(get(position - 1).getCreatedAt())) {
                        holder.findViewById(R.id.timeFlagDiv).setVisibility(View.GONE);
                        holder.findViewById(R.id.timeFlagLine).setVisibility(View.GONE);
                    } else {
                        // Both branches set visibility explicitly because a recycled holder may
                        // still carry the other state.
                        holder.viewVisible(R.id.timeFlagDiv);
                        holder.text(R.id.timeFlag, model.getCreatedAt());
                        holder.viewVisible(R.id.timeFlagLine);
                    }
                    holder.text(R.id.title, model.getName());
                    holder.text(R.id.desc, model.getRemark());
                    // Prefixing an empty string turns the numeric counts into text.
                    holder.text(R.id.look_num, "" + model.getLookCount());
                    holder.text(R.id.love_num, "" + model.getLikeCount());
                } catch (Throwable ignored) {
                }
            }
        };
        recyclerView.setAdapter(bookAdapter);
        bookAdapter.setOnItemClickListener((parent, itemView, position, id) -> {
            GBookDto book = bookAdapter.getItem(position);
            // The loading dialog is shown before the call, and the same dialog is passed to
            // showGtp.
            promptDialog.showLoading("正在打开...");
            GtpUtils.showGtp(getActivity(), book, promptDialog);
        });
        RefreshLayout refreshLayout = root.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);//启用没有更多数据时显示上拉加载
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        // autoRefresh starts the first fetch when the view is created, and
        // setEnableLoadMore(false) keeps the load-more listener below idle until load more is
        // enabled.
        refreshLayout.autoRefresh();
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(refreshLy -> {
            refreshLy.getLayout().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RequestParams requestParams = new RequestParams();
                    // Resetting to 1 means that a following load-more asks for page 2.
                    pageNum = 1;
                    requestParams.add("pageNum", pageNum + "");
                    requestParams.add("pageSize", "100");
                    requestParams.add("belong", "1");
                    requestParams.add("orderByType", "1");
                    NetUtils.listGtp(requestParams, new HttpRequestBack() {
                        @Override
                        public void success(ResponseDto res) {
                            if (10000 == res.getCode()) {
                                // Same JSON round trip as in the YSJ list. A null list keeps the
                                // old rows, but the refresh still ends as successful.
                                List<GBookDto> books = GsonUtil.stringToList(GsonUtil.beanToString(res.getData()), GBookDto.class);
                                if (null != books) {
                                    bookAdapter.refresh(books);
                                }
                                refreshLy.finishRefresh();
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
        // Runs the request 100 ms after the load-more gesture.
        refreshLayout.setOnLoadMoreListener(refreshLy -> {
            refreshLy.getLayout().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RequestParams requestParams = new RequestParams();
                    // pageNum is raised before the request is sent and is not lowered when the
                    // server returns another code, so the next attempt asks for the page after it.
                    pageNum++;
                    requestParams.add("pageNum", pageNum + "");
                    requestParams.add("pageSize", "15");
                    requestParams.add("belong", "1");
                    requestParams.add("orderByType", "1");
                    NetUtils.listGtp(requestParams, new HttpRequestBack() {
                        @Override
                        public void success(ResponseDto res) {
                            if (10000 == res.getCode()) {
                                List<GBookDto> books = GsonUtil.stringToList(GsonUtil.beanToString(res.getData()), GBookDto.class);
                                // A null or empty page counts as the end: a short toast appears
                                // and the footer switches to no-more-data, which resetNoMoreData
                                // clears on the next successful refresh.
                                if (null != books && !books.isEmpty()) {
                                    bookAdapter.loadMore(books);
                                    refreshLy.finishLoadMore();
                                } else {
                                    Toast.makeText(getContext(), "没有更多啦!", Toast.LENGTH_SHORT).show();
                                    refreshLy.finishLoadMoreWithNoMoreData();
                                }
                            } else {
                                Toast.makeText(getActivity(), res.getMsg(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }, 100);
        });
    }

    /**
     * Loads a banner image from a drawable resource, center-cropped. path must be an Integer
     * resource id, because the cast throws ClassCastException for any other type.
     */
    private class BannerImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource((int) path);
        }
    }
}
