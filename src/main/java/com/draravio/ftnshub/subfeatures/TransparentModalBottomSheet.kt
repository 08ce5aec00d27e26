/*
 * Base for bottom sheets that use CustomBottomSheetDialogTheme. The style is set in onCreate,
 * before the dialog is built.
 */
package com.draravio.ftnshub.subfeatures

import android.os.Bundle
import com.draravio.ftnshub.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class TransparentModalBottomSheet : BottomSheetDialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }
}
