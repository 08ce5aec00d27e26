/*
 * A HomeViews entry that holds optional TipsContent, which is null when it is omitted.
 */
package com.draravio.ftnshub.data.models

class HomeTips(val tipsContent: TipsContent? = null) : HomeViews()
