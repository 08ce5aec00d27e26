// Backend replacement, experts: paged list, top experts, search, profiles, reviews.
package com.draravio.ftnshub.stubserver

class ExpertsArea(b: Backend) {
    private val db = b.db
    private val pageSize = 10

    init {
        for (m in db.seed["reviews"].maps()) db.reviews += Review(db.nextId(), db.byEmail(m["user"]).id, db.byEmail(m["expert"]).id, m.s("rating"), m.s("review"), "")
        b.route("provider_list/page:*") { req ->
            val me = b.user(req)
            val page = req.path.substringAfterLast(':').toIntOrNull()?.coerceAtLeast(1) ?: 1
            val all = experts()
            experts(me, all.drop((page - 1) * pageSize).take(pageSize), "total_pages" to (all.size + pageSize - 1) / pageSize)
        }
        b.route("search_provider") { req ->
            val me = b.user(req); val k = req.arg("keyword")?.trim() ?: ""
            experts(me, experts().filter { a -> listOf(a.fullname, a.typeId, a.bio).any { it.contains(k, true) } }, "total_pages" to 1)
        }
        b.route("get_top_experts") { req ->
            b.user(req)
            ok("Top experts", experts().sortedWith(compareByDescending<Account> { db.rating(it).toFloat() }.thenByDescending { e -> db.follows.count { it.second == e.id } })
                .take(pageSize).map { mapOf("User" to mapOf("id" to "${it.id}", "fullname" to it.fullname, "image_url" to db.link(it.image))) })
        }
        b.route("get_profile_data") { req ->
            val me = b.user(req); val a = db.account(req.arg("userid")?.takeIf { it.isNotEmpty() } ?: me.id)
            val (customers, income) = db.sales(a)
            fun prices(l: List<Price>) = l.map { mapOf("id" to "${it.id}", "plan_type" to it.planType, "week_type" to it.weekType, "price" to it.price) }
            ok("Profile", mapOf("id" to "${a.id}", "type" to a.type, "fullname" to a.fullname, "image" to db.link(a.image), "image_url" to db.link(a.image),
                "bio" to a.bio, "username" to a.username, "email" to a.email, "mobile_no" to a.mobileNo, "weight" to a.weight, "height" to a.height,
                "age" to a.age, "daily_activity" to a.dailyActivity, "social_type" to a.socialType,
                "Program" to if (a.programPrices.any { it.price.toIntOrNull() ?: 0 > 0 }) "1" else "0", "ProgramPrice" to prices(a.programPrices),
                "Nutrition" to if (a.nutritionPrices.any { it.price.toIntOrNull() ?: 0 > 0 }) "1" else "0", "NutritionPrice" to prices(a.nutritionPrices),
                "Follow" to "${db.follows.count { it.first == a.id }}", "Follower" to "${db.follows.count { it.second == a.id }}",
                "Rating" to db.rating(a), "follow_status" to if (db.follows(me, a)) "1" else "0", "number_of_customers" to "$customers",
                "rating_customers" to "${db.reviews.count { it.expertId == a.id }}", "total_income" to "$income",
                "articles" to db.tips.filter { it.userId == a.id }.sortedByDescending { it.id }.map { db.tipItem(it) }, "filenames" to db.plansOf(a, me)))
        }
        b.route("add_review") { req ->
            val me = b.user(req); val e = db.account(req.need("user2id"))
            if (!e.isExpert) throw ApiError(400, "Only experts can be reviewed")
            val rating = req.need("rating").toFloatOrNull()?.takeIf { it in 0f..5f } ?: throw ApiError(400, "rating must be between 0 and 5")
            db.reviews.removeAll { it.userId == me.id && it.expertId == e.id }
            db.reviews += Review(db.nextId(), me.id, e.id, "$rating", req.arg("review") ?: "", req.arg("share_id") ?: "")
            db.notify(e.id, me.id, "6", "${me.fullname} reviewed you")
            "Review added successfully"
        }
        b.route("review_listing") { req ->
            val me = b.user(req)
            ok("Reviews", db.reviews.filter { it.expertId == me.id }.sortedByDescending { it.id }.ifEmpty { throw ApiError(404, "No reviews found") }.map { r ->
                val u = db.account(r.userId)
                mapOf("id" to "${r.id}", "user_id" to "${r.userId}", "user2id" to "${r.expertId}", "review" to r.text, "rating" to r.rating, "status" to "1",
                    "created" to "${r.created}", "modified" to "${r.created}", "User" to mapOf("id" to "${u.id}", "fullname" to u.fullname, "image" to db.link(u.image)))
            })
        }
    }

    private fun experts() = db.accounts.filter { it.isExpert && it.status == "1" }

    private fun experts(me: Account, list: List<Account>, vararg more: Pair<String, Any?>) = ok("Experts", list.map { e ->
        fun price(l: List<Price>) = l.firstOrNull()?.price ?: "0"
        mapOf("id" to "${e.id}", "fullname" to e.fullname, "image" to db.link(e.image), "authorization_key" to "", "type_id" to e.typeId,
            "social_type" to e.socialType, "program_price" to price(e.programPrices), "nutrition_price" to price(e.nutritionPrices),
            "Price" to "${(price(e.programPrices).toIntOrNull() ?: 0) + (price(e.nutritionPrices).toIntOrNull() ?: 0)}",
            "Post" to db.posts.filter { it.userId == e.id }.sortedByDescending { it.id }.map { db.postItem(it) },
            "avg_rating" to db.rating(e), "follow_status" to if (db.follows(me, e)) "1" else "0")
    }, "my_id" to "${me.id}", "image_url" to db.link(me.image), *more)
}
