/*
 * Shows a drug catalogue as seven swipeable pages, each an AllGoodsFragment given a fixed type and
 * sub_type argument, with a tab strip kept in step with the pager in both directions. onCreate
 * binds the views, sets up the toolbar with an up arrow, and builds the adapter whose page titles
 * become the tab labels. A shopping cart overlay from ShoppingCartManager is shown against the
 * pager's window token once the pager is attached and again on each resume, and it is hidden on
 * pause. The windowToken field carries that token from the attach callback to onResume.
 */
package com.belvetia.butler.bloodpressure.activity.mall;

import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.BaseActivity;
import com.belvetia.butler.bloodpressure.fragment.mall.AllGoodsFragment;
import com.belvetia.butler.bloodpressure.manager.ShoppingCartManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MallDrugsActivity extends BaseActivity {

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.tabs)
    TabLayout tabs;
    @Bind(R.id.viewPager)
    ViewPager viewPager;
    /**
     * Page count returned by the adapter; it must equal the seven entries the adapter's
     * constructor adds to its title list, because getPageTitle indexes that list with every
     * position below this count.
     */
    private final int subTypeCount = 7;
    /**
     * Window token of the pager, captured when it attaches and reused by onResume to show the cart
     * overlay again.
     */
    private IBinder windowToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mall_drugs);
        // Must follow setContentView, since binding looks the views up in the inflated layout; the
        // lines below rely on the bound fields.
        ButterKnife.bind(this);
        // A window token exists only once a view is attached to a window, so showing the cart
        // overlay waits for this callback instead of running directly in onCreate.
        viewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

            @Override
            public void onViewAttachedToWindow(View v) {
                windowToken = v.getWindowToken();
                ShoppingCartManager.getInstance(mContext).show(windowToken);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
        toolbar.setTitle("药品");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.back_ib_normal);
        // Making the toolbar the action bar lets getSupportActionBar return it, and the up arrow
        // enabled on it reaches onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // 设置Fragment滑动页面
        MyFragmentStatePagerAdapter adapter = new MyFragmentStatePagerAdapter(fragmentManager);
        // Tab labels come from the adapter's getPageTitle, so tabs and pages line up by index.
        tabs.setTabsFromPagerAdapter(adapter);
        viewPager.setAdapter(adapter);
        // Swiping the pager moves the selected tab; the tab listener below handles the opposite
        // direction.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Maps the tab label back to a page index by matching the exact titles the adapter
            // returns, then scrolls there smoothly; selecting the third title, for example, moves
            // to page 2. A label that matches no case leaves the pager where it is, so a title
            // changed in the adapter must be changed here too.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch ((String) tab.getText()) {
                    case "全部":
                        viewPager.setCurrentItem(0, true);
                        break;
                    case "高血压":
                        viewPager.setCurrentItem(1, true);
                        break;
                    case "高血脂":
                        viewPager.setCurrentItem(2, true);
                        break;
                    case "冠心病":
                        viewPager.setCurrentItem(3, true);
                        break;
                    case "脑血管病":
                        viewPager.setCurrentItem(4, true);
                        break;
                    case "心绞痛":
                        viewPager.setCurrentItem(5, true);
                        break;
                    case "糖尿病":
                        viewPager.setCurrentItem(6, true);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Shows the cart overlay again on return to this screen, using the token stored by the
        // attach listener; onPause hides it, so the overlay stays up only while this screen is in
        // the foreground.
        ShoppingCartManager.getInstance(mContext).show(windowToken);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ShoppingCartManager.getInstance(mContext).hide();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The toolbar's up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Supplies one fragment and one title per category. As a FragmentStatePagerAdapter it may drop
     * off-screen fragments and call getItem again for them, so getItem builds a new fragment with
     * its arguments on each call.
     */
    class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Seven single-key maps, each holding a tab title under "name", in page order.
         */
        private List<Map<String, Object>> list = new ArrayList<>();

        public MyFragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);
            {
                Map<String, Object> map = new HashMap<>();
                map.put("name", "全部");
                list.add(map);
            }
            {
                Map<String, Object> map = new HashMap<>();
                map.put("name", "高血压");
                list.add(map);
            }
            {
                Map<String, Object> map = new HashMap<>();
                map.put("name", "高血脂");
                list.add(map);
            }
            {
                Map<String, Object> map = new HashMap<>();
                map.put("name", "冠心病");
                list.add(map);
            }
            {
                Map<String, Object> map = new HashMap<>();
                map.put("name", "脑血管病");
                list.add(map);
            }
            {
                Map<String, Object> map = new HashMap<>();
                map.put("name", "心绞痛");
                list.add(map);
            }
            {
                Map<String, Object> map = new HashMap<>();
                map.put("name", "糖尿病");
                list.add(map);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Reads the title at the same index as the page; a position of seven or more would
            // fall outside the list.
            String name = (String) list.get(position).get("name");
            return name;
        }

        @Override
        public Fragment getItem(int position) {
            // Every page uses AllGoodsFragment and differs only in the Bundle arguments set below.
            Fragment fragment = new AllGoodsFragment();
            Bundle args = new Bundle();
            // Every position sends type "2". sub_type does not equal the position: position 2 gets
            // "3" and position 6 gets "9". A position outside 0 to 6 returns the fragment with no
            // arguments.
            switch (position) {
                case 0:
                    args.putString("type", "2");
                    args.putString("sub_type", "0");
                    fragment.setArguments(args);
                    break;
                case 1:
                    args.putString("type", "2");
                    args.putString("sub_type", "1");
                    fragment.setArguments(args);
                    break;
                case 2:
                    args.putString("type", "2");
                    args.putString("sub_type", "3");
                    fragment.setArguments(args);
                    break;
                case 3:
                    args.putString("type", "2");
                    args.putString("sub_type", "4");
                    fragment.setArguments(args);
                    break;
                case 4:
                    args.putString("type", "2");
                    args.putString("sub_type", "5");
                    fragment.setArguments(args);
                    break;
                case 5:
                    args.putString("type", "2");
                    args.putString("sub_type", "7");
                    fragment.setArguments(args);
                    break;
                case 6:
                    args.putString("type", "2");
                    args.putString("sub_type", "9");
                    fragment.setArguments(args);
                    break;
            }
            return fragment;
        }

        /**
         * Returns the shared constant rather than list.size(), so the constant and the title list
         * must stay at seven together.
         */
        @Override
        public int getCount() {
            return subTypeCount;
        }
    }
}
