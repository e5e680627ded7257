// Stand-in for the app's backend (https://media-backend.example/api/v1/), which can't be had here
// (not a defect, not part of the app). Started in-process by tests on a free loopback port, it
// serves the endpoints JalvoMexApi calls from the catalog in stubs/catalog.json and computes the
// rest: installation tokens and recovery proofs, entitlements, package requests, playback sessions
// and the media they point at. Purchases start unpaid; only a test's call to
// activatePackageRequest activates one.
package com.jalvomex.tv.stub

import com.squareup.moshi.Moshi
import java.io.File
import java.net.InetAddress
import java.net.URLEncoder
import java.time.Duration
import java.time.Instant
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

private typealias Obj = Map<String, Any?>

class BackendStub(private val catalog: MutableMap<String, Any?> = loadCatalog()) {
    private class Installation(val id: String, val recoveryProof: String, val platform: String)
    private class PackageRequest(
        val id: String, val requestId: String, val publicCode: String, val installation: Installation,
        val pkg: Obj, val variant: Obj, var status: String = "PENDING",
    )
    private class Activation(val id: String, val installationId: String, val pkg: Obj, val variant: Obj, val at: Instant, val expires: Instant)
    private class Session(val id: String, val installationId: String, val channelId: String, val tokens: MutableSet<String>)

    private val json = Moshi.Builder().build().adapter(Any::class.java)
    private val server = MockWebServer()
    private val requestLog = CopyOnWriteArrayList<String>()
    private val installations = mutableMapOf<String, Installation>()
    private val tokens = mutableMapOf<String, Installation>()
    private val requests = mutableListOf<PackageRequest>()
    private val activations = mutableListOf<Activation>()
    private val sessions = mutableMapOf<String, Session>()
    private var counter = 0
    private var baseUrl = ""

    /** Requests received, in order: "METHOD /path?query -> status". Media requests included. */
    val log: List<String> get() = requestLog

    /** Server id of the last package request created (activatePackageRequest takes it). */
    val lastPackageRequestId: String? @Synchronized get() = requests.lastOrNull()?.id

