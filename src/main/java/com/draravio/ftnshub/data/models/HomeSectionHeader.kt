/*
 * A HomeViews entry that carries nothing but a header text string.
 */
package com.draravio.ftnshub.data.models

class HomeSectionHeader(val header: String) : HomeViews()
