/*
 * Hands the ViewPager the fragment at each position of the given list, and its size as the page
 * count. FragmentPagerAdapter keeps the fragments it has added in the FragmentManager, so getItem
 * is only asked for pages not already there.
 */
package com.example.myapplication.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The pages of HomeActivity's ViewPager, in list order.
 */
public class FragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        // The list is kept by reference, and its order is the page order.
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
