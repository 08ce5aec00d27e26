// Backend replacement, plans: experts' training and nutrition plans (weeks, days, tasks), clients' progress and notes, sharing, public plans and votes.
package com.draravio.ftnshub.stubserver


class Task(val id: Int, var title: String, var description: String, var videoId: String)
class Plan(val id: Int, val owner: Int, var name: String, var type: String, var image: String, var weeks: List<Map<String, List<Task>>>) {
    var description = ""; var public = false; val created = now(); var modified = created
    var weekJson = ""   // the week JSON as last received (add_plan, edit_plan)
    val votes = mutableMapOf<Int, Boolean>(); val clients = mutableSetOf<Int>()
    fun score() = votes.values.count { it } - votes.values.count { !it }
}
class Note(val taskId: Int, val userId: Int, val text: String, val weight: String) { val created = now() }
class NoteComment(val id: Int, val from: Int, val to: Int, val noticeId: String, val text: String) { val created = now() }

class PlansArea(private val b: Backend) {
    val plans = mutableListOf<Plan>()
    val notes = mutableListOf<Note>()
    val done = mutableSetOf<Pair<Int, Int>>()   // (task, user)
    val comments = mutableListOf<NoteComment>()

    init {
        b.db.seed["plans"].maps().forEach { p ->
            val owner = b.db.byEmail(p.s("owner"))
            addPlan(owner, p.s("filename"), p.s("type"), Backend.toJson(p["weeks"]), p.s("image")).apply { description = p.s("description"); public = p["public"] == true }
        }
        b.db.freeWorkouts = { v -> plans.filter { it.public }.sortedByDescending { it.score() }.map { details(it, v) } }
        b.db.plansOf = { o, v -> plans.filter { it.owner == o.id && (it.public || o.id == v.id || v.id in it.clients) }.map { details(it, v) } }

        b.route("get_file") { req ->
            val u = b.user(req); val type = req.need("type")
            val mine = plans.filter { it.type == type && if (req.arg("usertype") == "0") it.owner == u.id else u.id in it.clients }
            if (mine.isEmpty()) throw ApiError(404, "No files found.")
            ok("Files found", mine.map { p ->
                mapOf("id" to "${p.id}", "filename" to p.name, "image" to b.db.link(p.image), "created" to "${p.created}", "modified" to "${p.modified}", "status" to "1",
                    "type" to p.type, "user_id" to "${p.owner}", "is_public" to p.public, "votes" to p.score(), "hasVoted" to (p.votes[u.id]?.let { if (it) "1" else "0" } ?: ""))
            })
        }
        b.route("delete_file") { req -> own(req, "file_id").let { plans.remove(it) }; ok("Plan deleted successfully") }
        for (path in listOf("toggle_file_name_status", "toggle_plan")) b.route(path) { req ->
            val p = own(req, "file_name_id"); p.public = req.need("is_public") == "1"; p.modified = now()
            ok(if (p.public) "Plan is public now" else "Plan is private now")
        }
        for (path in listOf("get_file_contents", "get_file_contents_b")) b.route(path) { req ->
            val u = b.user(req); val p = readable(u, req.need("file_name_id"))
            ok("Plan found", p.weeks.map { w -> mapOf("week" to DAYS.associateWith { d -> w.getValue(d).map { taskJson(p, it, u) } }, "isExpanded" to false) })
        }
        b.route("event_complete") { req -> val (_, t) = task(req); done += t.id to b.user(req).id; ok("Task completed") }
        b.route("send_notes") { req ->
            val u = b.user(req); val (p, t) = task(req)
            val text = req.arg("notes") ?: ""; val weight = req.arg("best_weight") ?: ""
            if (text.isBlank() && weight.isBlank()) throw ApiError(400, "notes is required")
            notes += Note(t.id, u.id, text, weight)
            b.db.notify(p.owner, u.id, "12", "${u.fullname} added a note on ${t.title}", mapOf("notes" to text, "file_name" to p.name, "title" to t.title))
            "Notes Sent successfully"
        }
        b.route("get_comments_notes") { req ->
            val u = b.user(req); val other = b.db.account(req.need("user2id")).id
            val thread = comments.filter { it.from == u.id && it.to == other || it.from == other && it.to == u.id }
            if (thread.isEmpty()) throw ApiError(404, "No chat found")
            ok("Comments", thread.map { c ->
                mapOf("id" to "${c.id}", "user_id" to "${c.from}", "user2id" to "${c.to}", "comment" to c.text, "created" to "${c.created}", "notification_" to c.noticeId,
                    "user_image" to b.db.link(b.db.account(c.from).image), "my_image" to b.db.link(u.image), "type" to "13", "seen" to "1", "status" to "1")
            })
        }
        b.route("send_notes_comments") { req ->
            val u = b.user(req); val to = b.db.account(req.need("user2id")); val text = req.need("comment")
            val notice = b.db.notices.firstOrNull { "${it.id}" == req.arg("notification_id") && (it.to == u.id || it.from == u.id) } ?: throw ApiError(404, "Note not found")
            comments += NoteComment(b.db.nextId(), u.id, to.id, "${notice.id}", text)
            b.db.notify(to.id, u.id, "13", "${u.fullname} commented on a note: $text", notice.extra)
            "Comment Sent successfully"
        }
        b.route("get_video") { req -> b.user(req); ok("Video", b.db.link(video(req).video)) }
        b.route("get_thumbnail") { req -> b.user(req); ok("Thumbnail", b.db.link(video(req).thumbnail)) }
        b.route("share_list") { req ->
            val u = b.user(req)
            ok("Clients", b.area<PaymentArea>().bookings.filter { it.expertId == u.id && it.confirmed }.map { bk ->
                val c = b.db.account(bk.clientId)
                mapOf("id" to "${c.id}", "fullname" to c.fullname, "image_url" to b.db.link(c.image), "booking_id" to "${bk.id}")
            })
        }
        b.route("share_file") { req ->
            val u = b.user(req); val p = own(req, "file_name_id")
            val bk = b.area<PaymentArea>().bookings.firstOrNull { "${it.id}" == req.arg("booking_id") && it.expertId == u.id && it.confirmed } ?: throw ApiError(404, "Booking not found")
            if (bk.planType != "2" && bk.planType != p.type) throw ApiError(400, "This client booked a ${typeName(bk.planType)} plan")
            if (!p.clients.add(bk.clientId)) throw ApiError(409, "Plan already shared with this client")
            b.db.notify(bk.clientId, u.id, "11", "${u.fullname} shared the plan ${p.name} with you", mapOf("file_name" to p.name))
            ok("Plan shared successfully")
        }
        b.route("add_plan") { req ->
            val u = b.user(req)
            if (!u.isExpert) throw ApiError(400, "Only experts can add plans")
            addPlan(u, req.need("filename"), req.need("type"), req.need("week"), req.files["image"]?.let { b.db.store(it) } ?: "")
            ok("Plan added successfully")
        }
        b.route("edit_plan") { req ->
            val p = own(req, "file_name_id")
            p.name = req.need("file"); p.type = req.need("type"); p.weeks = weeks(req.need("week"), p); p.weekJson = req.need("week"); p.modified = now()
            req.files["image"]?.let { p.image = b.db.store(it) }
            ok("Plan updated successfully")
        }
        b.route("get_filenames") { req -> ok("Plans", b.db.freeWorkouts(b.user(req))) }
        b.route("add_file_name_vote") { req ->
            val u = b.user(req); val p = plans.firstOrNull { "${it.id}" == req.arg("file_name_id") && it.public } ?: throw ApiError(404, "Plan not found")
            p.votes[u.id] = req.need("is_up") == "1"
            ok("Vote added successfully")
        }
    }

