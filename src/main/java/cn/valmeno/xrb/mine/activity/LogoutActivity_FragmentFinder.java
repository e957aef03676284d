/*
 * Maps LogoutHomeFragment to id 100 and back for QMUI's FirstFragmentFinder lookups, keeping one
 * map per direction; an unknown id yields null and an unknown class yields -1.
 */
package cn.valmeno.xrb.mine.activity;

import cn.valmeno.xrb.mine.fragment.LogoutHomeFragment;

import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.arch.first.FirstFragmentFinder;

import java.util.HashMap;
import java.util.Map;

public class LogoutActivity_FragmentFinder implements FirstFragmentFinder {
    private Map<Class<? extends QMUIFragment>, Integer> mClassToIdMap = new HashMap<>();
    private Map<Integer, Class<? extends QMUIFragment>> mIdToClassMap = new HashMap<>();

    /**
     * Both maps get the same id so the two lookups stay inverse of each other; a new fragment
     * needs matching puts in each map.
     */
    public LogoutActivity_FragmentFinder() {
        mClassToIdMap.put(LogoutHomeFragment.class, 100);
        mIdToClassMap.put(100, LogoutHomeFragment.class);
    }

    @Override
    public Class<? extends QMUIFragment> getFragmentClassById(int id) {
        return mIdToClassMap.get(id);
    }

    @Override
    public int getIdByFragmentClass(Class<? extends QMUIFragment> clazz) {
        Integer id = mClassToIdMap.get(clazz);
        return id != null ? id : -1;
    }
}
