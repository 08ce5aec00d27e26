// Backend replacement, state: the accounts, posts, comments, reviews, tips, messages, notices, follows and stored files that the areas share, seeded from seed.json.
package com.draravio.ftnshub.stubserver

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.UUID
import javax.imageio.ImageIO

class Price(val id: Int, val planType: String, val weekType: String, var price: String)

class Account(val id: Int, var type: String, var fullname: String, var email: String, var password: String) {
    var typeId = ""; var username = ""; var gender = ""; var countryCode = ""; var mobileNo = ""
    var image = ""; var bio = ""; var yearsOfExperience = "0"; var age = ""; var height = ""; var weight = ""; var dailyActivity = ""
    var socialType = ""; var facebookId = ""; var instagramId = ""; var deviceType = "0"; var deviceToken = ""
    var authorizationKey = ""; var securityKey = "AlialaApp"
    var status = "1"                                   // "1" active, "0" expert awaiting approval
    val created = now()
    val programPrices = mutableListOf<Price>()         // plan_type "0"; week_type "0"/"1"/"2" = 4/8/12 weeks
    val nutritionPrices = mutableListOf<Price>()       // plan_type "1"
    val isExpert get() = type == "0"
}

class Post(val id: Int, val userId: Int, val type: String, val mediaUrl: String, val thumbnail: String, val text: String, val isInsta: Boolean) {
    val created = now(); val likes = mutableSetOf<Int>()
}
class Comment(val id: Int, val postId: Int, val userId: Int, val text: String, val parentId: Int?) {
    val created = now(); val likes = mutableSetOf<Int>()
}
class Review(val id: Int, val userId: Int, val expertId: Int, val rating: String, val text: String, val shareId: String) { val created = now() }
class Tip(val id: Int, val userId: Int, val content: String, val mediaUrl: String, val mediaType: String, val keywords: String) {
    val created = now(); val votes = mutableMapOf<Int, Boolean>()
}
class TipComment(val id: Int, val tipId: Int, val userId: Int, val text: String, val isReply: Boolean, val parentId: String)
class Message(val id: Int, val from: Int, val to: Int, val type: String, val text: String, val thumbnail: String) { val created = now(); var seen = false }
class Notice(val id: Int, val to: Int, val from: Int, val type: String, val message: String, val extra: Map<String, String>) { val created = now(); var seen = false }
class PromoCode(val id: Int, val name: String, val description: String, val mediaUrl: String, val percentages: Map<Int, String>)
class InstaMedia(val id: String, val type: String, val url: String, val thumbnail: String = url, val caption: String = "") {
    val created = now(); val comments = mutableListOf<Pair<String, String>>()   // (username, text)
}
class InstaAccount(val id: String, val username: String, val picture: String) { val media = mutableListOf<InstaMedia>() }

fun now() = System.currentTimeMillis() / 1000
@Suppress("UNCHECKED_CAST") fun Any?.maps() = (this as? List<Map<String, Any?>>) ?: emptyList()
fun Map<String, Any?>.s(key: String, def: String = "") = this[key]?.let { if (it is Double && it % 1.0 == 0.0) it.toLong().toString() else it.toString() } ?: def

class Db(private val b: Backend) {
    @Suppress("UNCHECKED_CAST")
    val seed: Map<String, Any?> = (System.getProperty("ftnshub.seed") ?: listOf("stubs/server/seed.json", "seed.json").firstOrNull { File(it).exists() })
        ?.let { Backend.moshi.adapter(Any::class.java).fromJson(File(it).readText()) as Map<String, Any?> } ?: emptyMap()
    private var lastId = 1000
    fun nextId() = ++lastId

    val accounts = mutableListOf<Account>()
    val posts = mutableListOf<Post>()
    val comments = mutableListOf<Comment>()
    val follows = mutableSetOf<Pair<Int, Int>>()       // (follower, followed)
    val reviews = mutableListOf<Review>()
    val tips = mutableListOf<Tip>()
    val tipComments = mutableListOf<TipComment>()
    val messages = mutableListOf<Message>()
    val notices = mutableListOf<Notice>()
    val feedback = mutableListOf<Triple<Int, String, String>>()
    val promoCodes = mutableListOf<PromoCode>()
    val instagram = mutableMapOf<String, InstaAccount>()   // access token -> account
    val files = mutableMapOf<String, Upload>()
    @Suppress("UNCHECKED_CAST")
    val appUpdate: MutableMap<String, Any?> = (seed["app_update"] as? Map<String, Any?>).orEmpty().toMutableMap()   // get_app_update_info: active, isForce, build

    // Set by the areas that own that state: an expert's plans and the free plans as WorkoutDetails maps, an expert's (customers, income).
    var plansOf: (owner: Account, viewer: Account) -> List<Any?> = { _, _ -> emptyList() }
    var freeWorkouts: (Account) -> List<Any?> = { emptyList() }
    var sales: (Account) -> Pair<Int, Int> = { 0 to 0 }

