/*
 * Creates one ViewPager page per category, each a ColumnFragmentI holding the category id and name
 * in its arguments. buildPages fills pages once from the constructor, and every other method looks
 * pages or columns up by the same position. instantiateItem and getItem both check fragmentRefs, a
 * per-position cache of weak references, and reuse a fragment that is still reachable. Only on a
 * miss do they create one.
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
import com.drabetro.mobile.view.drag.ColumnFragmentI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ColumnPagerAdapterI extends FragmentStatePagerAdapter {
    /**
     * Entry i describes the page for columns entry i; the list's size is the page count.
     */
    private final ArrayList<PageInfo> pages = new ArrayList<PageInfo>();
    private final SparseArray<WeakReference<ColumnFragmentI>> fragmentRefs = new SparseArray<WeakReference<ColumnFragmentI>>();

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

    public ColumnPagerAdapterI(FragmentManager fm, Context context, List<Category> columns) {
        super(fm);
        this.context = context;
        // The argument must be an ArrayList or null; any other List implementation fails this cast
        // with ClassCastException.
        this.columns = (ArrayList<Category>) columns;
        buildPages();

    }

    public void buildPages() {
        if (columns != null) {

            int size = columns.size();
            for (int i = 0; i < size; i++) {
                Bundle args = new Bundle();
                args.putInt("catID", columns.get(i).getCatId());
                args.putString("catName", columns.get(i).getName());

                PageInfo page = new PageInfo("" + columns.get(i).getType(), ColumnFragmentI.class, args);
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
        // The count comes from pages rather than columns, so it changes only when buildPages runs.
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Return new fragment instance only if the old one is already destroyed
        WeakReference<ColumnFragmentI> fragmentRef = fragmentRefs.get(position);
        // A hit needs both a stored reference and a fragment that has not been collected;
        // otherwise a new fragment is made.
        if (!(fragmentRef == null) && !(fragmentRef.get() == null)) {
            return fragmentRef.get();
        } else {
            PageInfo page = pages.get(position);
            return ColumnFragmentI.instantiate(context, page.fragmentClass.getName(), page.args);
        }

    }

    @Override
    public CharSequence getPageTitle(int position) {
        try {
            return columns.get(position).getName();
        } catch (Exception e) {
            return columns.get(0).getName();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        WeakReference<ColumnFragmentI> fragmentRef = fragmentRefs.get(position);
        if (!(fragmentRef == null) && !(fragmentRef.get() == null)) {
            return fragmentRef.get();
        }
        // On a miss the base class provides the fragment, calling getItem if it has none for this
        // position; the result is then cached weakly by position.
        ColumnFragmentI fragment = (ColumnFragmentI) super.instantiateItem(container, position);
        fragmentRefs.put(position, new WeakReference<ColumnFragmentI>(fragment));
        return fragment;
    }

    @Override
    public Parcelable saveState() {
        return super.saveState();
    }
}
