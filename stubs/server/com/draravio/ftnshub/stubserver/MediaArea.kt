// Backend replacement, media: experts' short videos (upload_story, get_short_video) and new feed posts with their media (upload_media).
package com.draravio.ftnshub.stubserver


class ShortVideo(val id: Int, val userId: Int, val title: String, val video: String, val thumbnail: String) { val created = now() }

class MediaArea(private val b: Backend) {
    val videos = mutableListOf<ShortVideo>()

    init {
        b.route("get_short_video") { req ->
            val u = b.user(req)
            ok("Videos", videos.filter { it.userId == u.id }.map { v ->
                mapOf("id" to "${v.id}", "user_id" to "${v.userId}", "title" to v.title, "video" to v.video, "video_url" to b.db.link(v.video),
                    "status" to "1", "created" to "${v.created}", "modified" to "${v.created}", "thumbnail" to b.db.link(v.thumbnail))
            })
        }
        b.route("upload_story") { req ->
            val u = b.user(req)
            if (!u.isExpert) throw ApiError(400, "Only experts can upload videos")
            addVideo(u, req.need("title"), req.files["video"] ?: throw ApiError(400, "video is required"), req.files["thumbnail"])
            ok("Video uploaded successfully")
        }
        b.route("upload_media") { req ->
            val u = b.user(req); val type = req.need("type"); val text = req.arg("text") ?: ""
            val media = req.files["media"]
            if (media == null && (type == "2" || text.isBlank())) throw ApiError(400, "media is required")
            val name = media?.let { b.db.store(it) } ?: ""
            b.db.posts += Post(b.db.nextId(), u.id, type, name, req.files["thumbnail"]?.let { b.db.store(it) } ?: name, text, false)
            ok("Post uploaded successfully")
        }
    }

    /** Stores the files and adds the video to the owner's library. */
    fun addVideo(owner: Account, title: String, video: Upload, thumbnail: Upload? = null) =
        ShortVideo(b.db.nextId(), owner.id, title, b.db.store(video), b.db.store(thumbnail ?: video)).also { videos += it }
}
