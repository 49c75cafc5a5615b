/*
 * Builds a recommendation screen with three parts: a banner cycling local drawables, a
 * pull-to-refresh list where each row shows three liked items, and six album tiles filled by a
 * separate request on a worker thread. Tapping a row image passes the item's id to open. open
 * finds that item in the adapter's rows, builds a GBookDto from it and hands it to
 * GtpUtils.showGtp together with the shared loading dialog. Each album tile stores its item as
 * JSON in the view tag. goList parses that JSON back and starts BookConfigListActivity with the
 * item's name and type. The list and the tiles load independently, so either can fill before the
 * other.
 */
package com.dorvazo.kl_gtp.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.dorvazo.kl_gtp.R;
import com.dorvazo.kl_gtp.activity.BookConfigListActivity;
import com.dorvazo.kl_gtp.adapter.BaseRecyclerAdapter;
import com.dorvazo.kl_gtp.adapter.SmartViewHolder;
import com.dorvazo.kl_gtp.model.CaiNiLikeItem;
import com.dorvazo.kl_gtp.model.CaiNiLikeList;
import com.dorvazo.kl_gtp.model.GBookDto;
import com.dorvazo.kl_gtp.utils.GtpUtils;
import com.dorvazo.kl_utils.DeviceUtils;
import com.dorvazo.kl_utils.GsonUtil;
import com.dorvazo.kl_utils.HttpRequestBack;
import com.dorvazo.kl_utils.NetUtils;
import com.dorvazo.kl_utils.model.ResponseDto;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

/**
 * Fragment whose adapter field and promptDialog are shared between the list binding code and open,
 * so both are set up in onCreateView before any tap can reach open.
 */
public class TuiJianFragment extends Fragment {

    private HomeViewModel homeViewModel;

    LinearLayoutManager linearLayoutManager;

    private int pageNum = 1;

    private CollapsingToolbarLayout toolbarLayout;

    private PromptDialog promptDialog;

