package com.draravio.ftnshub.data.models

/**
 * Unread counts; the badge shows their sum.
 */
data class BadgesCount(
    val chatBadges: Int?,
    val notificationBadges: Int?
)