    /** A plan from the app's week JSON: a list of {"week": {"Sunday": [tasks], ...}}. */
    fun addPlan(owner: Account, name: String, type: String, weekJson: String, image: String = "") =
        Plan(b.db.nextId(), owner.id, name, type, image, emptyList()).also { it.weeks = weeks(weekJson, it); it.weekJson = weekJson; plans += it }

    private fun weeks(json: String, old: Plan): List<Map<String, List<Task>>> {
        val parsed = runCatching { Backend.moshi.adapter(Any::class.java).fromJson(json) as List<*> }.getOrNull()?.filterIsInstance<Map<String, Any?>>()
        if (parsed.isNullOrEmpty()) throw ApiError(400, "week must be a JSON array of weeks")
        val known = old.weeks.flatMap { it.values.flatten() }
        return parsed.map { w ->
            val days = w["week"] as? Map<*, *> ?: w
            DAYS.associateWith { d ->
                days[d].maps().filter { it.s("title").isNotBlank() }.map { t ->
                    (known.firstOrNull { "${it.id}" == t.s("id") } ?: Task(b.db.nextId(), "", "", ""))
                        .apply { title = t.s("title"); description = t.s("description"); videoId = t.s("video_id") }
                }
            }
        }
    }

    private fun own(req: Request, key: String): Plan {
        val u = b.user(req)
        return plans.firstOrNull { "${it.id}" == req.arg(key) }?.takeIf { it.owner == u.id } ?: throw ApiError(404, "Plan not found")
    }
    private fun readable(u: Account, id: String?) = plans.firstOrNull { "${it.id}" == id }?.takeIf { it.owner == u.id || it.public || u.id in it.clients }
        ?: throw ApiError(404, "Plan not found")
    private fun task(req: Request): Pair<Plan, Task> {
        val u = b.user(req)
        val p = plans.firstOrNull { p -> p.weeks.any { w -> w.values.flatten().any { "${it.id}" == req.arg("plan_id") } } } ?: throw ApiError(404, "Exercise not found")
        return readable(u, "${p.id}") to p.weeks.flatMap { it.values.flatten() }.first { "${it.id}" == req.arg("plan_id") }
    }
    private fun video(req: Request) = b.area<MediaArea>().videos.firstOrNull { "${it.id}" == req.arg("video_id") } ?: throw ApiError(404, "Video not found")
    private fun typeName(type: String) = if (type == "1") "nutrition" else "training"

