/*
 * Downloads a JSON page and turns its teaser entries into widget items with signed image URLs and
 * German relative-age footers, and also loads and rounds bitmaps for display. fetchWidgetItems
 * returns the raw body, which toWidgetItems then parses. The parser gathers entries from groups
 * through filterTeaserListEntries, builds image URLs via createImageURL and getMd5Base64, and
 * formats ages with createBeforeNow. Network and parse failures come back as Either Left.
 * fetchBitmap returns null instead.
 */
package de.qualatra.newsapp.features

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.os.Build
import android.util.Base64
import arrow.core.Either
import arrow.core.continuations.nullable
import de.qualatra.newsapp.common.dpToPx
import de.qualatra.newsapp.common.environment
import de.qualatra.newsapp.common.log
import de.qualatra.newsapp.common.logError
import io.ktor.client.HttpClient
import io.ktor.client.engine.android.Android
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import java.net.MalformedURLException
import java.net.URL
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

fun fetchWidgetItems(
    baseUrl: String,
    widgetUrl: String,
): Either<Throwable, String> =
    Either.catch {
        // runBlocking blocks the calling thread until the whole response body has been read.
        runBlocking {
            val url = baseUrl + widgetUrl
            log(
                environment,
                "Fetching widgets from ${url}"
            )
            // A new client is created for each call, and use closes it even when the request
            // throws.
            HttpClient(Android).use { client ->
                client.request {
                    url(url)
                    method = HttpMethod.Get
                }.bodyAsText()
            }
        }
    }

fun toWidgetItems(
    data: String,
    baseUrl: String,
    base64Wrapper: Base64Wrapper = Base64Wrapper(),
): Either<Throwable, List<WidgetItem>> =
    Either.catch {
        val root = Json.parseToJsonElement(data)
        val lastModified = root.jsonObject["meta"]?.jsonObject?.get("lastModified")?.jsonPrimitive?.content
        log(environment, "Fetching data lastModified: $lastModified")
        // A missing "main" key or a root that is not an object throws, and Either.catch turns that
        // into a Left for the whole parse.
        val itemList = root.jsonObject["main"]!!.jsonArray
            .filterTeaserListEntries()
            .filter {
                // Every entry in the group tree must carry a "type" key, or the !! throws and
                // fails the whole parse.
                it.jsonObject["type"]!!.jsonPrimitive.content == "teaser"
                        && it.jsonObject["specialKicker"] == null
            }.mapNotNull { item ->
                // Items without a parsable date, an image or an image reference are skipped
                nullable.eager {
                    val time = item.jsonObject["displayDate"]?.jsonPrimitive?.content?.let { timeStr ->
                        try {
                            // The pattern expects an offset such as +02:00. LocalDateTime.parse
                            // drops that offset, so the time is treated as local wall-clock time.
                            LocalDateTime.parse(timeStr, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX"))
                        } catch (e: Exception) {
                            logError(environment, "caught error parsing $timeStr", e)
                            null
                        }
                    }.bind()
                    // A missing image or imageReference makes bind yield null, so mapNotNull drops
                    // only that item.
                    val image = item.jsonObject["image"].bind()
                    val imageReference = image.jsonObject["imageReference"].bind()

                    // Unlike the skips above, a missing id, version, name, suffix, headline or
                    // linkUrl throws out of nullable.eager and turns the entire result into a
                    // Left.
                    val imageId = imageReference.jsonObject["id"]?.jsonPrimitive?.content
                        ?: throw WidgetParsingException("image id is null")
                    val imageVersion = imageReference.jsonObject["version"]?.jsonPrimitive?.int
                        ?: throw WidgetParsingException("image id is null")
                    val name = imageReference.jsonObject["name"]?.jsonPrimitive?.content
                        ?: throw WidgetParsingException("image id is null")
                    val suffix = imageReference.jsonObject["suffix"]?.jsonPrimitive?.content
                        ?: throw WidgetParsingException("image id is null")
                    val imageUrl = createImageURL(imageId, imageVersion, name, suffix, baseUrl, base64Wrapper)

                    WidgetItem(
                        kicker = item.jsonObject["kicker"]?.jsonPrimitive?.content ?: "",
                        headline = item.jsonObject["headline"]?.jsonPrimitive?.content
                            ?: throw WidgetParsingException("item headline is null"),
                        footer = createBeforeNow(time),
                        linkUrl = item.jsonObject["linkUrl"]?.jsonPrimitive?.content
                            ?: throw WidgetParsingException("item linkUrl is null"),
                        image = imageUrl
                    ) to time
                }
            }

        itemList.map { it.first }
    }

// Collects the items of all "group" entries, descending recursively into nested groups
private fun List<JsonElement>.filterTeaserListEntries(): List<JsonElement> =
    filter { it.jsonObject["type"]!!.jsonPrimitive.content == "group" }
        .flatMap { element ->
            element.jsonObject["items"]
                ?.jsonArray
                ?.map { it.jsonObject }
                ?: listOf()
        }
        .let { items ->
            when {
                // The recursion stops at a level with no group items. For group A holding [t1,
                // group B holding [t2]], the result is [t1, B, t2], and the caller's teaser filter
                // keeps t1 and t2.
                items.isEmpty() -> items
                else -> items + items.filterTeaserListEntries()
            }
        }

fun URL.fetchBitmap(): Bitmap? {
    return Either.catch {
        // Any exception becomes null. decodeStream also returns null for data it cannot decode.
        openStream()
            .use {
                BitmapFactory.decodeStream(it)
            }
    }.orNull()
}

fun Bitmap.rounded(context: Context): Bitmap {
    val width = width
    val height = height
    // A bitmap without a config, such as a hardware one, falls back to ARGB_8888.
    val output = Bitmap.createBitmap(
        width, height, config ?: Bitmap.Config.ARGB_8888
    )
    val paint = Paint().apply {
        isAntiAlias = true
        shader = BitmapShader(
            this@rounded,
            Shader.TileMode.CLAMP,
            Shader.TileMode.CLAMP
        )
    }
    val canvas = Canvas(output)
    val rectF = RectF(0F, 0F, this.width.toFloat(), this.height.toFloat())
    // On API 31 and above the system widget inner radius is used, and below that a fixed 8 dp.
    val radius =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            context.resources.getDimension(android.R.dimen.system_app_widget_inner_radius)
        } else {
            context.dpToPx(8).toFloat()
        }
    canvas.drawRoundRect(rectF, radius, radius, paint)
    // The receiver is recycled, so callers must use only the returned bitmap afterwards.
    recycle()
    return output
}


