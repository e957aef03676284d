/*
 * Two-way lookup between LabelHomeFragment and id 100 for QMUI's first-fragment mechanism; the
 * constructor fills both maps with the same single pair, so each direction agrees.
 */
package cn.valmeno.xrb.board.ui.activity;

import cn.valmeno.xrb.board.ui.fragment.label.LabelHomeFragment;

import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.arch.first.FirstFragmentFinder;

import java.util.HashMap;
import java.util.Map;

public class LabelActivity_FragmentFinder implements FirstFragmentFinder {
    private Map<Class<? extends QMUIFragment>, Integer> mClassToIdMap = new HashMap<>();
    private Map<Integer, Class<? extends QMUIFragment>> mIdToClassMap = new HashMap<>();

    public LabelActivity_FragmentFinder() {
        mClassToIdMap.put(LabelHomeFragment.class, 100);
        mIdToClassMap.put(100, LabelHomeFragment.class);
    }

    @Override
    public Class<? extends QMUIFragment> getFragmentClassById(int id) {
        return mIdToClassMap.get(id);
    }

    @Override
    public int getIdByFragmentClass(Class<? extends QMUIFragment> clazz) {
        Integer id = mClassToIdMap.get(clazz);
        // Classes not in the map return -1, as the interface's int return cannot be null.
        return id == null ? -1 : id;
    }
}