    private fun taskJson(p: Plan, t: Task, u: Account): Map<String, Any?> {
        val mine = notes.lastOrNull { it.taskId == t.id && it.userId == u.id }
        return mapOf("id" to "${t.id}", "plan_id" to "${p.id}", "title" to t.title, "description" to t.description, "video_id" to t.videoId,
            "notes" to (mine?.text ?: ""), "best_weight" to (mine?.weight ?: ""), "notes_count" to "${notes.count { it.taskId == t.id }}",
            "completion_status" to if (t.id to u.id in done) "1" else "0")
    }

    /** WorkoutDetails: the plan's file row, its tasks as Plan rows, its owner and votes. */
    fun details(p: Plan, viewer: Account): Map<String, Any?> {
        val o = b.db.account(p.owner)
        val rows = p.weeks.flatMapIndexed { i, w -> DAYS.flatMap { d -> w.getValue(d).map { t ->
            mapOf("id" to "${t.id}", "user_id" to "${p.owner}", "file_name_id" to "${p.id}", "type" to p.type, "image" to b.db.link(p.image), "month" to "${i / 4 + 1}",
                "week" to "${i + 1}", "day" to d, "title" to t.title, "description" to t.description, "notes" to (notes.lastOrNull { it.taskId == t.id && it.userId == viewer.id }?.text ?: ""),
                "timestamp" to "${p.modified}", "status" to if (t.id to viewer.id in done) "1" else "0", "created" to p.created, "modified" to p.modified)
        } } }
        val file = mapOf("id" to "${p.id}", "user_id" to p.owner, "filename" to p.name, "description" to p.description.ifEmpty { "${p.weeks.size} weeks ${typeName(p.type)} plan" },
            "is_public" to p.public, "type" to p.type, "image" to b.db.link(p.image), "week" to "${p.weeks.size}", "status" to 1, "created" to p.created, "modified" to p.modified)
        val votes = p.votes.map { (id, up) -> mapOf("id" to "${p.id}-$id", "user_id" to "$id", "article_id" to "${p.id}", "is_up" to up) }
        return mapOf("Plan" to rows, "User" to b.db.newUser(o), "FileName" to file, "votes" to votes)
    }

    companion object { val DAYS = listOf("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday") }
}
