// Stand-in for the app's remote services (service.example, app-config.example, carcheck.example):
// an in-process HTTPS server on 127.0.0.1:443, answering from stubs/service/vehicles.json, for the
// Robolectric tests and the start runner. Paths are resolved against the working directory (repo root).
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import java.security.SecureRandom
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

object StubService {
    /** The "gibdd" flag served by /app.txt. */
    @Volatile var gibdd: Boolean = true

    /** Digits of the most recently issued captcha, so a test can play the person reading it. */
    @Volatile var lastCaptchaDigits: String? = null

    /** How many requests it has answered, so a caller can wait for the app's traffic to settle. */
    @Volatile var served = 0

    private const val KEY_STORE = "stubs/tls/server.p12"
    private const val DATA_FILE = "stubs/service/vehicles.json"
    private const val BAD_CAPTCHA = "Неверно введены цифры с картинки"
    private const val NO_HISTORY = "По указанному VIN не найдены сведения о регистрации"
    private val PASSWORD = "stubpass".toCharArray()

    // 3x5 pixel glyphs for the captcha digits 0-9, read row by row.
    private val GLYPHS = listOf(
        "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
        "111100111001111", "111100111101111", "111001010010010", "111101111101111", "111101111001111"
    )

    // Marker spots on the damage map, clockwise from the front-left corner (front at the top);
    // point code n goes to spot (n - 1) mod 12.
    private val SPOTS = listOf(
        46 to 26, 80 to 22, 114 to 26, 122 to 70, 122 to 130, 122 to 190,
        114 to 234, 80 to 238, 46 to 234, 38 to 190, 38 to 130, 38 to 70
    )

    private val random = SecureRandom()
    private val captchas = ConcurrentHashMap<String, String>()
    private var server: MockWebServer? = null
    private val vehicles: JsonObject by lazy {
        JsonParser.parseString(File(DATA_FILE).readText(Charsets.UTF_8)).asJsonObject
    }

