/*
 * Keeps the main screen's ViewPager and its bottom navigation in step. Swiping to a page checks
 * its menu item, and picking an item moves the pager. PAGE_ITEMS is the one table that links a
 * page index to a menu id, and its length sets both the page count and the off-screen limit.
 * selectPage switches both at once for callers.
 */
package com.talbefen.moveon_android.controller;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.acore.base.BaseController;
import com.talbefen.moveon_android.activity.MainActivity;
import com.talbefen.moveon_android.fragment.EventFragment;
import com.talbefen.moveon_android.fragment.MerchandiseFragment;
import com.talbefen.moveon_android.fragment.WorkOutFragment;
import com.talbefen.moveon_android.ui.CustomViewPager;

/** The main screen's pages (0 events, 1 workout, 2 merchandise) and its bottom navigation. */
public class MainCtrl extends BaseController {
    /**
     * The order must match the fragment that getItem builds for each position, since both
     * listeners map through this index.
     */
    private static final int[] PAGE_ITEMS = {R.id.navigation_events, R.id.navigation_workout, R.id.navigation_merchandise};

    MainActivity mActivity;
    public CustomViewPager mViewPager;
    public BottomNavigationView mBottomNavigationView;

    public MainCtrl(BaseActivity activity) {
        super(activity);
        mActivity = (MainActivity) activity;
        mViewPager = mActivity.find(R.id.ViewPager);
        mBottomNavigationView = mActivity.find(R.id.bnvMain);

        // With 3 pages the limit is 2, so no page's fragment is destroyed while another is shown.
        mViewPager.setOffscreenPageLimit(PAGE_ITEMS.length - 1);
        mViewPager.setAdapter(new FragmentPagerAdapter(mActivity.getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 or 1 yields MerchandiseFragment; getCount keeps
                // positions within 0..2.
                return position == 0 ? new EventFragment() : position == 1 ? new WorkOutFragment() : new MerchandiseFragment();
            }

            @Override
            public int getCount() {
                return PAGE_ITEMS.length;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only sets the check mark, which does not fire the item-selected listener below,
                // so the pager is not moved again.
                mBottomNavigationView.getMenu().findItem(PAGE_ITEMS[position]).setChecked(true);
            }
        });
        mBottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            for (int i = 0; i < PAGE_ITEMS.length; i++) {
                // A linear search over the three ids. An id not in the table leaves the page
                // unchanged, yet returning true still marks the item as selected.
                if (PAGE_ITEMS[i] == item.getItemId()) mViewPager.setCurrentItem(i);
            }
            return true;
        });
    }

    public void selectPage(int position) {
        mViewPager.setCurrentItem(position);
        // The position must be 0..2. setSelectedItemId fires the item listener, which sets the
        // same page once more.
        mBottomNavigationView.setSelectedItemId(PAGE_ITEMS[position]);
    }
}