    /**
     * Stores param in the arguments Bundle under the key "param", which the framework keeps when
     * it recreates the fragment.
     */
    public static TuiJianFragment newInstance(String param) {
        Bundle args = new Bundle();
        args.putString("param", param);
        TuiJianFragment fragment = new TuiJianFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // ViewModelProviders.of(this) scopes the HomeViewModel to this fragment rather than to the
        // activity.
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
        View root = inflater.inflate(R.layout.fragment_home_tui_jian, container, false);
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // Created before init so that open, reached from list taps, already has a dialog to show.
        promptDialog = new PromptDialog(getActivity());
        init(root);

        Banner banner = root.findViewById(R.id.banner);
        // BannerImageLoader casts each entry to Integer, so the images list below must hold
        // drawable resource ids, not URLs.
        banner.setImageLoader(new BannerImageLoader());
        List<Integer> images = new ArrayList<>();
        images.add(R.drawable.ban1);
        images.add(R.drawable.ban1);
        banner.setImages(images);
        //开始轮播
        banner.start();
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {

            }
        });
        return root;
    }

    /**
     * Kept as a field rather than a local because open searches its rows by index after binding is
     * done.
     */
    BaseRecyclerAdapter<CaiNiLikeList> adapter;

    /**
     * Wires the list, its pull-to-refresh and the refresh button, then starts the album tiles
     * through initZj.
     */
    private void init(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Each row is one CaiNiLikeList. Its likes at indexes 0, 1 and 2 fill the slots
        // text1/img1, text2/img2 and text3/img3.
        adapter = new BaseRecyclerAdapter<CaiNiLikeList>(R.layout.cai_ni_xi_huan_item) {

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, CaiNiLikeList model, int position) {
                // A row with fewer than three likes makes get throw. The catch swallows it, so
                // slots bound before the throw stay filled and the later ones are left unchanged.
                try {
                    holder.text(R.id.text1, model.getLikes().get(0).getName());
                    holder.imageNet(R.id.img1, model.getLikes().get(0).getImgPath());
                    // holder.tag puts the item id on the image view and returns that view. The
                    // click handler reads the id back from the tag as a string and passes it to
                    // open.
                    holder.tag(R.id.img1,model.getLikes().get(0).getId()).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            open(view.getTag().toString());
                        }
                    });

                    holder.text(R.id.text2, model.getLikes().get(1).getName());
                    holder.imageNet(R.id.img2, model.getLikes().get(1).getImgPath());
                    holder.tag(R.id.img2,model.getLikes().get(1).getId()).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            open(view.getTag().toString());
                        }
                    });

                    holder.text(R.id.text3, model.getLikes().get(2).getName());
                    holder.imageNet(R.id.img3, model.getLikes().get(2).getImgPath());
                    holder.tag(R.id.img3,model.getLikes().get(2).getId()).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            open(view.getTag().toString());
                        }
                    });
                } catch (Throwable throwable) {

                }

            }
        };
        recyclerView.setAdapter(adapter);
        //单击
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });

        RefreshLayout refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        refreshLayout.autoRefresh();
        //加载更多
        refreshLayout.setEnableLoadMore(false);
        //刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout layout) {
                // The request is posted to the layout's message queue with a 10 ms delay instead
                // of being sent straight from inside onRefresh.
                layout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NetUtils.caiNiLike(new HttpRequestBack() {
                            @Override
                            public void success(ResponseDto responseDto) {
                                // Only code 10000 counts as success. Any other code shows the
                                // server message and ends the refresh as failed.
                                if (10000 == responseDto.getCode()) {
                                    // Serializes the response data back to JSON and parses it as a
                                    // list of CaiNiLikeList, which gives typed rows whatever form
                                    // getData returns.
                                    List<CaiNiLikeList> groups = GsonUtil.stringToList(GsonUtil.beanToString(responseDto.getData()), CaiNiLikeList.class);
                                    // A null parse result keeps the current rows, but the refresh
                                    // still finishes as a success.
                                    if (groups != null) {
                                        adapter.refresh(groups);
                                    }

                                    layout.finishRefresh();
                                    // Clears any no-more-data state on the footer so a later
                                    // refresh starts from a normal state.
                                    layout.resetNoMoreData();
                                } else {
                                    Toast.makeText(layout.getLayout().getContext(), responseDto.getMsg(), Toast.LENGTH_LONG).show();
                                    // Passing false ends the refresh animation as failed instead
                                    // of successful.
                                    layout.finishRefresh(false);
                                }
                            }
                        });

                    }
                }, 10);
            }
        });

        // The shua_xin button goes through the same refresh listener by calling autoRefresh again.
        view.findViewById(R.id.shua_xin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshLayout.autoRefresh();
            }
        });


        // The album tiles load on their own thread, in parallel with the list refresh.
        initZj(view);
    }

    /**
     * Fills six image and text pairs from the zhuanJi response. Tiles 1 to 3 take likes 0 to 2 of
     * group 0, and tiles 4 to 6 take likes 0 to 2 of group 1. For example, zj_img5 shows
     * groups[1].likes[1].
     */
    private void initZj(View view) {

        //专辑等
        final ImageView zj_img1 = view.findViewById(R.id.zj_img1);
        final TextView zj_text1 = view.findViewById(R.id.zj_text1);
        // The tag is set only once album data arrives; a tap before that does nothing. It holds
        // the JSON of a CaiNiLikeItem, which goList parses.
        zj_img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag() != null) goList(view.getTag().toString());
            }
        });
        final ImageView zj_img2 = view.findViewById(R.id.zj_img2);
        final TextView zj_text2 = view.findViewById(R.id.zj_text2);
        zj_img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag() != null) goList(view.getTag().toString());
            }
        });
        final ImageView zj_img3 = view.findViewById(R.id.zj_img3);
        final TextView zj_text3 = view.findViewById(R.id.zj_text3);
        zj_img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag() != null) goList(view.getTag().toString());
            }
        });
        final ImageView zj_img4 = view.findViewById(R.id.zj_img4);
        final TextView zj_text4 = view.findViewById(R.id.zj_text4);
        zj_img4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag() != null) goList(view.getTag().toString());
            }
        });
        final ImageView zj_img5 = view.findViewById(R.id.zj_img5);
        final TextView zj_text5 = view.findViewById(R.id.zj_text5);
        zj_img5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag() != null) goList(view.getTag().toString());
            }
        });
        final ImageView zj_img6 = view.findViewById(R.id.zj_img6);
        final TextView zj_text6 = view.findViewById(R.id.zj_text6);
        zj_img6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag() != null) goList(view.getTag().toString());
            }
        });
        // Runs on the thread started at the end of initZj, so the blocking getHttpBitmap calls
        // stay off the main thread.
        Runnable downloadRunnable = new Runnable() {
            @Override
            public void run() {
                // Looper.prepare gives this worker thread its own message queue. Looper.loop at
                // the end blocks while processing it and returns once the answer quits it.
                Looper.prepare();

                {
                    NetUtils.zhuanJi(new HttpRequestBack() {
                        @Override
                        public void success(ResponseDto responseDto) {
                            // Quits before the code is checked, so the loop ends whether or not
                            // the answer is a success. quitSafely still lets messages that are
                            // already due run first.
                            Looper.myLooper().quitSafely();
                            // For any other code the tiles keep no tag, so their taps do nothing,
                            // and no message is shown.
                            if (10000 == responseDto.getCode()) {
                                // Uses the same JSON round trip as the list refresh to turn the
                                // data into typed groups.
                                List<CaiNiLikeList> groups = GsonUtil.stringToList(GsonUtil.beanToString(responseDto.getData()), CaiNiLikeList.class);
                                // Expects at least two groups with at least three likes each,
                                // because indexes 0..1 and 0..2 are read without checks.
                                if (groups != null) {
                                    {
                                        // getHttpBitmap is called on this worker thread. The
                                        // result is handed to the image view with post, so
                                        // setImageBitmap, the tag and the name are set on the
                                        // main thread.
                                        final Bitmap bitmap = DeviceUtils.getHttpBitmap(groups.get(0).getLikes().get(0).getImgPath());
                                        zj_img1.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                zj_img1.setImageBitmap(bitmap);
                                                // The tag holds the whole item as JSON rather than
                                                // only its id, so goList gets the name and type
                                                // straight from it.
                                                zj_img1.setTag(GsonUtil.beanToString(groups.get(0).getLikes().get(0)));
                                                zj_text1.setText(groups.get(0).getLikes().get(0).getName());
                                            }
                                        });
                                    }
                                    {
                                        final Bitmap bitmap = DeviceUtils.getHttpBitmap(groups.get(0).getLikes().get(1).getImgPath());
                                        zj_img2.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                zj_img2.setImageBitmap(bitmap);
                                                zj_img2.setTag(GsonUtil.beanToString(groups.get(0).getLikes().get(1)));
                                                zj_text2.setText(groups.get(0).getLikes().get(1).getName());
                                            }
                                        });
                                    }
                                    {
                                        final Bitmap bitmap = DeviceUtils.getHttpBitmap(groups.get(0).getLikes().get(2).getImgPath());
                                        zj_img3.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                zj_img3.setImageBitmap(bitmap);
                                                zj_img3.setTag(GsonUtil.beanToString(groups.get(0).getLikes().get(2)));
                                                zj_text3.setText(groups.get(0).getLikes().get(2).getName());
                                            }
                                        });
                                    }
                                    {
                                        // Tiles 4 to 6 switch to the second group, groups.get(1),
                                        // with the same like indexes 0 to 2.
                                        final Bitmap bitmap = DeviceUtils.getHttpBitmap(groups.get(1).getLikes().get(0).getImgPath());
                                        zj_img4.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                zj_img4.setImageBitmap(bitmap);
                                                zj_img4.setTag(GsonUtil.beanToString(groups.get(1).getLikes().get(0)));
                                                zj_text4.setText(groups.get(1).getLikes().get(0).getName());
                                            }
                                        });
                                    }
                                    {
                                        final Bitmap bitmap = DeviceUtils.getHttpBitmap(groups.get(1).getLikes().get(1).getImgPath());
                                        zj_img5.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                zj_img5.setImageBitmap(bitmap);
                                                zj_img5.setTag(GsonUtil.beanToString(groups.get(1).getLikes().get(1)));
                                                zj_text5.setText(groups.get(1).getLikes().get(1).getName());
                                            }
                                        });
                                    }
                                    {
                                        final Bitmap bitmap = DeviceUtils.getHttpBitmap(groups.get(1).getLikes().get(2).getImgPath());
                                        zj_img6.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                zj_img6.setImageBitmap(bitmap);
                                                zj_img6.setTag(GsonUtil.beanToString(groups.get(1).getLikes().get(2)));
                                                zj_text6.setText(groups.get(1).getLikes().get(2).getName());
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    });
                }
                Looper.loop();

            }
        };
        // initZj returns at once and the tiles fill in whenever the worker posts its results.
        new Thread(downloadRunnable).start();
    }


    /**
     * Rebuilds the CaiNiLikeItem from the tag JSON and opens BookConfigListActivity with the
     * item's name and type, using request code 1.
     */
    private void goList(String json) {
        CaiNiLikeItem item = GsonUtil.stringToBean(json, CaiNiLikeItem.class);
        Intent intent = new Intent(getContext(), BookConfigListActivity.class);
        intent.putExtra("title", item.getName());
        intent.putExtra("type", item.getType());
        startActivityForResult(intent, 1);
    }


    /**
     * Shows banner entries as local drawables. A path that is not an Integer fails the cast with
     * ClassCastException.
     */
    private class BannerImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource((Integer) path);
        }
    }


    /**
     * Looks up the id among the likes of the adapter rows, checking the first row first. The first
     * match opens, and an id found in no row does nothing.
     */
    private void open(String id){
        boolean find=false;
        // Row 0 is searched on its own first. break leaves only this loop, and find keeps the
        // second loop from running.
        for(CaiNiLikeItem item:adapter.get(0).getLikes()){
            if(item.getId().equals(id)){
                find=true;
                GBookDto gBookDto=new GBookDto();
                gBookDto.setId(id);
                gBookDto.setGtpUrl(item.getGtpUrl());
                gBookDto.setGtpFormat(item.getGtpFormat());
                gBookDto.setName(item.getName());
                // The same dialog shown here is passed to showGtp, so the loading state is handled
                // by the code that opens the item.
                promptDialog.showLoading("正在打开...");
                GtpUtils.showGtp(getActivity(),gBookDto,promptDialog);
                break;
            }
        }
        // Resumes at row 1 because row 0 was already searched, and stops as soon as find is true.
        // The inner break ends a row and the flag ends the outer loop.
        for(int row=1;!find&&row<adapter.getCount();row++){
            for(CaiNiLikeItem item:adapter.get(row).getLikes()){
                if(item.getId().equals(id)){
                    find=true;
                    GBookDto gBookDto=new GBookDto();
                    gBookDto.setId(id);
                    gBookDto.setName(item.getName());
                    gBookDto.setGtpUrl(item.getGtpUrl());
                    gBookDto.setGtpFormat(item.getGtpFormat());
                    promptDialog.showLoading("正在打开...");
                    GtpUtils.showGtp(getActivity(),gBookDto,promptDialog);
                    break;
                }
            }
        }
    }
}
