// Backend replacement, notifications: follows and the notifications list (follows, likes, comments, reviews and what other areas add through db.notify).
package com.draravio.ftnshub.stubserver

class NotificationsArea(b: Backend) {
    private val db = b.db

    init {
        b.route("follow_user") { req ->
            val me = b.user(req); val other = db.account(req.need("user2id"))
            if (other.id == me.id) throw ApiError(400, "You cannot follow yourself")
            if (req.arg("type") == "0") { db.follows -= me.id to other.id; ok("Unfollowed Successfully") }
            else {
                if (db.follows.add(me.id to other.id)) db.notify(other.id, me.id, "2", "${me.fullname} started following you")
                ok("Followed Successfully")
            }
        }
        b.route("notification_listing") { req ->
            val me = b.user(req)
            val list = db.notices.filter { it.to == me.id }.sortedByDescending { it.id }.ifEmpty { throw ApiError(404, "No notifications found") }
            list.forEach { it.seen = true }
            mapOf("code" to "200", "message" to "Notifications", "body" to list.map { n ->
                val from = db.account(n.from)
                mapOf("id" to "${n.id}", "user_id" to "${n.from}", "user2id" to "${n.to}", "message" to n.message, "type" to n.type, "status" to "1",
                    "created" to "${n.created}", "modified" to "${n.created}", "user" to mapOf("fullname" to from.fullname, "image" to db.link(from.image)),
                    "myfollow_status" to if (db.follows(me, from)) "1" else "0") + n.extra
            })
        }
    }
}
