// Stand-in for Fragmentation's SupportHelper (me.yokeyword:fragmentation, not served): finds a fragment the
// delegates added, by the class name they tag it with.
package me.yokeyword.fragmentation;

import androidx.fragment.app.FragmentManager;

public class SupportHelper {
    @SuppressWarnings("unchecked")
    public static <T extends ISupportFragment> T findFragment(FragmentManager fragmentManager, Class<T> fragmentClass) {
        return (T) fragmentManager.findFragmentByTag(fragmentClass.getName());
    }
}