// Builds the signed image URL: a short MD5 hash of the salted path is part of the URL
@Throws(MalformedURLException::class, NoSuchAlgorithmException::class)
private fun createImageURL(
    imageId: String,
    imageVersion: Int,
    name: String,
    suffix: String,
    baseUrl: String,
    base64Wrapper: Base64Wrapper,
): URL {
    // For version 3, name foo and suffix jpg, extension is /v3/w160/r1/-/foo.jpg, and the hashed
    // path is /<imageId>/v3/w160/r1/-/foo.jpg.
    val extension = "/v$imageVersion/w160/r1/-/${name}.$suffix"
    val timeStampPart = "/$imageId$extension"
    // Every occurrence of www in baseUrl is replaced, not only the host prefix.
    val baseImageUrl = baseUrl.replace("www", "image")
    val desHashVar = "IMAGE_URL_SALT_PLACEHOLDER$timeStampPart"
    // Only the first two Base64 characters are kept, with + and / mapped to - and _ so they fit in
    // a URL path segment.
    val hashedTimeStamp =
        desHashVar.getMd5Base64(base64Wrapper).take(2).replace('+', '-', true).replace('/', '_', true)
    return URL(
        "$baseImageUrl/$imageId/t/$hashedTimeStamp$extension"
    )
}

@Throws(NoSuchAlgorithmException::class)
private fun String.getMd5Base64(
    base64Wrapper: Base64Wrapper
): String {
    val md = MessageDigest.getInstance("MD5")
    md.update(toByteArray())
    val digest: ByteArray = md.digest()
    // The 16-byte digest encodes to 22 characters without padding or line breaks.
    return base64Wrapper.encodeToString(digest, Base64.NO_CLOSE or Base64.NO_WRAP or Base64.NO_PADDING)
}

private fun createBeforeNow(time: LocalDateTime): String {
    val now = LocalDateTime.now()
    return when {
        // The one-hour case is checked first. At 90 minutes HOURS.between is 1, giving "vor einer
        // Stunde", and at 150 minutes it is 2, giving "vor 2 Stunden".
        ChronoUnit.HOURS.between(time, now) == 1L -> "vor einer Stunde"
        ChronoUnit.MINUTES.between(time, now) == 1L -> "vor einer Minute"
        // Under an hour, the minute count is shown, for example "vor 45 Minuten".
        ChronoUnit.HOURS.between(time, now) > 1 -> "vor ${ChronoUnit.HOURS.between(time, now)} Stunden"
        else -> "vor ${ChronoUnit.MINUTES.between(time, now)} Minuten"
    }
}
