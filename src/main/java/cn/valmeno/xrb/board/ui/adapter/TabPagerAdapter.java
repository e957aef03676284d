/*
 * Supplies a ViewPager with a fixed list of fragments and their tab titles, matched by position.
 */
package cn.valmeno.xrb.board.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {


    private List<String> titles;
    private List<? extends Fragment> fragments;

    public TabPagerAdapter(FragmentManager fm, List<String> titles, List<? extends Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }


    @Override
    public int getCount() {
        // A null fragment list yields no pages.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // A null title list gives empty titles; otherwise titles needs an entry for every fragment
        // position, or get throws.
        return titles == null ? "" : titles.get(position);
    }
}
