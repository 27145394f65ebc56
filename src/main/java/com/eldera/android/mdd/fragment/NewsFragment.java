/*
 * Hosts two news pages, News1Fragment and News2Fragment, in a ViewPager and keeps them in step
 * with a row of two radio-button tabs. Each tab's view id is set to its page index, so a checked
 * id is used directly as the pager position, and a selected page index is used as the tab index.
 * onCreateView must call init first so that group and vPager exist. It must also build the tab
 * buttons before adding them to the group.
 */
package com.eldera.android.mdd.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.eldera.android.mdd.adapter.IndexFragmentPagerAdapter;
import com.eldera.android.mdd.help.FragmentBase;
import com.eldera.android.mdd.ui.R;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends FragmentBase{

    /**
     * 选项卡
     */
    private RadioGroup group=null;
    private List<RadioButton> rb_pages = new ArrayList<>();
    private ArrayList<Fragment> listViews = new ArrayList<>();//页面内容集合
    private ViewPager vPager;//页面视图

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_index,null);
        init(view);
        setListener();
        initTabContent();
        initTabValue();
        return view;
    }

    @Override
    public void initLayout(View view) {
        group = (RadioGroup) view.findViewById(R.id.tags);
        //获取屏幕的长和宽
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        //分页视图
        vPager = (ViewPager) view.findViewById(R.id.vPager2);
        //添加分页视图 (cleared first, as the view may be created again)
        listViews.clear();
        listViews.add(new News1Fragment());
        listViews.add(new News2Fragment());
        // 关联适配器
        IndexFragmentPagerAdapter mainAdapter = new IndexFragmentPagerAdapter(getChildFragmentManager(), listViews);
        vPager.setAdapter(mainAdapter);
        vPager.setCurrentItem(0);
    }

    @Override
    public void initListener(View view) {

    }

    private void setListener() {
        // Checking a tab moves the pager, and selecting a page clicks its tab, so a change on
        // either side reaches the other.
        group.setOnCheckedChangeListener(tab_onCheckedChangeListener);
        vPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * 分页选项卡的单选按钮触发事件
     */
    private RadioGroup.OnCheckedChangeListener tab_onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            try {
                int itemIndex = 0;
                // The id doubles as a child index: checking the button with id 1 makes
                // getChildAt(1) non-null and moves the pager to page 1.
                if (group != null && group.getChildCount() > 0 && group.getChildAt(checkedId) != null) {
                    itemIndex = checkedId;
                    vPager.setCurrentItem(itemIndex);
                    rb_pages.get(itemIndex).performClick();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * 创建选项卡按钮，按钮 id 即页面序号
     */
    private void initTabContent() {
        rb_pages.clear();
        // Two buttons are made, matching the two pages added in initLayout; the first uses
        // tabgroup_item and the second uses tabgroup_item2.
        for (int i = 0; i < 2; i++) {
            RadioButton rbtn;
            if (i == 0) {
                rbtn = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.tabgroup_item, null);
            } else {
                rbtn = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.tabgroup_item2, null);
            }
            // The ids 0 and 1 are what onCheckedChanged and onPageSelected rely on to map tabs to
            // pages.
            rbtn.setId(i);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rbtn.setLayoutParams(params);
            rb_pages.add(rbtn);
        }
    }

    /**
     * 把选项卡加入RadioGroup
     */
    private void initTabValue() {
        // Removes buttons left from an earlier creation of the view before the new ones are added.
        group.removeAllViews();
        int count = listViews.size();
        // One button is added per page, so rb_pages must hold at least listViews.size() entries;
        // both hold 2 here.
        for (int i = 0; i < count; i++) {
            group.addView(rb_pages.get(i));
        }
    }

    /**
     * 页面逻辑事件
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageSelected(int index) {
            // The size check guards against a page index with no matching tab; swiping to page 1
            // clicks button 1, which checks it.
            if(rb_pages != null && rb_pages.size()>index){
                rb_pages.get(index).performClick();
            }
        }
    }

}
