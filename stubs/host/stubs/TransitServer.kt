// Stand-in for the nol transit server (it can't be had here): a JDK HttpServer on this machine that checks each
// call's x-snbps-sign, runs card sessions step by step with APDUs, and keeps links, one-time codes and cards in memory.
package stubs

import com.elterix.rtaparser.card.CardInfoMapper
import com.elterix.rtaparser.dto.StandardDataInput
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URI
import java.security.MessageDigest
import java.util.UUID
import kotlin.random.Random
import unnamed.HexUtil

object TransitServer {
    /** The merchant apps it knows: app id to app secret. */
    val apps = mutableMapOf<String, String>()

    /** Amounts of the transactions the merchant's backend registered, by transaction number. */
    val transactions = mutableMapOf<String, Int>()

    /** The last one-time code sent to each mobile, as the SMS would carry it. */
    val sentCodes = mutableMapOf<String, String>()

    /** Uploaded logs, each with whether it came signed. */
    val logs = mutableListOf<Pair<String, Boolean>>()

    private val gson = Gson()
    private val linkTokens = mutableMapOf<String, String>()
    private val unlinkTokens = mutableMapOf<String, String>()
    private val codes = mutableMapOf<String, String>()
    private val owners = mutableMapOf<String, String>()
    private val linked = mutableMapOf<String, MutableSet<String>>()
    private val sessions = mutableMapOf<String, String>()
    private var server: HttpServer? = null

    private const val READING = 6
    private val READ_COMMANDS = listOf(
        command(1, "905A000003FFFFFF00", ".*9100$"),
        command(2, "90BD0000070800000040000000", ".*91AF$"),
        command(3, "90AF000000", ".*9100$"),
        command(4, "905A00000300407800", ".*9100$"),
        command(5, "906C0000010100", ".*9100$"),
    )

    /** Listens where [url] points. */
    fun listen(url: String) {
        if (server != null) return
        val uri = URI(url)
        server = HttpServer.create(InetSocketAddress(uri.host, uri.port), 0).apply {
            createContext("/") { exchange -> exchange.use { reply(it) } }
            start()
        }
    }

