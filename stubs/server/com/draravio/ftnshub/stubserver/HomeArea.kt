// Backend replacement, home: the feed (posts with comments and replies, likes), the promo code, badges, feedback and the timelines.
package com.draravio.ftnshub.stubserver

class HomeArea(b: Backend) {
    private val db = b.db

    init {
        for (m in db.seed["posts"].maps()) db.posts += Post(db.nextId(), db.byEmail(m["user"]).id, m.s("type", "1"), m.s("media_url"), m.s("thumbnail"), m.s("text"), false)
        b.route("home") { req ->
            val me = b.user(req)
            val promo = db.promoCodes.firstOrNull()?.let { p ->
                mapOf("promoCode" to mapOf("id" to "${p.id}", "name" to p.name, "description" to p.description, "media_url" to db.link(p.mediaUrl)),
                    "users" to p.percentages.mapNotNull { (id, pc) -> db.accounts.firstOrNull { it.id == id } }.map { u ->
                        mapOf("id" to "${u.id}", "fullName" to u.fullname, "imageUrl" to db.link(u.image), "promoCodeDetails" to mapOf("id" to "${p.id}${u.id}",
                            "creation_time" to "", "user_id" to "${u.id}", "promocode_id" to "${p.id}", "percentage" to p.percentages[u.id]))
                    })
            }
            ok("Home", db.posts.sortedByDescending { it.id }.map { homeBody(it, me) }, "promoCode" to promo)
        }
        b.route("comment_listing") { req -> val me = b.user(req); ok("Post", listOf(homeBody(post(req), me))) }
        b.route("like_post") { req ->
            val me = b.user(req); val p = post(req)
            if (req.arg("type") == "1") { if (p.likes.add(me.id)) db.notify(p.userId, me.id, "4", "${me.fullname} liked your post", mapOf("post_id" to "${p.id}")) }
            else p.likes -= me.id
            ok(if (req.arg("type") == "1") "Post liked" else "Post unliked")
        }
        b.route("like_comment") { req ->
            val me = b.user(req); val c = comment(req)
            if (req.arg("type") == "1") { if (c.likes.add(me.id)) db.notify(c.userId, me.id, "7", "${me.fullname} liked your comment", mapOf("post_id" to "${c.postId}", "comment_id" to "${c.id}")) }
            else c.likes -= me.id
            ok(if (req.arg("type") == "1") "Comment liked" else "Comment unliked")
        }
        b.route("comment_post") { req ->
            val me = b.user(req); val p = post(req)
            val c = Comment(db.nextId(), p.id, me.id, req.need("comment"), null).also { db.comments += it }
            db.notify(p.userId, me.id, "5", "${me.fullname} commented on your post", mapOf("post_id" to "${p.id}", "comment_id" to "${c.id}", "content" to c.text))
            ok("Comment added")
        }
        b.route("comment_reply") { req ->
            val me = b.user(req); val parent = comment(req)
            val c = Comment(db.nextId(), parent.postId, me.id, req.need("comment"), parent.id).also { db.comments += it }
            db.notify(parent.userId, me.id, "8", "${me.fullname} replied to your comment", mapOf("post_id" to "${c.postId}", "comment_id" to "${c.id}", "content" to c.text))
            ok("Reply added")
        }
        b.route("delete_post") { req ->
            val me = b.user(req); val p = post(req)
            if (p.userId != me.id) throw ApiError(400, "You can delete only your own posts")
            db.posts -= p; db.comments.removeAll { it.postId == p.id }
            ok("Post deleted")
        }
        b.route("feedback") { req -> db.feedback += Triple(b.user(req).id, req.need("feedback"), req.arg("feedback_type") ?: ""); ok("Thanks for your feedback") }
        b.route("total_badgeCount") { req ->
            val me = b.user(req)
            ok("Badges", mapOf("chatBadges" to db.messages.count { it.to == me.id && !it.seen }, "notificationBadges" to db.notices.count { it.to == me.id && !it.seen }))
        }
        b.route("get_post") { req -> timeline(b.user(req)) }
        b.route("get_post_2") { req -> b.user(req); timeline(db.account(req.need("userid"))) }
    }

    private fun post(req: Request) = db.posts.firstOrNull { "${it.id}" == req.arg("post_id") } ?: throw ApiError(404, "No posts found")
    private fun comment(req: Request) = db.comments.firstOrNull { "${it.id}" == req.arg("comment_id") } ?: throw ApiError(404, "No comment found")

    private fun timeline(owner: Account) = db.posts.filter { it.userId == owner.id }.sortedByDescending { it.id }
        .ifEmpty { throw ApiError(404, "No posts found") }.map { db.postItem(it) }.let { ok("Posts", it) }

    private fun homeBody(p: Post, me: Account) = mapOf("Post" to mapOf("id" to "${p.id}", "user_id" to "${p.userId}", "type" to p.type,
        "media_url" to db.media(p.mediaUrl), "created" to "${p.created}", "fav_count" to "${p.likes.size}", "thumbnail" to db.media(p.thumbnail), "text" to p.text,
        "is_insta" to if (p.isInsta) "1" else "0", "is_like" to if (me.id in p.likes) "1" else "0",
        "comment_count" to "${db.comments.count { it.postId == p.id }}", "User" to db.newUser(db.account(p.userId))),
        "Comment" to db.comments.filter { it.postId == p.id && it.parentId == null }.map { c ->
            val replies = db.comments.filter { it.parentId == c.id }
            commentItem(c, me) + mapOf("Reply" to replies.map { commentItem(it, me) }, "Replies" to "${replies.size}")
        })

    private fun commentItem(c: Comment, me: Account) = mapOf("id" to "${c.id}", "user_id" to "${c.userId}", "post_id" to "${c.postId}", "comment" to c.text,
        "fav_count" to "${c.likes.size}", "status" to "1", "created" to "${c.created}", "modified" to "${c.created}",
        "User" to db.newUser(db.account(c.userId)), "is_like" to if (me.id in c.likes) "1" else "0")
}
