/*
 * Translates between three fragment classes and the fixed ids 100, 101 and 102 for QMUI's
 * FirstFragmentFinder, keeping one map per direction. Lookups never add entries, so the maps hold
 * only what the constructor put in.
 */
package cn.valmeno.xrb.mine.activity;

import cn.valmeno.xrb.mine.fragment.AboutFragment;
import cn.valmeno.xrb.mine.fragment.FeedBackFragment;
import cn.valmeno.xrb.mine.fragment.SettingFragment;

import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.arch.first.FirstFragmentFinder;

import java.util.HashMap;
import java.util.Map;

public class MineFragmentRootActivity_FragmentFinder implements FirstFragmentFinder {
    private Map<Class<? extends QMUIFragment>, Integer> mClassToIdMap = new HashMap<>();
    private Map<Integer, Class<? extends QMUIFragment>> mIdToClassMap = new HashMap<>();

    /**
     * Ids run in order from 100, and each class and its id go into both maps, so
     * getIdByFragmentClass(SettingFragment.class) gives 102 and getFragmentClassById(102) gives
     * SettingFragment back.
     */
    public MineFragmentRootActivity_FragmentFinder() {
        mClassToIdMap.put(AboutFragment.class, 100);
        mIdToClassMap.put(100, AboutFragment.class);
        mClassToIdMap.put(FeedBackFragment.class, 101);
        mIdToClassMap.put(101, FeedBackFragment.class);
        mClassToIdMap.put(SettingFragment.class, 102);
        mIdToClassMap.put(102, SettingFragment.class);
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
