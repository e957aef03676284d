/*
 * Maps the two login fragment classes to fixed integer ids and back, for QMUI's first-fragment
 * lookup. The constructor fills both maps together, so each id and class pair stays consistent in
 * both directions.
 */
package cn.valmeno.xrb.login.ui.activity;

import cn.valmeno.xrb.login.ui.fragment.LoginBindPhoneFragment;
import cn.valmeno.xrb.login.ui.fragment.LoginHomeFragment;

import com.qmuiteam.qmui.arch.QMUIFragment;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity_FragmentFinder implements com.qmuiteam.qmui.arch.first.FirstFragmentFinder {

    private Map<Class<? extends QMUIFragment>, Integer> mClassToIdMap;
    private Map<Integer, Class<? extends QMUIFragment>> mIdToClassMap;

    public LoginActivity_FragmentFinder() {
        mClassToIdMap = new HashMap<>();
        mIdToClassMap = new HashMap<>();
        mClassToIdMap.put(LoginHomeFragment.class, 100);
        mIdToClassMap.put(100, LoginHomeFragment.class);
        mClassToIdMap.put(LoginBindPhoneFragment.class, 101);
        mIdToClassMap.put(101, LoginBindPhoneFragment.class);
    }

    @Override
    public Class<? extends QMUIFragment> getFragmentClassById(int i) {
        // Returns null for any id other than 100 or 101.
        return mIdToClassMap.get(i);
    }

    @Override
    public int getIdByFragmentClass(Class<? extends QMUIFragment> aClass) {
        Integer result = mClassToIdMap.get(aClass);
        // Unknown classes map to -1 rather than null, because the method returns a primitive int.
        return result == null ? -1 : result;
    }
}
