// Backend replacement, accounts: splash update check, login, social login, sign-up, device token, profile edit and logout.
package com.draravio.ftnshub.stubserver

class AccountsArea(b: Backend) {
    private val db = b.db

    init {
        b.route("get_app_update_info") {
            val u = db.appUpdate
            ok("App update info", mapOf("platformAndroid" to mapOf("AppUpdate" to mapOf(
                "active" to (u["active"] ?: true), "isForce" to (u["isForce"] ?: false), "build" to (u["build"] ?: 1.0).let { if (it is Double) it.toInt().toString() else "$it" }))))
        }
        b.route("login") { req ->
            val email = req.need("email")
            val a = db.accounts.firstOrNull { it.email.equals(email.trim(), true) && it.password == req.arg("password") }
                ?: throw ApiError(401, "Invalid email or password")
            signIn(a, req.arg("device_token") ?: req.arg("deviceToken"))
        }
        b.route("social_login") { req ->
            val id = req.need("social_id")
            val a = db.accounts.firstOrNull { if (req.arg("social_type") == "3") it.instagramId == id else it.facebookId == id }
            if (a == null) ok("User not registered", auth(Account(0, "", "", "", "").apply { status = "0"; socialType = req.arg("social_type") ?: "" }))
            else signIn(a, req.arg("device_token"))
        }
        b.route("update_device_token") { req ->
            b.user(req).apply { deviceToken = req.arg("device_token") ?: ""; deviceType = req.arg("device_type") ?: "0" }
            ok("Device token updated")
        }
        b.route("signup") { req ->
            val email = req.need("email").trim()
            if (db.accounts.any { it.email.equals(email, true) }) throw ApiError(409, "Email already exists")
            val social = req.arg("social_type") ?: ""
            val a = db.addAccount(if (req.arg("type") == "0") "0" else "1", req.need("fullname"), email, if (social.isEmpty()) req.need("password") else req.arg("password") ?: "")
            a.apply {
                countryCode = req.arg("country_code") ?: ""; mobileNo = req.arg("mobile_no") ?: ""; gender = req.arg("gender") ?: ""
                typeId = req.arg("type_id") ?: ""; yearsOfExperience = req.arg("years_of_experience") ?: "0"; bio = req.arg("bio") ?: ""
                deviceType = req.arg("device_type") ?: "0"; deviceToken = req.arg("device_token") ?: ""; socialType = social
                image = req.arg("image")?.takeIf { it.startsWith("http") } ?: ""
                facebookId = req.arg("facebook_id") ?: ""; instagramId = req.arg("instagram_id") ?: ""
                if (isExpert) status = "0" else authorizationKey = db.newKey()
            }
            ok(if (a.isExpert) "Signed up successfully, your account awaits approval" else "Signed up successfully", auth(a))
        }
        b.route("logout") { req -> b.user(req).authorizationKey = ""; ok("Logged out successfully") }
        b.route("profile_edit") { req ->
            val a = b.user(req)
            req.arg("email")?.trim()?.takeIf { it.isNotEmpty() && !it.equals(a.email, true) }?.let { e ->
                if (db.accounts.any { it.email.equals(e, true) }) throw ApiError(409, "Email already exists")
                a.email = e
            }
            fun set(key: String, f: (String) -> Unit) = req.arg(key)?.takeIf { it.isNotEmpty() && it != "X" }?.let(f)
            set("fullname") { a.fullname = it }; set("bio") { a.bio = it }; set("mobile_no") { a.mobileNo = it }
            set("weight") { a.weight = it }; set("height") { a.height = it }; set("age") { a.age = it }; set("daily_activity") { a.dailyActivity = it }
            set("ProgramPriceJson") { prices(it, a.programPrices) }; set("NutritionPriceJson") { prices(it, a.nutritionPrices) }
            req.files["image"]?.let { a.image = db.store(it) }
            Backend.toJson(mapOf("code" to 200, "message" to "Profile updated successfully"))
        }
    }

    private fun prices(json: String, into: List<Price>) {
        for (p in (Backend.moshi.adapter(Any::class.java).fromJson(json) as? List<*>).orEmpty().filterIsInstance<Map<String, Any?>>()) {
            val week = p["weekType"] ?: p["week_type"]
            into.firstOrNull { it.weekType == week }?.price = p.s("price", "0").ifEmpty { "0" }
        }
    }

    private fun signIn(a: Account, deviceToken: String?): Map<String, Any?> {
        if (a.status != "1") throw ApiError(401, "Your account is awaiting approval")
        if (a.authorizationKey.isEmpty()) a.authorizationKey = db.newKey()
        deviceToken?.let { a.deviceToken = it }
        return ok("Logged in successfully", auth(a))
    }

    private fun auth(a: Account) = mapOf("id" to if (a.id == 0) "" else "${a.id}", "type" to a.type, "type_id" to a.typeId, "sub_type_id" to "",
        "fullname" to a.fullname, "username" to a.username, "email" to a.email, "password" to "", "gender" to a.gender,
        "image" to if (a.id == 0) "" else db.link(a.image), "image_url" to if (a.id == 0) "" else db.link(a.image),
        "years_of_experience" to a.yearsOfExperience, "bio" to a.bio, "mobile_no" to a.mobileNo, "country_code" to a.countryCode,
        "is_verified" to a.status, "account_type" to a.type, "age" to a.age, "height" to a.height, "daily_activity" to a.dailyActivity,
        "years_of_workout" to "", "weight" to a.weight, "authorization_key" to a.authorizationKey, "security_key" to a.securityKey,
        "social_type" to a.socialType, "facebook_id" to a.facebookId, "instagram_id" to a.instagramId, "google_id" to "", "hash" to "",
        "device_type" to a.deviceType, "device_token" to a.deviceToken, "status" to a.status, "created" to "${a.created}",
        "modified" to "${a.created}", "type_id_name" to a.typeId)
}

fun ok(message: String, body: Any? = null, vararg more: Pair<String, Any?>) = mapOf("code" to 200, "message" to message, "body" to body) + more
