/*
 * Builds each category's page arguments in buildPages, adding an appName entry for the activity,
 * survey and vote category types. Fragments are then created from those arguments on demand.
 * getItem and instantiateItem both look in fragmentRefs first, so a position whose fragment is
 * still reachable reuses it. Only a miss reaches the base class or Fragment.instantiate. pages and
 * columns share indices, which getCount and getPageTitle rely on.
 */
package com.drabetro.mobile.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.drabetro.mobile.model.Category;
import com.drabetro.mobile.view.drag.NewsListFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * One NewsListFragment page per category, with fragments cached weakly by position and never
 * destroyed.
 */
public class SubscribePagerAdapter extends FragmentStatePagerAdapter {
    private final ArrayList<PageInfo> pages = new ArrayList<PageInfo>();
    private final SparseArray<WeakReference<NewsListFragment>> fragmentRefs = new SparseArray<WeakReference<NewsListFragment>>();

    final class PageInfo {
        private final Class<?> fragmentClass;
        private final Bundle args;

        PageInfo(String tag, Class<?> clss, Bundle args) {
            this.fragmentClass = clss;
            this.args = args;
        }
    }

    private Context context;
    private ArrayList<Category> columns;

    private String channel;

    public SubscribePagerAdapter(FragmentManager fm, Context context,
                                 List<Category> columns, String channel) {
        super(fm);
        this.context = context;
        // Callers must pass an ArrayList or null; any other List type makes this cast throw
        // ClassCastException.
        this.columns = (ArrayList<Category>) columns;
        this.channel = channel;
        buildPages();

    }

    /**
     * Appends without clearing pages, so a second call adds every category again and doubles
     * getCount.
     */
    public void buildPages() {
        if (columns != null) {

            int size = columns.size();
            for (int i = 0; i < size; i++) {
                Category column = columns.get(i);

                Bundle args = new Bundle();

                args.putInt("catID", column.getCatId());
                args.putString("catName", column.getName());

                // getType must not return null, since equals is called on the result.
                String type = column.getType();
                String appName;
                // Only these three types get an appName argument: a "survey" category gets
                // "app:survey", and every other type gets just the id and name.
                if (type.equals("activity")) {
                    appName = "app:activity";
                    args.putString("appName", appName);
                } else if (type.equals("survey")) {
                    appName = "app:survey";
                    args.putString("appName", appName);
                } else if (type.equals("vote")) {
                    appName = "app:vote";
                    args.putString("appName", appName);

                }


                PageInfo page = new PageInfo("" + type, NewsListFragment.class, args);
                pages.add(page);

            }

        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are kept; nothing is destroyed here.
    }

    @Override
    public int getCount() {


        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Return new fragment instance only if the old one is already destroyed
        WeakReference<NewsListFragment> fragmentRef = fragmentRefs.get(position);
        // A hit needs both a stored reference and a live fragment; a collected one leaves a
        // non-null reference whose get() returns null.
        if (!(fragmentRef == null) && !(fragmentRef.get() == null)) {
            return fragmentRef.get();
        } else {
            PageInfo page = pages.get(position);
            return NewsListFragment.instantiate(context,
                    page.fragmentClass.getName(), page.args);
        }

    }

    @Override
    public CharSequence getPageTitle(int position) {
        try {
            // Any exception, such as position 5 with three columns, falls back to the first
            // column's name.
            return columns.get(position).getName();
        } catch (Exception e) {
            return columns.get(0).getName();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        WeakReference<NewsListFragment> fragmentRef = fragmentRefs.get(position);
        if (!(fragmentRef == null) && !(fragmentRef.get() == null)) {
            return fragmentRef.get();
        }
        // On a miss the base class supplies the fragment, calling getItem when it holds none for
        // this position, and the result is then cached weakly under that position.
        NewsListFragment fragment = (NewsListFragment) super.instantiateItem(container, position);
        fragmentRefs.put(position, new WeakReference<NewsListFragment>(fragment));
        return fragment;
    }

    @Override
    public Parcelable saveState() {
        return super.saveState();
    }
}