    /** Paths under the base URL (e.g. "me/entitlements") that a test makes answer 500. */
    val failing: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    fun start(port: Int = 0): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = handle(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), port)
        baseUrl = "http://127.0.0.1:${server.port}/api/v1/"
        return baseUrl
    }

    fun shutdown() = server.shutdown()

    /** Every issued installation token becomes unknown (401); recovery proofs stay valid. */
    @Synchronized
    fun revokeTokens() = tokens.clear()

    /** The purchase: accepts the request's id, public code or client requestId. */
    @Synchronized
    fun activatePackageRequest(requestIdOrPublicCode: String) {
        val r = requests.first { requestIdOrPublicCode in listOf(it.id, it.publicCode, it.requestId) }
        r.status = "ACTIVATED"
        val now = Instant.now()
        val days = (r.variant["durationDays"] as Int).toLong()
        activations += Activation("act-${++counter}", r.installation.id, r.pkg, r.variant, now, now.plus(Duration.ofDays(days)))
    }

    @Synchronized
    private fun handle(request: RecordedRequest): MockResponse {
        val response = route(request.method ?: "GET", request.requestUrl!!, request)
        requestLog += "${request.method} ${request.path} -> ${response.status.split(' ')[1]}"
        return response
    }

    private fun route(method: String, url: HttpUrl, request: RecordedRequest): MockResponse {
        val path = url.pathSegments.drop(2) // after "api", "v1"
        val platform = url.queryParameter("platform")
        return when {
            url.pathSegments.take(2) != listOf("api", "v1") -> error(404, "Not found")
            failing.any { path.joinToString("/").startsWith(it) } -> error(500, "Failing on request of the test")
            method == "POST" && path == listOf("installations", "register") -> register(body(request))
            method == "GET" && path == listOf("config", "tv") -> ok(tvConfig())
            method == "GET" && path == listOf("banners") -> ok(sorted("banners").filter { visible(it, platform) }.map { banner(it, platform) })
            method == "GET" && path == listOf("countries") -> ok(sorted("countries"))
            method == "GET" && path == listOf("categories") -> ok(sorted("categories"))
            method == "GET" && path == listOf("channels") -> channels(url, platform)
            method == "GET" && path == listOf("packages") -> ok(sorted("packages").filter { visible(it, platform) }.map { packageDto(it, platform) })
            method == "GET" && path == listOf("me", "entitlements") ->
                installationOf(request)?.let { ok(entitlements(it)) } ?: error(401, "Unknown installation token")
            method == "POST" && path == listOf("package-requests") ->
                installationOf(request)?.let { createPackageRequest(it, body(request)) } ?: error(401, "Unknown installation token")
            method == "POST" && path.size == 4 && path[0] == "playback" && path[1] == "channels" && path[3] == "session" ->
                installationOf(request)?.let { authorize(it, path[2]) } ?: error(401, "Unknown installation token")
            method == "POST" && path.size == 5 && path[0] == "playback" && path[3] == "session" && path[4] == "renew" ->
                installationOf(request)?.let { renew(it, path[2], body(request)) } ?: error(401, "Unknown installation token")
            method == "GET" && path.size == 3 && path[0] == "media" && path[1] in listOf("logos", "banners") ->
                bytes("image/png", if (path[1] == "logos") StubMedia.png(96, 96, path[2]) else StubMedia.png(640, 360, path[2]))
            method == "GET" && path.firstOrNull() == "media" -> media(path, url, request)
            else -> error(404, "Not found")
        }
    }

    // --- installations -------------------------------------------------------------------------

    private fun register(body: Obj): MockResponse {
        val id = body["installationId"] as? String ?: return error(400, "installationId is required")
        val known = installations[id]
        val installation = when {
            known == null -> Installation(id, "rp-${UUID.randomUUID()}", body["clientPlatform"] as? String ?: "TV")
                .also { installations[id] = it }
            known.recoveryProof == body["recoveryProof"] -> known
            else -> return error(403, "Recovery proof does not match this installation")
        }
        val token = "tk-${UUID.randomUUID()}"
        tokens[token] = installation
        return ok(mapOf("installationId" to id, "installationToken" to token, "recoveryProof" to installation.recoveryProof))
    }

    private fun installationOf(request: RecordedRequest): Installation? =
        request.getHeader("Authorization")?.removePrefix("Bearer ")?.let { tokens[it] }

    // --- catalog -------------------------------------------------------------------------------

    @Suppress("UNCHECKED_CAST")
    private fun items(key: String) = (catalog[key] as List<Obj>?).orEmpty()

    private fun sorted(key: String) =
        items(key).sortedWith(compareBy({ it["sortOrder"] as? Int ?: 0 }, { (it["name"] ?: it["title"]) as String }))

    private fun byId(key: String, id: Any?) = items(key).firstOrNull { it["id"] == id }

    /** "TV" matches TV and BOTH, "MOBILE" matches MOBILE and BOTH; no platform matches all. */
    private fun visible(item: Obj, platform: String?) =
        platform == null || (item["platformVisibility"] ?: "BOTH").let { it == platform || it == "BOTH" }

    private fun banner(b: Obj, platform: String?) =
        b + ("resolvedImageUrl" to ((if (platform == "MOBILE") b["imageMobileUrl"] else b["imageTvUrl"]) ?: b["imageUrl"]))

    private fun channelDto(c: Obj): Obj = c.filterKeys { it !in setOf("countryId", "categoryIds", "stream") } + mapOf(
        "country" to byId("countries", c["countryId"]),
        "categories" to (c["categoryIds"] as List<*>? ?: emptyList<Any>()).mapNotNull { byId("categories", it) },
    )

    private fun channels(url: HttpUrl, platform: String?): MockResponse {
        val page = url.queryParameter("page")?.toInt() ?: 1
        val limit = url.queryParameter("limit")?.toInt() ?: 100
        val all = sorted("channels").filter { visible(it, platform) }
        val data = all.drop((page - 1) * limit).take(limit).map(::channelDto)
        val meta = mapOf("page" to page, "limit" to limit, "total" to all.size, "totalPages" to (all.size + limit - 1) / limit)
        return json(200, mapOf("data" to data, "meta" to meta))
    }

    @Suppress("UNCHECKED_CAST")
    private fun channelIds(pkg: Obj) = pkg["channelIds"] as List<String>? ?: emptyList()

    @Suppress("UNCHECKED_CAST")
    private fun variants(pkg: Obj) = pkg["variants"] as List<Obj>? ?: emptyList()

    private fun packageDto(p: Obj, platform: String?) = p.filterKeys { it != "channelIds" } +
        ("channelCount" to channelIds(p).count { id -> byId("channels", id)?.let { visible(it, platform) } == true })

    @Suppress("UNCHECKED_CAST")
    private fun tvConfig(): Obj {
        val config = catalog["tvConfig"] as Obj
        val id = config["defaultChannelId"] as String?
        val channel = byId("channels", id)
        val status = when {
            id == null -> "NOT_CONFIGURED"
            channel != null && visible(channel, "TV") && channel["isLive"] != false && channel["stream"] != null -> "AVAILABLE"
            else -> "UNAVAILABLE"
        }
        return config + mapOf(
            "defaultChannelStatus" to status,
            "defaultChannel" to channel?.filterKeys { it in setOf("id", "name", "slug", "logoUrl", "accessType") },
        )
    }

    // --- entitlements and package requests ------------------------------------------------------

    private fun activeFor(installation: Installation) =
        Instant.now().let { now -> activations.filter { it.installationId == installation.id && it.expires.isAfter(now) } }

    private fun entitlements(installation: Installation): Obj {
        val active = activeFor(installation)
        val access = sorted("channels").map { c ->
            val free = c["accessType"] == "FREE"
            val a = if (free) null else active.firstOrNull { c["id"] in channelIds(it.pkg) }
            mapOf(
                "channelId" to c["id"], "allowed" to (free || a != null), "accessType" to c["accessType"],
                "reason" to if (free) "FREE_CHANNEL" else if (a != null) "ACTIVE_PACKAGE" else "NO_ACTIVE_PACKAGE",
                "packageId" to a?.pkg?.get("id"), "activationId" to a?.id, "expiresAt" to a?.expires?.toString(),
                "deviceStatus" to "ACTIVE", "deviceRestricted" to false,
            )
        }
        val packages = active.map {
            mapOf(
                "activationId" to it.id,
                "package" to mapOf("id" to it.pkg["id"], "name" to it.pkg["name"]),
                "variant" to mapOf("id" to it.variant["id"], "name" to it.variant["name"]),
                "activatedAt" to it.at.toString(), "startsAt" to it.at.toString(), "expiresAt" to it.expires.toString(),
                "durationDays" to it.variant["durationDays"], "status" to "ACTIVE", "source" to "PACKAGE_REQUEST",
            )
        }
        val device = mapOf("id" to installation.id, "status" to "ACTIVE", "archived" to false, "restricted" to false)
        return mapOf("device" to device, "packages" to packages, "channelAccess" to access)
    }

    private fun createPackageRequest(installation: Installation, body: Obj): MockResponse {
        val variantId = body["packageVariantId"] as? String ?: return error(400, "packageVariantId is required")
        val requestId = body["requestId"] as? String ?: return error(400, "requestId is required")
        val pkg = items("packages").firstOrNull { p -> variants(p).any { it["id"] == variantId } }
            ?: return error(404, "Unknown package variant")
        val pending = requests.firstOrNull {
            it.installation === installation && it.status == "PENDING" && it.variant["id"] == variantId
        }
        if (pending != null) return ok(packageRequestDto(pending, reused = pending.requestId != requestId))
        val code = "JM-" + (1..6).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".random() }.joinToString("")
        val created = PackageRequest("pr-${++counter}", requestId, code, installation, pkg, variants(pkg).first { it["id"] == variantId })
        requests += created
        return ok(packageRequestDto(created, reused = false))
    }

    private fun packageRequestDto(r: PackageRequest, reused: Boolean): Obj {
        val v = r.variant
        val message = "Hola, quiero activar el paquete ${r.pkg["name"]} (${v["name"]}, ${v["price"]} ${v["currency"]}). " +
            "Código: ${r.publicCode}"
        val digits = (catalog["whatsappNumber"] as String).filter(Char::isDigit)
        return mapOf(
            "id" to r.id, "requestId" to r.requestId, "publicCode" to r.publicCode, "status" to r.status,
            "package" to mapOf("id" to r.pkg["id"], "name" to r.pkg["name"]),
            "variant" to mapOf("id" to v["id"], "name" to v["name"], "durationDays" to v["durationDays"]),
            "durationDays" to v["durationDays"], "price" to v["price"], "currency" to v["currency"],
            "clientPlatform" to r.installation.platform,
            "whatsappUrl" to "https://wa.me/$digits?text=" + URLEncoder.encode(message, "UTF-8").replace("+", "%20"),
            "whatsappMessage" to message, "reused" to reused,
        )
    }

    // --- playback ------------------------------------------------------------------------------

    private fun authorize(installation: Installation, channelId: String): MockResponse {
        val channel = byId("channels", channelId) ?: return error(404, "Unknown channel")
        if (channel["accessType"] != "FREE" && activeFor(installation).none { channelId in channelIds(it.pkg) }) {
            return error(403, "No active package includes this channel")
        }
        if (channel["isLive"] == false) return error(503, "Channel is not live")
        if (channel["stream"] == null) return error(404, "Channel has no stream configured")
        val session = Session("ps-${++counter}", installation.id, channelId, mutableSetOf())
        sessions[session.id] = session
        return resolution(session, channel)
    }

    private fun renew(installation: Installation, channelId: String, body: Obj): MockResponse {
        val session = sessions[body["playbackSessionId"]]
            ?.takeIf { it.channelId == channelId && it.installationId == installation.id }
            ?: return error(404, "Unknown playback session")
        if (body["playbackToken"] !in session.tokens) return error(401, "Playback token does not match the session")
        return resolution(session, byId("channels", channelId)!!)
    }

    /** A new playback token joins the session's tokens; earlier ones keep working for the media. */
    private fun resolution(session: Session, channel: Obj): MockResponse {
        val token = "pt-${UUID.randomUUID()}"
        session.tokens += token
        val now = Instant.now()
        val id = session.channelId
        val url = if (channel["stream"] == "HLS") "${baseUrl}media/live/$id/index.m3u8?session=${session.id}"
        else "${baseUrl}media/file/$id.mp3?session=${session.id}"
        return ok(mapOf(
            "channelId" to id, "playbackSessionId" to session.id, "playbackToken" to token,
            "issuedAt" to now.toString(), "expiresAt" to now.plusSeconds(600).toString(), "renewAfter" to now.plusSeconds(300).toString(),
            "protectionLevel" to "HEADER_TOKEN", "accessType" to channel["accessType"],
            "source" to mapOf("role" to "PRIMARY", "url" to url, "headers" to mapOf(TOKEN_HEADER to token)),
        ))
    }

    /** media/live/{channel}/index.m3u8, media/live/{channel}/seg-N.mp3, media/file/{channel}.mp3; all need the session's header. */
    private fun media(path: List<String>, url: HttpUrl, request: RecordedRequest): MockResponse {
        val channelId = if (path.getOrNull(1) == "file") path.getOrNull(2)?.removeSuffix(".mp3") else path.getOrNull(2)
        val session = sessions[url.queryParameter("session")]
        if (session == null || session.channelId != channelId || request.getHeader(TOKEN_HEADER) !in session.tokens) {
            return error(403, "Missing or wrong playback session header")
        }
        val file = path.last()
        val segment = Regex("seg-(\\d+)\\.mp3").matchEntire(file)?.groupValues?.get(1)?.toInt()
        return when {
            path.size == 4 && file == "index.m3u8" ->
                MockResponse().setHeader("Content-Type", "application/vnd.apple.mpegurl").setBody(StubMedia.mediaPlaylist("session=${session.id}"))
            path.size == 4 && segment != null && segment < StubMedia.SEGMENT_COUNT -> bytes("audio/mpeg", StubMedia.hlsSegment(segment))
            path.size == 3 && path[1] == "file" -> bytes("audio/mpeg", StubMedia.silentMp3(1250)) // 30 s
            else -> error(404, "Not found")
        }
    }

    // --- responses -----------------------------------------------------------------------------

    @Suppress("UNCHECKED_CAST")
    private fun body(request: RecordedRequest): Obj =
        runCatching { json.fromJson(request.body.readUtf8()) as Obj }.getOrNull() ?: emptyMap()

    /** Wraps in {"data": …}; null map values are left out of the JSON. */
    private fun ok(data: Any?) = json(200, mapOf("data" to data))

    private fun error(code: Int, message: String) = json(code, mapOf("error" to mapOf("status" to code, "message" to message)))

    private fun json(code: Int, body: Any?) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(json.toJson(body))

    private fun bytes(type: String, data: ByteArray) = MockResponse().setHeader("Content-Type", type).setBody(Buffer().write(data))

    companion object {
        const val TOKEN_HEADER = "X-Playback-Token"

        /** Reads the catalog as plain mutable maps and lists (integral numbers as Int), for tests to edit. */
        @Suppress("UNCHECKED_CAST")
        fun loadCatalog(file: File = File("stubs/catalog.json")): MutableMap<String, Any?> =
            plain(Moshi.Builder().build().adapter(Any::class.java).fromJson(file.readText())) as MutableMap<String, Any?>

        private fun plain(value: Any?): Any? = when (value) {
            is Double -> if (value % 1.0 == 0.0) value.toInt() else value
            is Map<*, *> -> value.entries.associateTo(LinkedHashMap<String, Any?>()) { (k, v) -> k as String to plain(v) }
            is List<*> -> value.mapTo(ArrayList()) { plain(it) }
            else -> value
        }
    }
}
