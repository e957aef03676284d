/*
 * Maps four fragment classes to integer ids 100 to 103 and back through two mirrored HashMaps
 * filled in the constructor. For shared classes the ids match those in
 * FragmentRootActivity_FragmentFinder, which also registers CardRemindFragment as 104; no class
 * here has that id.
 */
package cn.valmeno.xrb.board.ui.activity;

import cn.valmeno.xrb.board.ui.fragment.StarBoardListFragment;
import cn.valmeno.xrb.board.ui.fragment.group.GroupManagerFragment;
import cn.valmeno.xrb.board.ui.fragment.group.SelectGroupFragment;
import cn.valmeno.xrb.board.ui.fragment.template.TemplatePreviewFragment;

import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.arch.first.FirstFragmentFinder;

import java.util.HashMap;
import java.util.Map;

public class FragmentThemeRootActivity_FragmentFinder implements FirstFragmentFinder {
    private Map<Class<? extends QMUIFragment>, Integer> mClassToIdMap;

    private Map<Integer, Class<? extends QMUIFragment>> mIdToClassMap;

    public FragmentThemeRootActivity_FragmentFinder() {
        mClassToIdMap = new HashMap<>();
        mIdToClassMap = new HashMap<>();

        // Each pair goes into both maps, and the id must be the same in each.
        mClassToIdMap.put(StarBoardListFragment.class, 100);
        mIdToClassMap.put(100, StarBoardListFragment.class);

        mClassToIdMap.put(TemplatePreviewFragment.class, 101);
        mIdToClassMap.put(101, TemplatePreviewFragment.class);

        mClassToIdMap.put(GroupManagerFragment.class, 102);
        mIdToClassMap.put(102, GroupManagerFragment.class);

        mClassToIdMap.put(SelectGroupFragment.class, 103);
        mIdToClassMap.put(103, SelectGroupFragment.class);
    }

    @Override
    public Class<? extends QMUIFragment> getFragmentClassById(int fragmentId) {
        // An unknown id, 104 included, yields null.
        return mIdToClassMap.get(fragmentId);
    }

    @Override
    public int getIdByFragmentClass(Class<? extends QMUIFragment> clazz) {
        Integer v = mClassToIdMap.get(clazz);
        // An unknown class yields -1.
        return v == null ? -1 : v;
    }
}
