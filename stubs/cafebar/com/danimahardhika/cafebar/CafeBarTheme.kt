// Stand-in for CafeBar's CafeBarTheme (com.danimahardhika:cafebar): the bar's background colour.
package com.danimahardhika.cafebar

import androidx.annotation.ColorInt

class CafeBarTheme private constructor(@ColorInt val color: Int) {
    companion object {
        @JvmStatic
        fun Custom(@ColorInt color: Int) = CafeBarTheme(color)
    }
}
