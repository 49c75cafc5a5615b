/*
 * Builds the home screen: a scrollable tab bar over a ViewPager whose five pages are fixed
 * fragments, plus a search button that plays a click animation and opens SearchActivity.
 * initContent fills the title and fragment lists and sets the pager adapter. initTab then links
 * the tab bar to the pager, so each tab takes the adapter's page title. ContentPagerAdapter serves
 * the pages from the lists and keeps each shown page the same instance as its list entry.
 */
package com.dorvazo.kl_gtp.ui.home;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dorvazo.kl_gtp.R;
import com.dorvazo.kl_gtp.activity.SearchActivity;
import com.dorvazo.kl_utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {

    private HomeViewModel homeViewModel;
    private TabLayout mTabTl;
    private ViewPager mContentVp;

    /**
     * Titles and page fragments are matched by index and must stay the same length; getCount reads
     * the titles and getItem reads the fragments.
     */
    private List<String> tabIndicators = new ArrayList<>();
    private List<Fragment> tabFragments = new ArrayList<>();
    private ContentPagerAdapter contentAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
        View view = inflater.inflate(R.layout.fragment_home_tabs, container, false);
        // Any failure while styling the status bar is dropped, so the tabs and pager are still
        // built.
        try{
            DeviceUtils.setStatusBarFullTransparent(getActivity());
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
                getActivity().getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }catch (Throwable e){

        }
        mTabTl = view.findViewById(R.id.tl_tab);
        mContentVp = view.findViewById(R.id.vp_content);
        // Starts the tab bar empty; setupWithViewPager in initTab then adds one tab per page.
        mTabTl.removeAllTabs();
        // initContent must run before initTab so the pager already has its adapter when the tab
        // bar is linked to it.
        initContent();
        initTab();


        view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //加载xml动画资源文件
                Animation animation = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.click_anim);
                //播放动画
                view.startAnimation(animation);
                // The activity starts right away; the animation is not waited for.
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                HomeFragment.this.startActivity(intent);
            }
        });
        return view;
    }

    //初始化标签
    private void initTab() {
        // Scrollable mode lets the five titles run past the screen width instead of being squeezed
        // into it.
        mTabTl.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The first color is for unselected tabs and the second for the selected tab, which
        // matches the indicator color below.
        mTabTl.setTabTextColors(ContextCompat.getColor(getActivity(), R.color.txtTitle),
                ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        mTabTl.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        // ViewCompat.setElevation takes the value in pixels.
        ViewCompat.setElevation(mTabTl, 10);
        mTabTl.setupWithViewPager(mContentVp);
    }

    //初始化内容
    private void initContent() {
        // The lists are filled once: a view made again for this fragment (back from another tab)
        // shows the same pages.
        if (tabIndicators.isEmpty()) {
            tabIndicators.add("推荐");
            tabIndicators.add("热曲");
            tabIndicators.add("最新");
            tabIndicators.add("艺术家");
            tabIndicators.add("用户上传");
            tabFragments.add(TuiJianFragment.newInstance("推荐"));
            tabFragments.add(ReQuFragment.newInstance("热曲"));
            tabFragments.add(ZuiXinFragment.newInstance("最新"));
            tabFragments.add(YSJFragment.newInstance("艺术家"));
            tabFragments.add(YHSCFragment.newInstance("用户上传"));
        }
        // Uses this fragment's child manager, so the pages live and go with this fragment.
        contentAdapter = new ContentPagerAdapter(getChildFragmentManager());
        mContentVp.setAdapter(contentAdapter);

    }

    /**
     * Content内容填充适配器
     */
    class ContentPagerAdapter extends FragmentPagerAdapter {

        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return tabFragments.get(position);
        }

        @Override
        public int getCount() {
            return tabIndicators.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabIndicators.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment the child manager already holds for this position, such
            // as one restored after the view was rebuilt, and that can differ from the instance in
            // tabFragments.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            //取得的实例与列表中的fragment不同时，改为添加列表中的实例
            try {
                // The old tag is reused so the list instance is registered under the same name the
                // pager gave this position.
                String fragmentTag = fragment.getTag();
                if(fragment != getItem(position)){
                    FragmentTransaction ft =
                            getChildFragmentManager().beginTransaction();
                    fragment = getItem(position);
                    ft.add(container.getId(), fragment, fragmentTag);
                    ft.attach(fragment);
                    // commitAllowingStateLoss lets the swap go ahead even after the state has been
                    // saved; any Throwable is printed, and the fragment held at that point is
                    // returned.
                    ft.commitAllowingStateLoss();
                }
            }catch (Throwable e){
                System.out.println(e);
            }
            return fragment;
        }
    }

    
    /**
     * Defers to the default handling; no item is handled here.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
