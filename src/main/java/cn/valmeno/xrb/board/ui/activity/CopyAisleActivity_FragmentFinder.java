/*
 * Maps the copy-aisle page's first fragment, CopyAisleHomeFragment, to id 100 and back for QMUI's
 * first-fragment lookup. Both maps are filled once in the constructor and only read afterwards.
 */
package cn.valmeno.xrb.board.ui.activity;

import cn.valmeno.xrb.board.ui.fragment.copy.CopyAisleHomeFragment;

import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.arch.first.FirstFragmentFinder;

import java.util.HashMap;
import java.util.Map;

public class CopyAisleActivity_FragmentFinder implements FirstFragmentFinder {
    private Map<Class<? extends QMUIFragment>, Integer> mClassToIdMap = new HashMap<>();
    private Map<Integer, Class<? extends QMUIFragment>> mIdToClassMap = new HashMap<>();

    public CopyAisleActivity_FragmentFinder() {
        mClassToIdMap.put(CopyAisleHomeFragment.class, 100);
        mIdToClassMap.put(100, CopyAisleHomeFragment.class);
    }

    @Override
    public Class<? extends QMUIFragment> getFragmentClassById(int id) {
        return mIdToClassMap.get(id);
    }

    @Override
    public int getIdByFragmentClass(Class<? extends QMUIFragment> clazz) {
        Integer id = mClassToIdMap.get(clazz);
        if (id != null) {
            return id;
        }
        // An unregistered class gives -1, while an unknown id in getFragmentClassById gives null.
        return -1;
    }
}
