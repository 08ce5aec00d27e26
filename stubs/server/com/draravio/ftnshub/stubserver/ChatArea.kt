// Backend replacement, chat: history between two users, text and media messages, the list of conversations.
package com.draravio.ftnshub.stubserver

class ChatArea(b: Backend) {
    private val db = b.db

    init {
        b.route("get_chat") { req ->
            val me = b.user(req); val other = db.account(req.need("user2id"))
            val list = thread(me, other).ifEmpty { throw ApiError(404, "No chat found") }
            list.filter { it.to == me.id }.forEach { it.seen = true }
            ok("Chat", list.map { m ->
                val from = db.account(m.from)
                mapOf("id" to "${m.id}", "thread" to thread(m), "message" to if (m.type == "1") m.text else db.media(m.text), "thumbnail" to db.media(m.thumbnail),
                    "message_type" to m.type, "status" to if (m.seen) "1" else "0", "created" to "${m.created}", "modified" to "${m.created}",
                    "user_id" to "${m.from}", "user_name" to from.fullname, "user_image" to db.link(from.image), "badge_count" to "0",
                    "user2id" to "${m.to}", "my_image" to db.link(me.image))
            })
        }
        b.route("send_messages") { req ->
            val from = db.account(req.need("user_id")); val to = db.account(req.need("user2id"))
            if (from.authorizationKey.isEmpty()) throw ApiError(401, "Invalid authorization_key")
            val type = req.arg("message_type") ?: "1"
            val text = if (type == "1") req.need("message") else db.store(req.files["message"] ?: throw ApiError(400, "message file is required"))
            db.messages += Message(db.nextId(), from.id, to.id, type, text, req.files["thumbnail"]?.let { db.store(it) } ?: "")
            "Chat message sent"
        }
        b.route("chat_listing") { req ->
            val me = b.user(req)
            ok("Chats", db.messages.filter { it.from == me.id || it.to == me.id }.groupBy { if (it.from == me.id) it.to else it.from }
                .map { (otherId, l) -> otherId to l.maxByOrNull { it.id }!! }.sortedByDescending { it.second.id }.map { (otherId, m) ->
                    val other = db.account(otherId)
                    mapOf("id" to "${m.id}", "thread" to thread(m), "message" to if (m.type == "1") m.text else db.media(m.text), "message_type" to m.type,
                        "thumbnail" to db.media(m.thumbnail), "is_seen" to if (m.to != me.id || m.seen) "1" else "0", "status" to "1",
                        "created" to "${m.created}", "modified" to "${m.created}", "user_id" to "${me.id}", "user2id" to "$otherId",
                        "user_name" to other.fullname, "my_image" to db.link(me.image), "user_image" to db.link(other.image),
                        "badge_count" to "${db.messages.count { it.from == otherId && it.to == me.id && !it.seen }}")
                })
        }
    }

    private fun thread(a: Account, o: Account) = db.messages.filter { (it.from == a.id && it.to == o.id) || (it.from == o.id && it.to == a.id) }
    private fun thread(m: Message) = "${minOf(m.from, m.to)}_${maxOf(m.from, m.to)}"
}
