package org.bitbucket.talbebex.talbebex.activities.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.h;
import android.support.v4.app.k;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragments are kept in the order addFragment appends them, so index i in a(i) is the i-th
 * fragment added and b() is the count.
 */
public class MainHeadersAdapter extends k {

    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();

    public MainHeadersAdapter(h supportFragmentManager) {
        super(supportFragmentManager);
    }

    @Override
    public Fragment a(int i) {
        return mFragmentList.get(i);
    }

    @Override
    public int b() {
        return mFragmentList.size();
    }

    @Override
    public CharSequence c(int position) {
        return mFragmentTitleList.get(position);
    }

    public void addFragment(Fragment fragment) {
        mFragmentList.add(fragment);
    }

}
