/*
 * Maps the follow and unfollow actions to their string codes, "1" and "0".
 */
package com.draravio.ftnshub.data.models

enum class FollowType(val type: String) {
    Follow(type = "1"),
    UnFollow(type = "0")
}
