// Backend replacement, Instagram: the Instagram API v1 calls the app makes (user, recent media, comments) for the accounts in db.instagram, and insta_sync.
package com.draravio.ftnshub.stubserver

class InstagramArea(b: Backend) {
    private val db = b.db

    init {
        b.route("/instagram/v1/users/self/") { req -> val i = insta(req); mapOf("data" to mapOf("id" to i.id, "username" to i.username, "profile_picture" to i.picture)) }
        b.route("/instagram/v1/users/self/media/recent/") { req ->
            val i = insta(req)
            // The pagination object is always empty, so every media item comes back at once,
            // whereas Instagram's API v1 adds next_url when more items remain.
            mapOf("pagination" to emptyMap<String, Any>(), "meta" to mapOf("code" to 200), "data" to i.media.map { m ->
                fun res(url: String) = mapOf("width" to 640, "height" to 640, "url" to db.link(url))
                val owner = mapOf("id" to i.id, "full_name" to i.username, "profile_picture" to i.picture, "username" to i.username)
                // The likes count is fixed at 0 and user_has_liked at false, and all three image
                // sizes reuse one 640-pixel thumbnail; Instagram's API v1 gave real like counts
                // and distinct sizes.
                mapOf("id" to m.id, "user" to owner, "created_time" to "${m.created}", "type" to m.type, "link" to db.link(m.url), "tags" to emptyList<String>(),
                    "images" to mapOf("thumbnail" to res(m.thumbnail), "low_resolution" to res(m.thumbnail), "standard_resolution" to res(m.thumbnail)),
                    "videos" to if (m.type == "video") mapOf("standard_resolution" to res(m.url), "low_resolution" to res(m.url)) else null,
                    "caption" to mapOf("id" to m.id, "text" to m.caption, "created_time" to "${m.created}", "from" to owner),
                    "likes" to mapOf("count" to 0), "comments" to mapOf("count" to m.comments.size), "user_has_liked" to false, "filter" to "Normal")
            })
        }
        b.route("/instagram/v1/media/*/comments") { req ->
            val m = insta(req).media.firstOrNull { it.id == req.path.split('/')[4] } ?: throw ApiError(400, "invalid media id")
            mapOf("data" to m.comments.mapIndexed { n, (user, text) ->
                mapOf("created_time" to "${m.created}", "text" to text, "id" to "${m.id}_$n", "from" to mapOf("id" to user, "full_name" to user, "username" to user))
            })
        }
        b.route("insta_sync") { req ->
            val me = b.user(req)
            fun urls(key: String) = (req.json?.get(key) as? List<*>).orEmpty().map { it.toString() }
            val known = db.posts.filter { it.userId == me.id && it.isInsta }.map { it.mediaUrl }.toSet()
            val thumbs = urls("videoThumbnailUrl")
            val new = urls("imageUrl").map { Post(db.nextId(), me.id, "1", it, it, "", true) } +
                urls("videoUrl").mapIndexed { n, u -> Post(db.nextId(), me.id, "2", u, thumbs.getOrElse(n) { "" }, "", true) }
            new.filter { it.mediaUrl !in known }.also { db.posts += it }.let { ok("${it.size} Instagram posts synced") }
        }
    }

    private fun insta(req: Request) = db.instagram[req.query["access_token"] ?: ""] ?: throw ApiError(400, "The access_token provided is invalid.")
}
