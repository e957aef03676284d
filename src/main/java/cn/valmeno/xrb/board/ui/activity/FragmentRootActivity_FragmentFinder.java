/*
 * Maps each of five fragment classes to a fixed integer id and back, so a fragment can be stored
 * as an id and restored to its class. The constructor fills two HashMaps with mirrored pairs, ids
 * 100 to 104, and each lookup reads one map.
 */
package cn.valmeno.xrb.board.ui.activity;

import cn.valmeno.xrb.board.ui.fragment.CardRemindFragment;
import cn.valmeno.xrb.board.ui.fragment.StarBoardListFragment;
import cn.valmeno.xrb.board.ui.fragment.group.GroupManagerFragment;
import cn.valmeno.xrb.board.ui.fragment.group.SelectGroupFragment;
import cn.valmeno.xrb.board.ui.fragment.template.TemplatePreviewFragment;

import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.arch.first.FirstFragmentFinder;

import java.util.HashMap;
import java.util.Map;

public class FragmentRootActivity_FragmentFinder implements FirstFragmentFinder {
    private Map<Class<? extends QMUIFragment>, Integer> mClassToIdMap;

    private Map<Integer, Class<? extends QMUIFragment>> mIdToClassMap;

    /**
     * Each class must be put into both maps with the same id; an entry in only one map makes the
     * two lookups disagree.
     */
    public FragmentRootActivity_FragmentFinder() {
        mClassToIdMap = new HashMap<>();
        mIdToClassMap = new HashMap<>();

        mClassToIdMap.put(StarBoardListFragment.class, 100);
        mIdToClassMap.put(100, StarBoardListFragment.class);

        mClassToIdMap.put(TemplatePreviewFragment.class, 101);
        mIdToClassMap.put(101, TemplatePreviewFragment.class);

        mClassToIdMap.put(GroupManagerFragment.class, 102);
        mIdToClassMap.put(102, GroupManagerFragment.class);

        mClassToIdMap.put(SelectGroupFragment.class, 103);
        mIdToClassMap.put(103, SelectGroupFragment.class);

        mClassToIdMap.put(CardRemindFragment.class, 104);
        mIdToClassMap.put(104, CardRemindFragment.class);
    }

    @Override
    public Class<? extends QMUIFragment> getFragmentClassById(int fragmentId) {
        // Returns null for an id that was never registered.
        return mIdToClassMap.get(fragmentId);
    }

    @Override
    public int getIdByFragmentClass(Class<? extends QMUIFragment> clazz) {
        Integer v = mClassToIdMap.get(clazz);
        // Unregistered classes give -1 instead of unboxing a null.
        return v == null ? -1 : v;
    }
}
