// Backend replacement for the app's server, the Instagram API and the nutrition search: an in-memory HTTP server on 127.0.0.1 that tests start.
package com.draravio.ftnshub.stubserver

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

class Upload(val fileName: String, val bytes: ByteArray)
class Request(val path: String, val query: Map<String, String>, val fields: Map<String, String>, val files: Map<String, Upload>, val json: Map<String, Any?>?) {
    fun arg(name: String): String? = fields[name] ?: json?.get(name)?.let { if (it is Double && it % 1.0 == 0.0) it.toLong().toString() else it.toString() } ?: query[name]
    fun need(name: String): String = arg(name)?.takeIf { it.isNotEmpty() } ?: throw ApiError(400, "$name is required")
}
class ApiError(val status: Int, message: String) : RuntimeException(message)

class Backend {
    val db = Db(this)
    private val routes = mutableListOf<Pair<Regex, (Request) -> Any?>>()
    private var server: HttpServer? = null
    val url: String get() = "http://127.0.0.1:${server!!.address.port}"

    val areas: List<Any> = listOf(AccountsArea(this), HomeArea(this), ExpertsArea(this), TipsArea(this), ChatArea(this), NotificationsArea(this),
        InstagramArea(this), GymsArea(this), PlansArea(this), MediaArea(this), PaymentArea(this), NutritionArea(this))

    /** One of this backend's areas, for tests: `backend.area<PaymentArea>().paid = true`. */
    inline fun <reified T> area(): T = areas.filterIsInstance<T>().first()

    init {
        for (files in listOf("/files/*", "/app/uploads/*/*")) route(files) { req -> db.files[req.path.substringAfterLast('/')] ?: throw ApiError(404, "No file found") }
    }

    fun route(path: String, handler: (Request) -> Any?) {
        val full = if (path.startsWith("/")) path else "/apis/$path"
        routes += Regex(full.split("*").joinToString("[^/]+") { Regex.escape(it) }) to handler
    }

    fun user(req: Request): Account = req.arg("authorization_key")?.let { k -> db.accounts.firstOrNull { it.authorizationKey == k && k.isNotEmpty() } }
        ?: throw ApiError(401, "Invalid authorization_key")

    fun start(): Backend {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
            createContext("/") { handle(it) }
            start()
        }
        return this
    }

    fun pointApp() {
        System.setProperty("ftnshub.api.url", "$url/apis/")
        System.setProperty("ftnshub.uploads.url", url)
        System.setProperty("ftnshub.instagram.url", "$url/instagram/")
        System.setProperty("ftnshub.nutrition.url", "$url/nutrition/openCatalogFindFoods.do")
    }

    fun stop() { server?.stop(0) }

    private fun handle(ex: HttpExchange) {
        var status = 200
        var type = "application/json; charset=utf-8"
        val out: ByteArray = try {
            // A target such as //app//uploads/... reads "app" as its authority, so that part is put back.
            val path = "${ex.requestURI.authority?.let { "/$it" } ?: ""}${ex.requestURI.path}".replace(Regex("/{2,}"), "/")
            val handler = routes.firstOrNull { it.first.matches(path) }?.second ?: throw ApiError(404, "No such endpoint: $path")
            val result = synchronized(db) { handler(parse(ex, path)) }
            when (result) {
                is ByteArray -> { type = "application/octet-stream"; result }
                is Upload -> { type = "application/octet-stream"; result.bytes }
                is String -> { type = "text/plain; charset=utf-8"; result.toByteArray() }
                null, Unit -> ByteArray(0)
                else -> toJson(result).toByteArray()
            }
        } catch (e: ApiError) {
            status = e.status
            toJson(mapOf("status" to e.status, "code" to e.status, "message" to e.message)).toByteArray()
        } catch (e: Exception) {
            status = 500
            toJson(mapOf("status" to 500, "code" to 500, "message" to (e.toString()))).toByteArray()
        }
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, if (out.isEmpty()) -1 else out.size.toLong())
        if (out.isNotEmpty()) ex.responseBody.use { it.write(out) } else ex.close()
    }

    @Suppress("UNCHECKED_CAST")
    private fun parse(ex: HttpExchange, path: String): Request {
        val body = ex.requestBody.readBytes()
        val ctype = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val fields = mutableMapOf<String, String>()
        val files = mutableMapOf<String, Upload>()
        var json: Map<String, Any?>? = null
        when {
            ctype.startsWith("multipart/") -> multipart(body, ctype.substringAfter("boundary=").trim('"'), fields, files)
            ctype.contains("json") || body.firstOrNull() == '{'.code.toByte() -> json = moshi.adapter(Any::class.java).lenient().fromJson(String(body)) as? Map<String, Any?>
            else -> fields += form(String(body))
        }
        return Request(path, form(ex.requestURI.rawQuery ?: ""), fields, files, json)
    }

    private fun form(s: String) = s.split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    private fun multipart(body: ByteArray, boundary: String, fields: MutableMap<String, String>, files: MutableMap<String, Upload>) {
        val text = String(body, Charsets.ISO_8859_1)
        for (part in text.split("--$boundary").drop(1)) {
            if (part.startsWith("--")) break
            val head = part.substringBefore("\r\n\r\n")
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            val file = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            if (file != null) files[name] = Upload(file, content.toByteArray(Charsets.ISO_8859_1))
            else fields[name] = String(content.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
        }
    }

    companion object {
        val moshi: Moshi = Moshi.Builder().build()
        fun toJson(v: Any?): String = moshi.adapter(Any::class.java).toJson(v)
    }
}
