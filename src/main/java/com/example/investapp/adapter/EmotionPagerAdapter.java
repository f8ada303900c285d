/*
 * Adds nothing of its own; the list of views goes straight to BasePagerAdapter.
 */
package com.example.investapp.adapter;

import android.view.View;

import java.util.List;

/**
 * ViewPager管理 表情布局的adapter
 */

public class EmotionPagerAdapter extends BasePagerAdapter {

    public EmotionPagerAdapter(List<View> viewList) {
        super(viewList);
    }

}
