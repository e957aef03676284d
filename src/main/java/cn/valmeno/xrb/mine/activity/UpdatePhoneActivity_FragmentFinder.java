/*
 * Maps UpdatePhoneHomeFragment to id 100 and back for QMUI's FirstFragmentFinder, through two maps
 * that the constructor fills and nothing later changes.
 */
package cn.valmeno.xrb.mine.activity;

import cn.valmeno.xrb.mine.fragment.UpdatePhoneHomeFragment;

import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.arch.first.FirstFragmentFinder;

import java.util.HashMap;
import java.util.Map;

public class UpdatePhoneActivity_FragmentFinder implements FirstFragmentFinder {
    private Map<Class<? extends QMUIFragment>, Integer> mClassToIdMap = new HashMap<>();
    private Map<Integer, Class<? extends QMUIFragment>> mIdToClassMap = new HashMap<>();

    public UpdatePhoneActivity_FragmentFinder() {
        mClassToIdMap.put(UpdatePhoneHomeFragment.class, 100);
        mIdToClassMap.put(100, UpdatePhoneHomeFragment.class);
    }

    @Override
    public Class<? extends QMUIFragment> getFragmentClassById(int id) {
        return mIdToClassMap.get(id);
    }

    @Override
    public int getIdByFragmentClass(Class<? extends QMUIFragment> clazz) {
        Integer id = mClassToIdMap.get(clazz);
        // A class absent from the map gives a null Integer, so -1 is returned in its place rather
        // than unboxing null.
        return id != null ? id : -1;
    }
}
