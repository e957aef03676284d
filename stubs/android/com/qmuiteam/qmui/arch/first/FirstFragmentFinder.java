// Stand-in for QMUI arch's FirstFragmentFinder (com.qmuiteam:arch, not served): the two-way map between
// the fragments an activity may start with and their ids. QMUIFragmentActivity loads the app's
// <Activity>_FragmentFinder classes by name.
package com.qmuiteam.qmui.arch.first;

import com.qmuiteam.qmui.arch.QMUIFragment;

public interface FirstFragmentFinder {
    Class<? extends QMUIFragment> getFragmentClassById(int id);

    int getIdByFragmentClass(Class<? extends QMUIFragment> clazz);
}
