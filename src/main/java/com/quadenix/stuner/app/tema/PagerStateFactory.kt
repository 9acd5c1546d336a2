/*
 * Each invoke builds a new DefaultPagerState that starts at page index with a zero offset, passing
 * the pageCount function itself rather than a number.
 */
package com.quadenix.stuner.app.tema

import androidx.compose.foundation.pager.DefaultPagerState

class PagerStateFactory(private val index: Int, private val pageCount: Function0<Int>) :
    Function0<DefaultPagerState> {
    override fun invoke(): DefaultPagerState {
        return DefaultPagerState(index, 0f, pageCount)
    }
}