    init {
        for (m in seed["accounts"].maps()) addAccount(m.s("type", "1"), m.s("fullname"), m.s("email"), m.s("password")).apply {
            typeId = m.s("type_id"); bio = m.s("bio"); image = m.s("image"); mobileNo = m.s("mobile_no"); gender = m.s("gender")
            yearsOfExperience = m.s("years_of_experience", "0"); instagramId = m.s("instagram_id"); facebookId = m.s("facebook_id")
            (m["program_prices"] as? List<*>)?.forEachIndexed { i, p -> programPrices[i].price = p.toString() }
            (m["nutrition_prices"] as? List<*>)?.forEachIndexed { i, p -> nutritionPrices[i].price = p.toString() }
        }
        for (m in seed["promo_codes"].maps()) promoCodes += PromoCode(nextId(), m.s("name"), m.s("description"), m.s("media_url"),
            (m["experts"] as? List<*>).orEmpty().associate { byEmail(it).id to m.s("percentage") })
        for (f in seed["follows"] as? List<*> ?: emptyList<Any>()) (f as List<*>).let { follows += byEmail(it[0]).id to byEmail(it[1]).id }
    }

    fun account(id: Any?): Account = accounts.firstOrNull { it.id.toString() == id?.toString() } ?: throw ApiError(404, "User not found")
    fun newKey() = UUID.randomUUID().toString().replace("-", "")
    fun byEmail(email: Any?) = accounts.first { it.email == email }
    fun addAccount(type: String, fullname: String, email: String, password: String) = Account(nextId(), type, fullname, email, password).also {
        if (it.isExpert) for (w in 0..2) { it.programPrices += Price(nextId(), "0", "$w", "0"); it.nutritionPrices += Price(nextId(), "1", "$w", "0") }
        accounts += it
    }
    /** Keeps an upload and returns its file name (see [link]). */
    fun store(up: Upload): String = "${nextId()}_${up.fileName.substringAfterLast('/')}".also { files[it] = up }
    /** A full URL on this server for a stored file name; full URLs pass; blank gives the default picture. */
    fun link(name: String): String = when {
        name.startsWith("http") -> name
        name.isBlank() || name == "X" -> link("avatar.png")
        else -> { if (name !in files) files[name] = Upload(name, png); "${b.url}/files/$name" }
    }
    fun notify(to: Int, from: Int, type: String, message: String, extra: Map<String, String> = emptyMap()) {
        if (to != from) notices += Notice(nextId(), to, from, type, message, extra)
    }
    fun follows(a: Account, b: Account) = (a.id to b.id) in follows
    fun rating(expert: Account) = reviews.filter { it.expertId == expert.id }.mapNotNull { it.rating.toFloatOrNull() }.let { if (it.isEmpty()) "0" else "%.1f".format(java.util.Locale.US, it.average()) }
    /** Test helper: an Instagram account holding the given media; returns its access token. */
    fun instagramToken(username: String, media: List<InstaMedia> = emptyList()): String = synchronized(this) {
        newKey().also { instagram[it] = InstaAccount(nextId().toString(), username, link("$username.png")).apply { this.media += media } }
    }

    fun newUser(a: Account) = mapOf("id" to "${a.id}", "fullname" to a.fullname, "image" to link(a.image), "image_url" to link(a.image),
        "social_type" to a.socialType, "type" to a.type, "subType" to listOf(a.typeId).filter { it.isNotEmpty() },
        "fee" to (a.programPrices + a.nutritionPrices).map { it.price })

    fun media(name: String) = if (name.isEmpty()) "" else link(name)
    fun postItem(p: Post) = mapOf("id" to "${p.id}", "type" to p.type, "media_url" to media(p.mediaUrl), "thumbnail" to media(p.thumbnail),
        "is_insta" to if (p.isInsta) "1" else "0", "user_id" to "${p.userId}")
    fun tipItem(t: Tip) = mapOf("Article" to mapOf("id" to "${t.id}", "content" to t.content, "media_url" to media(t.mediaUrl), "media_type" to t.mediaType,
        "keywordswords" to t.keywords, "creation_time" to "${t.created}"), "User" to newUser(account(t.userId)),
        "votes" to t.votes.map { (u, up) -> mapOf("id" to "${t.id}_$u", "user_id" to "$u", "article_id" to "${t.id}", "is_up" to up) },
        "comments" to tipComments.filter { it.tipId == t.id }.map { c -> mapOf("id" to "${c.id}", "userId" to "${c.userId}",
            "username" to account(c.userId).fullname, "articleId" to "${t.id}", "comment" to c.text, "isReply" to c.isReply, "parentId" to c.parentId) })

    private val png: ByteArray by lazy { ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray() }
}
