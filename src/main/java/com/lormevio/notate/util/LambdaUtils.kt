package com.lormevio.notate.util

import androidx.viewpager.widget.ViewPager

/** Listeners made from a lambda. */
object LambdaUtils {

    /** A page change listener told only of the page that becomes selected. */
    @JvmStatic
    fun onPageSelected(onSelected: (Int) -> Unit): ViewPager.OnPageChangeListener =
            object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) = onSelected(position)
            }
}
