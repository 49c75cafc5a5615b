/*
 * Lists books page by page in a RecyclerView under a pull-to-refresh layout; each page comes from
 * NetUtils.listGtp and is parsed into GBookDto rows. Refresh resets pageNum to 1 and replaces the
 * rows. Load-more raises pageNum, appends, and lowers it again on a failed reply, so both
 * listeners share that one counter. A tap on a row shows a loading dialog and hands the book and
 * the dialog to GtpUtils.showGtp.
 */
package com.dorvazo.kl_gtp.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.youth.banner.loader.ImageLoader;

import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

public class ReQuFragment extends Fragment {

    private HomeViewModel homeViewModel;
    private CollapsingToolbarLayout toolbarLayout;
    private PromptDialog promptDialog;
    /**
     * Last page requested: 1 after each refresh, and one higher after each load-more that gets a
     * success code.
     */
    private int pageNum = 1;

    LinearLayoutManager linearLayoutManager;

    /**
     * The text is stored under the key param in the arguments Bundle, which the framework keeps
     * when it recreates the fragment.
     */
    public static ReQuFragment newInstance(String param) {
        Bundle args = new Bundle();
        ReQuFragment fragment = new ReQuFragment();
        args.putString("param", param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
        View view = inflater.inflate(R.layout.fragment_home_re_qu, container,false);
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // One dialog per created view, tied to the host activity; every row tap reuses it.
        promptDialog=new PromptDialog(getActivity());
        init(view);
        return view;
    }
    private void init(View root) {
        RecyclerView recyclerView = root.findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL));
        final BaseRecyclerAdapter<GBookDto> adapter = new BaseRecyclerAdapter<GBookDto>(R.layout.book_list_item) {
            @Override
            protected void onBindViewHolder(SmartViewHolder holder, GBookDto model, int position) {
                // Fields are set in order; if one throws, the rest of that row keep what the
                // reused view last showed.
                try {
                    holder.text(R.id.title, model.getName());
                    holder.text(R.id.desc, model.getRemark());
                    holder.text(R.id.look_num, model.getLookCount()+"");
                    holder.text(R.id.love_num, model.getLikeCount()+"");
                }catch (Throwable e){
                }
            }
        };
        recyclerView.setAdapter(adapter);
        //item监听器
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view,
                                    final int position, final long id)
            {
                // getItem takes the position reported by the adapter's click.
                GBookDto bookDto = adapter.getItem(position);
                // The dialog is shown before the call and passed into showGtp; nothing in this
                // class hides it.
                promptDialog.showLoading("正在打开...");
                GtpUtils.showGtp(getActivity(), bookDto, promptDialog);
            }
        });

        RefreshLayout refreshLayout = root.findViewById(R.id.refreshLayout);
        // When there is no more data, the footer keeps following the list content, so the
        // end-of-list footer appears right after the last row.
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // The request is posted to run 10 ms after the refresh starts.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //执行刷新数据
                        RequestParams requestParams = new RequestParams();
                        pageNum = 1;
                        requestParams.add("pageNum", pageNum+"");
                        requestParams.add("pageSize", 15 + "");
                        // Page size 15 and belong 1 are the same values load-more sends, so its
                        // pages continue this listing.
                        requestParams.add("belong", 1 + "");
                        NetUtils.listGtp(requestParams, new HttpRequestBack() {
                            @Override
                            public void success(ResponseDto bean) {
                                if(10000 == bean.getCode()){
                                    List<GBookDto> gtps = GsonUtil.stringToList(GsonUtil.beanToString(bean.getData()), GBookDto.class);
                                    // A null parse keeps the old rows; an empty list is still
                                    // passed to refresh, unlike load-more, which treats an empty
                                    // page as the end.
                                    if(gtps != null){
                                        adapter.refresh(gtps);
                                    }
                                    refreshLayout.finishRefresh();
                                    // Re-opens load-more after finishLoadMoreWithNoMoreData had
                                    // closed it.
                                    refreshLayout.resetNoMoreData();
                                }else{
                                    // Any other code shows the server's message, through the view's
                                    // context, which outlives a detached fragment's activity.
                                    Toast.makeText(refreshLayout.getLayout().getContext(), bean.getMsg(),Toast.LENGTH_LONG).show();
                                    refreshLayout.finishRefresh(false);
                                }
                            }
                        });
                    }
                },10);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //执行刷新数据
                        RequestParams requestParams = new RequestParams();
                        // Example: right after a refresh pageNum is 1, so this asks for page 2; a
                        // failed reply sets it back to 1, and the next try asks for 2 again.
                        pageNum = pageNum + 1;
                        requestParams.add("pageNum", pageNum+"");
                        requestParams.add("pageSize", 15 + "");
                        requestParams.add("belong", 1 + "");
                        NetUtils.listGtp(requestParams, new HttpRequestBack() {
                            @Override
                            public void success(ResponseDto bean) {
                                if(10000 == bean.getCode()){
                                    List<GBookDto> gtps = GsonUtil.stringToList(GsonUtil.beanToString(bean.getData()), GBookDto.class);
                                    // A null or empty page means the end: the footer switches to
                                    // no-more-data and stays that way until a refresh resets it.
                                    if(gtps != null && !gtps.isEmpty()){
                                        adapter.loadMore(gtps);
                                        refreshLayout.finishLoadMore();
                                    }else{
                                        Toast.makeText(refreshLayout.getLayout().getContext(), "没有更多啦!", Toast.LENGTH_SHORT).show();
                                        refreshLayout.finishLoadMoreWithNoMoreData();
                                    }
                                }else{
                                    Toast.makeText(refreshLayout.getLayout().getContext(), bean.getMsg(),Toast.LENGTH_LONG).show();
                                    // The page is asked for again by the next load-more.
                                    pageNum = pageNum - 1;
                                    refreshLayout.finishLoadMore(false);
                                }
                            }
                        });
                    }
                },100);
            }
        });
    }
    /**
     * Reads path as a drawable resource id and crops the image to fill the view; a path that is
     * not an Integer fails the cast.
     */
    private class BannerImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource((Integer)path);
        }
    }
}
