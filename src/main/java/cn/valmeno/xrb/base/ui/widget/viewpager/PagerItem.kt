/*
 * Holds one page either as a ready fragment or as a class plus arguments; each public constructor
 * fills exactly one of the two.
 */
package cn.valmeno.xrb.base.ui.widget.viewpager

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * ViewPager 的一页：标题和页面。页面可直接给出，也可给出类和参数，由 ViewPagerAdapter 第一次用到时创建。
 */
class PagerItem private constructor(
    val title: String,
    var fragment: Fragment?,
    val fragmentClass: Class<out Fragment>?,
    val args: Bundle?
) {
    constructor(title: String, fragment: Fragment) : this(title, fragment, null, null)

    constructor(title: String, fragmentClass: Class<out Fragment>, args: Bundle?) : this(title, null, fragmentClass, args)
}
