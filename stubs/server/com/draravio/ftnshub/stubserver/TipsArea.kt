// Backend replacement, tips (articles): the list with votes and comments, voting, comments and replies.
package com.draravio.ftnshub.stubserver

class TipsArea(b: Backend) {
    private val db = b.db

    init {
        for (m in db.seed["tips"].maps()) db.tips += Tip(db.nextId(), db.byEmail(m["user"]).id, m.s("content"), m.s("media_url"), m.s("media_type", "Image"), m.s("keywords"))
        b.route("get_articles") { req -> b.user(req); mapOf("code" to "200", "message" to "Tips", "body" to db.tips.sortedByDescending { it.id }.map { db.tipItem(it) }) }
        b.route("add_article_vote") { req ->
            val me = b.user(req); val t = tip(req)
            t.votes[me.id] = req.need("is_up") == "1"
            ok("Vote added")
        }
        b.route("add_article_comment") { req ->
            val me = b.user(req); val t = tip(req)
            val reply = req.arg("is_reply") == "true"
            val parent = req.arg("parent_id") ?: ""
            if (reply && db.tipComments.none { "${it.id}" == parent && it.tipId == t.id }) throw ApiError(404, "No comment found")
            db.tipComments += TipComment(db.nextId(), t.id, me.id, req.need("comment"), reply, if (reply) parent else "")
            ok(if (reply) "Reply added" else "Comment added")
        }
    }

    private fun tip(req: Request) = db.tips.firstOrNull { "${it.id}" == req.arg("article_id") } ?: throw ApiError(404, "No tip found")
}