    /** Starts the server on 127.0.0.1:443; does nothing if it is already running. */
    @Synchronized
    fun start() {
        if (server != null) return
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true")
        val keyStore = KeyStore.getInstance("PKCS12")
        File(KEY_STORE).inputStream().use { keyStore.load(it, PASSWORD) }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keyManagers.init(keyStore, PASSWORD)
        val sslContext = SSLContext.getInstance("TLS")
        sslContext.init(keyManagers.keyManagers, null, null)
        val fresh = MockWebServer()
        fresh.useHttps(sslContext.socketFactory, false)
        fresh.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = route(request).also { served++ }
        }
        fresh.start(InetAddress.getByName("127.0.0.1"), 443)
        server = fresh
    }

    /** Shuts the server down, so calls fail with network errors; start() makes a fresh one. */
    @Synchronized
    fun stop() {
        server?.shutdown()
        server = null
    }

    private fun route(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return notFound()
        val path = url.encodedPath
        if (path == "/app.txt") return json(obj("gibdd" to gibdd))
        if (path == "/images/s.php") return png(damageMap(url.queryParameter("map").orEmpty()))
        if (!path.startsWith("/v2/")) return notFound()
        if (path == "/v2/captcha.php") return captcha()
        if (url.queryParameter("token").isNullOrEmpty()) {
            return json(obj("status" to 401, "message" to "Требуется авторизация"), 401)
        }
        val vin = url.queryParameter("vin").orEmpty().replace(Regex("\\s"), "").uppercase()
        val car = vehicles.get(vin) as? JsonObject
        return when (path) {
            "/v2/gibddHistory.php", "/v2/gibddDtp.php", "/v2/gibddWanted.php" -> {
                val digits = url.queryParameter("captchaToken")?.let { captchas.remove(it) }
                if (digits == null || digits != url.queryParameter("captchaWord")?.trim()) {
                    json(obj("status" to 201, "message" to BAD_CAPTCHA))
                } else {
                    gibddReply(path, vin, car)
                }
            }
            "/v2/eaistoApp.php" -> list(car, "inspections").let {
                json(obj("code" to (if (it.size() > 0) 200 else 404), "data" to it))
            }
            "/v2/zalog.php" -> {
                val pledges = car?.get("pledges") as? JsonObject
                val items = list(pledges, "list")
                val his = if (items.size() > 0) pledges?.get("his") else null
                json(obj("statusCode" to 200, "data" to obj("list" to items, "his" to his)))
            }
            "/v2/sud.php" -> list(car, "courts").let {
                val result = obj("PagesCount" to 1, "TotalCount" to it.size(), "ReturnCount" to it.size(), "Items" to it)
                json(obj("Success" to true, "Message" to "", "Result" to result))
            }
            else -> notFound()
        }
    }

    private fun gibddReply(path: String, vin: String, car: JsonObject?): MockResponse {
        val now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"))
        val data = when (path) {
            "/v2/gibddHistory.php" -> {
                val history = car?.get("history") as? JsonObject
                    ?: return json(obj("status" to 404, "message" to NO_HISTORY))
                obj("requestTime" to now, "vin" to vin, "status" to 200, "RequestResult" to history)
            }
            "/v2/gibddDtp.php" -> {
                val result = obj("errorDescription" to "", "statusCode" to 1, "Accidents" to list(car, "accidents"))
                obj("requestTime" to now, "status" to 200, "vin" to vin, "RequestResult" to result)
            }
            else -> obj("records" to list(car, "wanted"))
        }
        return json(obj("status" to 200, "data" to data))
    }

    private fun captcha(): MockResponse {
        val digits = (1..5).map { random.nextInt(10) }.joinToString("")
        val token = UUID.randomUUID().toString()
        captchas[token] = digits
        lastCaptchaDigits = digits
        val image = BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color(0xF2F2F2)
        g.fillRect(0, 0, 120, 40)
        g.color = Color(0xB4B4B4)
        repeat(4) { g.drawLine(random.nextInt(120), random.nextInt(40), random.nextInt(120), random.nextInt(40)) }
        g.color = Color(0x1A237E)
        digits.forEachIndexed { i, c ->
            val glyph = GLYPHS[c - '0']
            val x0 = 8 + i * 22 + random.nextInt(3)
            val y0 = 8 + random.nextInt(5)
            for (p in 0 until 15) if (glyph[p] == '1') g.fillRect(x0 + p % 3 * 4, y0 + p / 3 * 4, 4, 4)
        }
        g.dispose()
        repeat(60) { image.setRGB(random.nextInt(120), random.nextInt(40), 0x909090) }
        return json(obj("token" to token, "image" to Base64.getEncoder().encodeToString(encode(image))))
    }

    private fun damageMap(map: String): ByteArray {
        val image = BufferedImage(160, 260, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color.WHITE
        g.fillRect(0, 0, 160, 260)
        g.color = Color(0x303030)
        for (y in intArrayOf(50, 176)) {
            g.fillRect(28, y, 10, 34)
            g.fillRect(122, y, 10, 34)
        }
        g.color = Color(0xC8CCD2)
        g.fillRect(38, 20, 84, 220)
        g.color = Color(0x505A66)
        g.drawRect(38, 20, 84, 220)
        g.color = Color(0x8FB3D9)
        g.fillRect(46, 80, 68, 22)
        g.fillRect(46, 192, 68, 16)
        g.color = Color(0xDD1111)
        map.split(",").map { it.trim() }.filter { it.isNotEmpty() }.forEach { code ->
            val (x, y) = SPOTS[Math.floorMod((code.toIntOrNull() ?: code.hashCode()) - 1, SPOTS.size)]
            g.fillOval(x - 8, y - 8, 16, 16)
        }
        g.dispose()
        return encode(image)
    }

    private fun list(parent: JsonObject?, key: String): JsonArray = parent?.get(key) as? JsonArray ?: JsonArray()

    private fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
        for ((key, value) in pairs) when (value) {
            null -> add(key, JsonNull.INSTANCE)
            is JsonElement -> add(key, value)
            is Number -> addProperty(key, value)
            is Boolean -> addProperty(key, value)
            else -> addProperty(key, value.toString())
        }
    }

    private fun encode(image: BufferedImage): ByteArray =
        ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()

    private fun json(body: JsonObject, code: Int = 200): MockResponse = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString())

    private fun png(bytes: ByteArray): MockResponse =
        MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(bytes))

    private fun notFound(): MockResponse = MockResponse().setResponseCode(404)
}
