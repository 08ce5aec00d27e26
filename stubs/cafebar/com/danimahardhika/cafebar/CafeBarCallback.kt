// Stand-in for CafeBar's CafeBarCallback (com.danimahardhika:cafebar): the neutral button's action.
package com.danimahardhika.cafebar

fun interface CafeBarCallback {
    fun OnClick(cafeBar: CafeBar)
}