    private fun reply(exchange: HttpExchange) {
        val body = exchange.requestBody.bufferedReader().readText()
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
        val path = exchange.requestURI.path
        val reply = try {
            val data = if (path == "/v1/log/record") {
                logs.add(body to ("x-snbps-sign" in headers))
            } else {
                if (sign(headers, exchange.requestURI, body) != headers["x-snbps-sign"]) refuse("signature mismatch")
                route(path, JsonParser.parseString(body).asJsonObject)
            }
            mapOf("code" to "0", "data" to data)
        } catch (refusal: Refusal) {
            mapOf("code" to "1", "message" to refusal.message)
        }
        val bytes = gson.toJson(reply).toByteArray()
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** SHA-256 over the timestamp, the sorted query parameters and x-snbps headers, the body and the app's secret. */
    private fun sign(headers: Map<String, String>, uri: URI, body: String): String {
        val secret = apps[headers["x-snbps-app-id"]] ?: refuse("unknown app")
        val params = headers.filterKeys { it.startsWith("x-snbps-") && it != "x-snbps-timestamp" && it != "x-snbps-sign" } +
            uri.query.orEmpty().split("&").filter { it.isNotEmpty() }.associate { it.substringBefore("=") to it.substringAfter("=") }
        val text = "x-snbps-timestamp=${headers["x-snbps-timestamp"]}" +
            params.toSortedMap().filterValues { it.isNotBlank() }.entries.joinToString("") { "&${it.key}=${it.value.trim()}" } +
            (if (body.isEmpty()) "" else "&$body") + "&secretKey=$secret"
        return HexUtil.bytesToHex(MessageDigest.getInstance("SHA-256").digest(text.toByteArray()))
    }

    private fun route(path: String, request: JsonObject): Any = when (path) {
        "/v1/gts/commands" -> commands(request)
        "/v1/card/link/token" -> {
            val card = request.text("cardNumber")
            val token = UUID.randomUUID().toString()
            linkTokens[token] = card
            mapOf("linkToken" to token, "cardNumber" to "*".repeat(card.length - 4) + card.takeLast(4))
        }
        "/v1/card/link/otp" -> {
            val token = request.text("linkToken")
            if (token !in linkTokens) refuse("unknown link token")
            sendCode(token, request)
        }
        "/v1/card/link" -> {
            val token = request.text("linkToken")
            checkCode(token, request)
            linked.getOrPut(owners.getValue(token)) { mutableSetOf() }.add(linkTokens.remove(token)!!)
        }
        "/v1/card/unlink/otp" -> {
            val card = request.text("cardNumber")
            if (card !in linked[mobile(request)].orEmpty()) refuse("card not linked to this mobile")
            val token = UUID.randomUUID().toString()
            unlinkTokens[token] = card
            sendCode(token, request)
            mapOf("unlinkToken" to token, "cardNumber" to card)
        }
        "/v1/card/unlink" -> {
            val token = request.text("unlinkToken")
            if (unlinkTokens[token] != request.text("cardNumber")) refuse("unknown unlink token")
            checkCode(token, request)
            linked.getValue(owners.getValue(token)).remove(unlinkTokens.remove(token))
        }
        "/v1/card/list" -> mapOf("cardList" to linked[mobile(request)].orEmpty().map { mapOf("cardNumber" to it) })
        else -> refuse("unknown path $path")
    }

    /**
     * A card session: the first step reads the card; reading then ends with the card, a payment debits the
     * registered amount and ends with the card read after the commit.
     */
    private fun commands(request: JsonObject): Any {
        val step = request["currentStep"]?.asInt ?: return step(1, UUID.randomUUID().toString().also { sessions[it] = "" }, READ_COMMANDS)
        val session = request.text("sessionToken")
        if (session !in sessions) refuse("unknown session")
        val replies = request["prevCmdResult"].asJsonArray.map { it.asJsonObject["result"]?.asString ?: refuse("the card did not answer") }
        if (replies.any { !it.endsWith("9100") && !it.endsWith("91AF") }) refuse("the card refused a command")
        if (step == 1) {
            val header = replies[1].dropLast(4) + replies[2].dropLast(4)
            val card = card(header, replies[4])
            if (request["type"].asInt == READING) return end(card)
            val transaction = request["businessParam"].asJsonObject.text("transactionNo")
            val amount = transactions[transaction] ?: refuse("unknown transaction $transaction")
            if ((card["balance"] as Int) < amount) refuse("balance too low")
            sessions[session] = header
            return step(2, session, listOf(
                command(1, "905A00000300407800", ".*9100$"),
                command(2, "90DC00000501" + HexUtil.bytesToHex(amount.bytes()) + "00", ".*9100$"),
                command(3, "90C7000000", ".*9100$"),
                command(4, "906C0000010100", ".*9100$"),
            ))
        }
        transactions.remove(request["businessParam"].asJsonObject.text("transactionNo"))
        return end(card(sessions.remove(session)!!, replies[3]))
    }

    private fun card(header: String, value: String): Map<String, Any> {
        val card = CardInfoMapper.toCardInfo(StandardDataInput().apply {
            cardHeader = header
            balance = value.dropLast(4)
        })
        return mapOf("cardNumber" to card.cardNumber.toString(), "balance" to card.purseBalance)
    }

    private fun step(next: Int, session: String, commands: List<Any>) =
        mapOf("isEnd" to false, "commands" to commands, "nextStep" to next, "sessionToken" to session)

    private fun end(card: Map<String, Any>) = mapOf("isEnd" to true, "businessResult" to mapOf("card" to card))

    private fun command(index: Int, apdu: String, checker: String) = mapOf("index" to index, "command" to apdu, "checker" to checker)

    private fun mobile(request: JsonObject) = request.text("regionCode") + request.text("mobile")

    private fun sendCode(token: String, request: JsonObject): Boolean {
        val code = "%06d".format(Random.nextInt(1_000_000))
        codes[token] = code
        owners[token] = mobile(request)
        sentCodes[mobile(request)] = code
        return true
    }

    private fun checkCode(token: String, request: JsonObject) {
        if (codes[token] != request.text("otpCode")) refuse("wrong one-time code")
        codes.remove(token)
    }

    private fun JsonObject.text(name: String) = get(name)?.asString ?: refuse("$name missing")

    private fun refuse(message: String): Nothing = throw Refusal(message)

    private class Refusal(message: String) : Exception(message)
}
