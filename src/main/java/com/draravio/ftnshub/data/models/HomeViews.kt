package com.draravio.ftnshub.data.models

/**
 * Sealed root of HomeSectionHeader and HomeTips, so when expressions over HomeViews can be
 * exhaustive.
 */
sealed class HomeViews
