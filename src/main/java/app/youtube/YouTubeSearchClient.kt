/*
 * Finds music for playback by posting search requests to the YouTube Music and YouTube web search
 * endpoints and turning their JSON replies into SearchResult lists. resolveStreamUrl runs a music
 * search, scores each hit with scoreCandidate and takes the best one that is not rejected; if none
 * is left, it takes the first web hit. scoreCandidate rejects a candidate by returning -1000 and
 * otherwise returns a score between -40 and 220. All HTTP goes through postJson, which rewrites
 * hosts through withHostSetting and returns null on any failure, so callers treat null or an empty
 * list as nothing found. The companion object exposes the helpers and one shared instance to Java
 * as statics.
 */
package app.youtube

import android.util.Log
import app.model.ResultType
import app.model.SearchResult
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Words that rule a candidate out in scoreCandidate. The list stands outside the class so that the
// class can also hand it to Java as a static field of the same name (see the companion object).

    private val unwantedKeywords = listOf(
        "lyrics", "lyric", "letra", "letras", 
        "subtitulad", "subtitulado", "subtitulada", 
        "sub. español", "sub espanol", "sub esp", "sub eng", 
        "traducida", "traducido", "traducción", "traduccion", 
        "tradução", "traducao", 
        "legendado", "legendada", "legendas", "clipe legendado",
        "karaoke", "instrumental", "acapella", "a capella",
        "backing track", "cover", "tributo", "tribute",
        "parodia", "parody", "reacción", "reaccion", "reaction",
        "tutorial", "how to play", "guitar lesson", "piano tutorial", "drum cover",
        "drumless", "slowed", "reverb", "nightcore", "bass boosted", "8d audio", "sped up",
        "status", "whatsapp status", "tiktok", "short", "shorts",
        "making of", "behind the scenes", "detrás de cámaras", "detras de camaras", "teaser"
    )

/**
 * Holds no mutable state: the keyword lists are fixed, and each call builds its own connection and
 * result list.
 */
class YouTubeSearchClient {

    // Each @JvmStatic wrapper forwards to the private instance method of the same job. The
    // instance postJson and searchWeb carry @JvmName so their JVM signatures do not clash with
    // these statics.
    companion object {
        // Stateless, so one shared client serves the Java callers.
        @JvmField
        val INSTANCE = YouTubeSearchClient()

        // The Java coroutine bodies call the helpers statically, the client first where they pass one.

        @JvmStatic
        fun searchMusic(client: YouTubeSearchClient, query: String, isVideo: Boolean, limit: Int): List<SearchResult> =
            client.searchMusic(query, isVideo, limit)

        /**
         * Always uses the shared INSTANCE; it takes no client argument, unlike most wrappers here.
         */
        @JvmStatic
        fun searchWeb(limit: Int, query: String): List<SearchResult> = INSTANCE.searchWeb(limit, query)

        /**
         * Callers choose the User-Agent here; the instance method's default applies only to Kotlin
         * calls that omit it.
         */
        @JvmStatic
        fun postJson(url: String, jsonBody: String, ua: String): JsonObject? = INSTANCE.postJson(url, jsonBody, ua)

        /**
         * Has the same body as extractProgressiveUrl; both return the first direct video/mp4
         * format URL, or null.
         */
        @JvmStatic
        fun findMp4Url(client: YouTubeSearchClient, playerResponse: JsonObject?): String? = client.extractMp4Url(playerResponse)

        @JvmStatic
        fun extractProgressiveUrl(client: YouTubeSearchClient, playerResponse: JsonObject?): String? =
            client.extractMp4Url(playerResponse)

        @JvmStatic
        fun cleanTitle(client: YouTubeSearchClient, input: String): String = client.cleanTitle(input)

        @JvmStatic
        fun cleanChannelName(client: YouTubeSearchClient, input: String): String = client.cleanChannelName(input)

        /**
         * Returns the same pair as the instance method: a score, or -1000 with the reason for
         * rejecting the candidate.
         */
        @JvmStatic
        fun scoreCandidate(
            client: YouTubeSearchClient,
            result: SearchResult,
            targetTitleRaw: String,
            targetArtist: String,
            targetDurationSec: Long,
        ): Pair<Int, String> = client.scoreCandidate(result, targetTitleRaw, targetArtist, targetDurationSec)

        // The Java coroutine bodies read it as a static field.
        @JvmField
        val unwantedKeywords: List<String> = app.youtube.unwantedKeywords
    }

    // Matched by substring against the normalized titles in scoreCandidate, so "live" also matches
    // inside a longer word such as "alive".
    private val liveKeywords = listOf(
        "live", "en vivo", "en directo", "ao vivo", "concierto", 
        "festival", "glastonbury", "tour", "acoustic session", "tiny desk"
    )

    // Used only when no artist name matches the channel: a channel containing one of these names
    // still passes if the candidate title names an artist.
    private val recordLabels = listOf(
        "warner", "sony music", "universal music", "atlantic records", "spinnin", "hybe", 
        "smtown", "jyp", "interscope", "columbia", "rca", "def jam", 
        "capitol records", "epic records", "republic records", "virgin records", "fueled by ramen", "ultra records"
    )

    suspend fun resolveStreamUrl(query: String): String? = withContext(Dispatchers.IO) {
        // 1. Search YouTube Music
        val ytmResults = searchMusic(query, false, 20)

        // 2. Score and rank candidate videos
        val rankedCandidates = ytmResults.mapNotNull { candidate ->
            val scored = scoreCandidate(candidate, query, "", 0L)
            // The whole query acts as the target title, with no artist and no duration, so the
            // channel and duration checks are skipped. Any score above -500 is one that was not
            // rejected, because kept scores never fall below -40.
            if (scored.first > -500) Pair(candidate, scored) else null
        }.sortedByDescending { it.second.first }

        // sortedByDescending is stable, so equal scores keep search order; the top card that
        // searchMusic puts at index 0 wins ties.
        val bestResult = rankedCandidates.firstOrNull()?.first

        if (bestResult != null) {
            return@withContext bestResult.streamUrl
        }

        // No match found: fall back to standard YouTube web results
        val webResults = searchWeb(5, query)
        // Web hits are not scored; the first one is used as it is, and null results if the web
        // search also finds nothing.
        webResults.firstOrNull()?.streamUrl
    }

    // Playable stream URL (progressive MP4 or best audio) for a video id or watch URL
    @Suppress("UNCHECKED_CAST")
    suspend fun resolvePlayableUrl(videoIdOrUrl: String): String? =
        withContext(Dispatchers.IO, ResolveStreamUrlCoroutine(videoIdOrUrl, this, null) as suspend CoroutineScope.() -> String?)

    // Audio, per-quality video and HLS streams of one video; null when resolving fails
    @Suppress("UNCHECKED_CAST")
    suspend fun resolveStreams(videoId: String): VideoStreamsBundle? =
        withContext(Dispatchers.IO, ResolveStreamsLambda(videoId, this, null) as suspend CoroutineScope.() -> VideoStreamsBundle?)

    // Walks contents → tabbedSearchResultsRenderer → first tab → sectionListRenderer → sections.
    // From each section it reads the items of a musicShelfRenderer and, in song mode, one
    // musicCardShelfRenderer. An item is kept only if it has both a video id and a title.
    private fun searchMusic(query: String, isVideo: Boolean, limit: Int): List<SearchResult> {
        // The two params values differ only in the choice between the video and song filters; they
        // are passed through to the server unchanged.
        val params = if (isVideo) "EgWKAQIQAWoQEAMQBBAJEAoQBRAREBAQFQ%3D%3D" else "EgWKAQIIAWoQEAMQBBAJEAoQBRAREBAQFQ%3D%3D"
        val url = "https://music.youtube.com/youtubei/v1/search"
        
        // The query is escaped first because it is spliced into a JSON string literal; a bare
        // quote in it would break the request body.
        val jsonBody = """
            {
                "query": "${escapeJson(query)}",
                "params": "$params",
                "context": {
                    "client": {
                        "clientName": "WEB_REMIX",
                        "clientVersion": "1.20240101.01.00",
                        "hl": "es",
                        "gl": "US"
                    }
                }
            }
        """.trimIndent()

        // A failed request yields an empty list rather than null, the same as a reply with no
        // results.
        val root = postJson(url, jsonBody) ?: return emptyList()
        val resultsList = mutableListOf<SearchResult>()

        // Gson's getAsJsonObject returns null for a missing member but throws when the member has
        // another type; the catch turns such shape changes into a partial or empty list.
        try {
            val contents = root.getAsJsonObject("contents") ?: return emptyList()
            val tabbedResults = contents.getAsJsonObject("tabbedSearchResultsRenderer") ?: return emptyList()
            val tabs = tabbedResults.getAsJsonArray("tabs") ?: return emptyList()
            if (tabs.size() == 0) return emptyList()

            // Only the first tab is read.
            val tab = tabs[0].asJsonObject.getAsJsonObject("tabRenderer") ?: return emptyList()
            val tabContent = tab.getAsJsonObject("content") ?: return emptyList()
            val sectionListRenderer = tabContent.getAsJsonObject("sectionListRenderer") ?: return emptyList()
            val sections = sectionListRenderer.getAsJsonArray("contents") ?: return emptyList()

            for (sectionElement in sections) {
                val sectionObj = sectionElement.asJsonObject

                val shelf = sectionObj.getAsJsonObject("musicShelfRenderer")
                if (shelf != null) {
                    val itemsList = shelf.getAsJsonArray("contents") ?: continue
                    for (itemElement in itemsList) {
                        val itemObj = itemElement.asJsonObject
                        val itemRenderer = itemObj.getAsJsonObject("musicResponsiveListItemRenderer") ?: continue

                        val flexColumns = itemRenderer.getAsJsonArray("flexColumns") ?: continue
                        if (flexColumns.size() == 0) continue
                        val firstCol = flexColumns[0].asJsonObject.getAsJsonObject("musicResponsiveListItemFlexColumnRenderer")
                        val titleRuns = firstCol?.getAsJsonObject("text")?.getAsJsonArray("runs")
                        val title = joinRuns(titleRuns)

                        // These placeholder names stay in place when no metadata run names a
                        // channel; cleanChannelName and scoreCandidate treat them as no channel.
                        var channelName = if (isVideo) "Video Oficial" else "Oficial"
                        var durationSec = 0L

                        // Second column with metadata
                        if (flexColumns.size() > 1) {
                            val secondCol = flexColumns[1].asJsonObject.getAsJsonObject("musicResponsiveListItemFlexColumnRenderer")
                            val runs = secondCol?.getAsJsonObject("text")?.getAsJsonArray("runs")
                            if (runs != null) {
                                for (run in runs) {
                                    val runObj = run.asJsonObject
                                    val text = runObj.get("text")?.asString?.trim() ?: ""
                                    if (text.isEmpty()) continue
                                    if (text == "•" || text == "·" || text == "|") continue

                                    // A run with a colon and 3 to 8 characters is taken as a
                                    // duration. For example "3:45" gives 225 and "1:02:03" gives
                                    // 3723.
                                    if (text.contains(":") && text.length in 3..8) {
                                        durationSec = parseDuration(text)
                                    } else {
                                        val lower = text.lowercase()
                                        if (lower != "song" && lower != "album" && lower != "pista" && lower != "track" && lower != "video" && lower != "álbum" && lower != "canción") {
                                            // Only the first run that is not a type word becomes
                                            // the channel. For example, the runs Song, •, Artist
                                            // X, •, 3:45 give channel Artist X and 225 seconds.
                                            if (channelName == "Oficial" || channelName == "Video Oficial" || channelName.isEmpty()) {
                                                channelName = text
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        val playlistData = itemRenderer.getAsJsonObject("playlistItemData")
                        // The video id comes from playlistItemData; if it is missing, the play
                        // button's watchEndpoint is used.
                        var videoId = playlistData?.get("videoId")?.asString ?: ""

                        if (videoId.isEmpty()) {
                            val overlay = itemRenderer.getAsJsonObject("overlay")
                            val playButton = overlay?.getAsJsonObject("musicItemThumbnailOverlayRenderer")
                                ?.getAsJsonObject("content")
                                ?.getAsJsonObject("musicPlayButtonRenderer")
                            val playNav = playButton?.getAsJsonObject("playNavigationEndpoint")
                            videoId = playNav?.getAsJsonObject("watchEndpoint")?.get("videoId")?.asString ?: ""
                        }

                        val thumbsArray = itemRenderer.getAsJsonObject("thumbnail")
                            ?.getAsJsonObject("musicThumbnailRenderer")
                            ?.getAsJsonObject("thumbnail")
                            ?.getAsJsonArray("thumbnails")
                        // The thumbnail falls back to an i.ytimg.com URL built from the video id
                        // when the item has no thumbnails.
                        val thumbnailUrl = thumbnailUrl(thumbsArray, videoId)

                        if (videoId.isNotEmpty() && title.isNotEmpty()) {
                            resultsList.add(
                                SearchResult(
                                    id = "yt_$videoId",
                                    title = title,
                                    author = channelName,
                                    type = if (isVideo) ResultType.VIDEO else ResultType.TRACK,
                                    durationSec = durationSec,
                                    thumbnailUrl = thumbnailUrl,
                                    streamUrl = "https://www.youtube.com/watch?v=$videoId",
                                    previewUrl = "https://www.youtube.com/watch?v=$videoId",
                                    isExact = true,
                                    officialChannel = channelName,
                                    isWebResult = false
                                )
                            )
                        }

                        // This break ends only the item loop; the section loop checks the limit
                        // again at its end.
                        if (resultsList.size >= limit) break
                    }
                }

                // Prepend the top card result if not in video mode
                if (!isVideo) {
                    // The card is read after the shelf of the same section has been checked
                    // against the limit. A section that has both a shelf and a card can therefore
                    // leave limit + 1 results.
                    val card = sectionObj.getAsJsonObject("musicCardShelfRenderer")
                    if (card != null) {
                        val titleRuns = card.getAsJsonObject("title")?.getAsJsonArray("runs")
                        val title = joinRuns(titleRuns)
                        val subtitleRuns = card.getAsJsonObject("subtitle")?.getAsJsonArray("runs")
                        val subtitle = joinRuns(subtitleRuns)

                        var masterId = ""
                        // The card's video id comes from the navigation endpoint of its first
                        // title run.
                        if (titleRuns != null && titleRuns.size() > 0) {
                            masterId = titleRuns[0].asJsonObject.getAsJsonObject("navigationEndpoint")
                                ?.getAsJsonObject("watchEndpoint")
                                ?.get("videoId")
                                ?.asString ?: ""
                        }

                        val thumbsArr = card.getAsJsonObject("thumbnail")
                            ?.getAsJsonObject("musicThumbnailRenderer")
                            ?.getAsJsonObject("thumbnail")
                            ?.getAsJsonArray("thumbnails")
                        val thumbnailUrl = thumbnailUrl(thumbsArr, masterId)

                        if (masterId.isNotEmpty() && title.isNotEmpty()) {
                            // The card has no duration (0L), so scoreCandidate never applies its
                            // duration rules to it.
                            val topChannelName = subtitle.ifEmpty { "Canal Oficial" }
                            // Index 0 puts the card ahead of every shelf item that was already
                            // collected.
                            resultsList.add(
                                0,
                                SearchResult(
                                    id = "yt_$masterId",
                                    title = title,
                                    author = topChannelName,
                                    type = ResultType.TRACK,
                                    durationSec = 0L,
                                    thumbnailUrl = thumbnailUrl,
                                    streamUrl = "https://www.youtube.com/watch?v=$masterId",
                                    previewUrl = "https://www.youtube.com/watch?v=$masterId",
                                    isExact = true,
                                    officialChannel = subtitle,
                                    isWebResult = false
                                )
                            )
                        }
                    }
                }

                if (resultsList.size >= limit) break
            }
        } catch (e: Exception) {
            // Whatever was parsed before the exception is still returned.
            android.util.Log.e("YouTubeService", "Error parsing YouTube Music results", e)
        }
        return resultsList
    }

    // The @JvmName renames the instance method on the JVM so it does not clash with the
    // companion's static searchWeb(int, String).
    @JvmName("searchWebFor")
    fun searchWeb(limit: Int, query: String): List<SearchResult> {
        val url = "https://www.youtube.com/youtubei/v1/search"
        val jsonBody = """
            {
                "query": "${escapeJson(query)}",
                "context": {
                    "client": {
                        "clientName": "WEB",
                        "clientVersion": "2.20240101.01.00",
                        "hl": "es",
                        "gl": "US"
                    }
                }
            }
        """.trimIndent()

        // Only videoRenderer items under itemSectionRenderer sections are read; every other kind
        // of item is skipped.
        val root = postJson(url, jsonBody) ?: return emptyList()
        val resultsList = mutableListOf<SearchResult>()

        try {
            val contents = root.getAsJsonObject("contents") ?: return emptyList()
            val twoColumns = contents.getAsJsonObject("twoColumnSearchResultsRenderer") ?: return emptyList()
            val primaryContents = twoColumns.getAsJsonObject("primaryContents") ?: return emptyList()
            val sectionListRenderer = primaryContents.getAsJsonObject("sectionListRenderer") ?: return emptyList()
            val sections = sectionListRenderer.getAsJsonArray("contents") ?: return emptyList()

            for (sectionElement in sections) {
                val sectionObj = sectionElement.asJsonObject
                val itemSection = sectionObj.getAsJsonObject("itemSectionRenderer") ?: continue
                val items = itemSection.getAsJsonArray("contents") ?: continue

                for (itemElement in items) {
                    val itemObj = itemElement.asJsonObject
                    val videoRenderer = itemObj.getAsJsonObject("videoRenderer") ?: continue

                    // A missing videoId skips the item, so every web result has a watch URL.
                    val videoIdElement = videoRenderer.get("videoId") ?: continue
                    val videoId = videoIdElement.asString ?: continue

                    val titleRuns = videoRenderer.getAsJsonObject("title")?.getAsJsonArray("runs")
                    val title = joinRuns(titleRuns)

                    val channelRuns = videoRenderer.getAsJsonObject("ownerText")?.getAsJsonArray("runs")
                    val channel = joinRuns(channelRuns)

                    // A missing length reads as "0:00", which gives 0. scoreCandidate skips its
                    // duration rules when either duration is 0.
                    val durationStr = videoRenderer.getAsJsonObject("lengthText")?.get("simpleText")?.asString ?: "0:00"
                    val durationSec = parseDuration(durationStr)

                    val thumbsArray = videoRenderer.getAsJsonObject("thumbnail")?.getAsJsonArray("thumbnails")
                    val thumbnailUrl = thumbnailUrl(thumbsArray, videoId)

                    // An empty channel becomes "YouTube" for display, but officialChannel stays
                    // empty, so scoring sees no channel. Unlike music results, web results are
                    // kept even when their title is empty.
                    resultsList.add(
                        SearchResult(
                            id = "yt_$videoId",
                            title = title,
                            author = channel.ifEmpty { "YouTube" },
                            type = ResultType.VIDEO,
                            durationSec = durationSec,
                            thumbnailUrl = thumbnailUrl,
                            streamUrl = "https://www.youtube.com/watch?v=$videoId",
                            previewUrl = "https://www.youtube.com/watch?v=$videoId",
                            isExact = false,
                            officialChannel = channel,
                            isWebResult = true
                        )
                    )

                    // Both loops check the limit, so the list never holds more than limit entries.
                    if (resultsList.size >= limit) break
                }
                if (resultsList.size >= limit) break
            }
        } catch (e: Exception) {
            android.util.Log.e("YouTubeService", "Error parsing YouTube Web results", e)
        }
        return resultsList
    }

    // Returns the first direct MP4 format URL of a player response
    private fun extractMp4Url(playerResponse: JsonObject?): String? {
        // Only the muxed "formats" list is searched. Entries without a direct url field are
        // skipped, so null results when no mp4 entry carries one.
        val formats = playerResponse?.getAsJsonObject("streamingData")?.getAsJsonArray("formats") ?: return null
        for (formatElement in formats) {
            val formatObj = formatElement.asJsonObject
            val mimeType = formatObj.get("mimeType")?.asString ?: ""
            val formatUrl = formatObj.get("url")?.asString
            if (formatUrl != null && mimeType.contains("video/mp4")) {
                return formatUrl
            }
        }
        return null
    }

    private fun escapeJson(text: String): String {
        // Backslashes are escaped first; otherwise the backslash added before each quote would be
        // doubled. For example, a"b becomes a\"b. Newlines, carriage returns and tabs become spaces.
        return text.replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("\n", " ")
            .replace("\r", " ")
            .replace("\t", " ")
    }

    /**
     * The hosts stay as written in the URLs; the system properties acuafy.youtube.music and
     * acuafy.youtube.www, when set, replace https://music.youtube.com and https://www.youtube.com.
     */
    private fun withHostSetting(url: String): String {
        for ((host, property) in listOf("https://music.youtube.com" to "acuafy.youtube.music", "https://www.youtube.com" to "acuafy.youtube.www")) {
            val base = System.getProperty(property)
            // Only the first entry whose property is set and whose host prefixes the URL applies.
            // A trailing slash is removed from the base so that the path, which starts with "/",
            // is not joined with a double slash.
            if (!base.isNullOrEmpty() && url.startsWith(host)) return base.trimEnd('/') + url.substring(host.length)
        }
        return url
    }

    // The @JvmName keeps this method's JVM signature apart from the companion's static postJson,
    // which has the same three String parameters.
    @JvmName("postJsonTo")
    private fun postJson(url: String, jsonBody: String, ua: String = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"): JsonObject? {
        return try {
            // Every request goes through the host setting (see withHostSetting).
            val url = withHostSetting(url)
            // Inside the try, url is the rewritten address; the catch block below sees the
            // parameter, so its log shows the URL as passed in.
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            // Times are in milliseconds: 8 seconds to connect and 12 seconds to read. A timeout
            // throws and ends in the catch, which returns null.
            connection.connectTimeout = 8000
            connection.readTimeout = 12000
            connection.setRequestProperty("Content-Type", "application/json")
            connection.setRequestProperty("User-Agent", ua)

            connection.outputStream.use { os ->
                os.write(jsonBody.toByteArray(Charsets.UTF_8))
            }

            // Any status other than 200 gives null after a warning; the error body is not read.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                android.util.Log.w("YouTubeService", "HTTP ${connection.responseCode} from $url")
                connection.disconnect()
                return null
            }

            val reader = BufferedReader(InputStreamReader(connection.inputStream, Charsets.UTF_8))
            val text = reader.use { it.readText() }
            // A reply that is valid JSON but not an object fails this cast, and the catch turns
            // the failure into null.
            JsonParser().parse(text) as JsonObject?
        } catch (e: Exception) {
            android.util.Log.e("YouTubeService", "Request failed to $url: ${e.message}")
            null
        }
    }

    // Run texts are joined with no separator, because each run carries its own spacing. For
    // example, "Artist", " & ", "Other" give "Artist & Other". Null, empty or missing texts are
    // skipped.
    private fun joinRuns(runs: JsonArray?): String {
        if (runs == null) return ""
        val sb = StringBuilder()
        for (runElement in runs) {
            val runObj = runElement.asJsonObject
            val text = runObj.get("text")?.asString
            if (!text.isNullOrEmpty()) {
                sb.append(text)
            }
        }
        // Only the ends are trimmed; spaces inside the joined text are kept.
        return sb.toString().trim()
    }

    // Takes the last two or three colon-separated fields as minutes and seconds, or hours, minutes
    // and seconds. A single field is read as seconds.
    private fun parseDuration(text: String): Long {
        return try {
            // Any field that is not a number, such as an empty string, throws; the catch then
            // gives 0.
            val parts = text.split(":").map { it.trim().toLong() }
            if (parts.size == 3) {
                parts[0] * 3600 + parts[1] * 60 + parts[2]
            } else if (parts.size == 2) {
                parts[0] * 60 + parts[1]
            } else {
                parts[0]
            }
        } catch (e: Exception) {
            0L
        }
    }

    // When the array has entries, the last entry's URL is used, and the videoId fallback applies
    // only when the array is missing or empty. An entry without a url therefore gives "".
    private fun thumbnailUrl(thumbnailsArray: JsonArray?, videoId: String): String {
        var bestUrl = ""
        if (thumbnailsArray != null && thumbnailsArray.size() > 0) {
            // Protocol-relative URLs that start with "//" get https added.
            bestUrl = thumbnailsArray[thumbnailsArray.size() - 1].asJsonObject.get("url")?.asString ?: ""

            if (bestUrl.startsWith("//")) {
                bestUrl = "https:$bestUrl"
            }

            // Size parameters are rewritten to a fixed 800-pixel form. For example, a suffix
            // "=w120-h120-l90-rj" becomes "=w800-h800-l90-rj".
            if (bestUrl.contains("googleusercontent.com")) {
                bestUrl = bestUrl.replace(Regex("=w\\d+-h\\d+.*"), "=w800-h800-l90-rj")
                // Runs only when the =w form was not found. For example, "=s120" becomes
                // "=s800-c".
                if (bestUrl.contains("=s") && !bestUrl.contains("=w800")) {
                    bestUrl = bestUrl.replace(Regex("=s\\d+.*"), "=s800-c")
                }
            } else if (bestUrl.contains("i.ytimg.com/vi/")) {
                // The id is the path segment after /vi/. Only an 11-character id is rebuilt as
                // hqdefault.jpg; any other URL is kept as it is.
                val id = bestUrl.substringAfter("i.ytimg.com/vi/").substringBefore("/")
                if (id.isNotEmpty() && id.length == 11) {
                    bestUrl = "https://i.ytimg.com/vi/$id/hqdefault.jpg"
                }
            }
            return bestUrl
        }

        return if (videoId.isNotEmpty()) "https://i.ytimg.com/vi/$videoId/hqdefault.jpg" else bestUrl
    }

    // Lowercases the text, removes accents and turns every other character outside a-z, 0-9 and
    // whitespace into a space, then collapses spaces. For example, "Beyoncé – Halo!" gives
    // "beyonce halo". Text written only in non-Latin letters gives "".
    private fun normalize(input: String): String {
        val lower = input.lowercase()
        // Strip diacritics after canonical decomposition
        val normalized = java.text.Normalizer.normalize(lower, java.text.Normalizer.Form.NFD)
        val pattern = Regex("\\p{InCombiningDiacriticalMarks}+")
        return normalized.replace(pattern, "")
            .replace(Regex("[^a-z0-9\\s]"), " ")
            .replace(Regex("\\s+"), " ")
            .trim()
    }

    // Removes any parenthesized or bracketed group whose content begins with one of the listed
    // words, in any case. For example, "Song (Official Video) [Remaster 2011]" gives "Song", while
    // "(Live)" is kept.
    private fun cleanTitle(input: String): String {
        return input.replace(Regex("(?i)\\((official|video|audio|lyric|feat|ft|remaster|deluxe|bonus|extended).*?\\)|\\[(official|video|audio|lyric|feat|ft|remaster|deluxe|bonus|extended).*?\\]"), " ")
            .replace(Regex("\\s+"), " ")
            .trim()
    }

    // The two placeholder names that searchMusic assigns become "", meaning no channel.
    private fun cleanChannelName(input: String): String {
        if (input.equals("Oficial", ignoreCase = true) || input.equals("Video Oficial", ignoreCase = true)) return ""
        // Removes a " - Topic" suffix and any "vevo", in any case. For example, "Artist - Topic"
        // and "ArtistVEVO" both give "Artist".
        return input.replace(Regex("(?i)\\s*-\\s*topic|vevo"), "").trim()
    }

    // Checks run in this order, and each returns -1000 with a reason on failure: keyword
    // blacklist, remix, title match, channel match, duration range. A candidate that passes starts
    // at 120, or at 80 or 90 depending on its channel, and then gains or loses points for title
    // wording, live or audio versions and closeness of duration.
    private fun scoreCandidate(
        result: SearchResult,
        targetTitleRaw: String,
        targetArtist: String,
        targetDurationSec: Long
    ): Pair<Int, String> {
        val targetTitle = normalize(targetTitleRaw)
        val targetArtistNode = normalize(targetArtist)
        val candidateTitle = normalize(result.title)
        val candidateChannel = normalize(result.officialChannel)
        val candidateAuthor = normalize(result.author)

        // An empty normalized title would be contained in every candidate, so it is rejected up
        // front.
        if (targetTitle.isEmpty()) return Pair(-1000, "Target title empty")

        // 1. ABSOLUTE EXCLUDE FILTERS
        for (bk in unwantedKeywords) {
            // Keywords are normalized like the titles, so "sub. español" is compared as "sub
            // espanol". Matching is by substring, and a keyword that also appears in the target is
            // allowed.
            val bkNorm = normalize(bk)
            if (candidateTitle.contains(bkNorm) && !targetTitle.contains(bkNorm)) {
                return Pair(-1000, "Blacklisted keyword: $bk")
            }
        }

        // Remix filter
        if (!targetTitle.contains("remix") && candidateTitle.contains("remix")) {
            // A remix passes only when the target title mentions a remix.
            return Pair(-1000, "Unwanted remix")
        }

        // The base title drops every bracketed or parenthesized part before normalizing, so "Halo
        // (Official Video)" gives "halo".
        val candidateBaseTitle = normalize(result.title.replace(Regex("\\(.*?\\)|\\[.*?\\]"), " "))
        if (!candidateTitle.contains(targetTitle) && !candidateBaseTitle.contains(targetTitle)) {
            // When neither title contains the whole target, every target word of three or more
            // letters must appear in the candidate title. For example, target "halo beyonce"
            // matches "beyonce halo". A target made only of shorter words is rejected.
            val keywords = targetTitle.split(" ").filter { it.length >= 3 }
            if (keywords.isEmpty() || keywords.any { !candidateTitle.contains(it) }) {
                return Pair(-1000, "Title mismatch")
            }
        }

        // 2. STRICT CHANNEL VERIFICATION
        val isArtistTargetValid = targetArtistNode.isNotEmpty() && targetArtistNode != "oficial" && targetArtistNode != "video oficial"
        var isMatch = false
        var isLabelMatch = false
        var isVevo = false

        // Skipped when the artist is empty or a placeholder, as in resolveStreamUrl, so that every
        // candidate passes the channel check.
        if (isArtistTargetValid) {
            val splitRegex = Regex("(?i)\\b(?:feat\\.?|ft\\.?|featuring|with|and|&|y|\\bx\\b)\\b|[,&]")
            // Splits the artist into collaborator names at joining words or separators; each piece
            // is normalized again to trim the spaces left by the split.
            val splitArtists = targetArtistNode.split(splitRegex).map { normalize(it) }
            
            val ignoredWords = setOf(
                "feat", "ft", "featuring", "with", "and", "the", "los", "las", "del", "por", "y"
            )
            
            // One-letter pieces and bare joining words are dropped before the names are compared.
            val coreArtistNames = splitArtists.filter { it.length >= 2 && !ignoredWords.contains(it) }

            // Generic words such as official, vevo or topic are removed so that "artist vevo" and
            // "artist" compare alike.
            val candidateChannelSimplified = candidateChannel.replace(Regex("\\b(official|oficial|vevo|topic|music|channel|records|tv)\\b"), "").trim()
            val candidateAuthorSimplified = candidateAuthor.replace(Regex("\\b(official|oficial|vevo|topic|music|channel|records|tv)\\b"), "").trim()

            for (part in coreArtistNames) {
                // A name counts if it is found in either direction within the simplified channel
                // or author, or in the raw channel. Only this path sets isVevo.
                if (candidateChannelSimplified.contains(part) || 
                    part.contains(candidateChannelSimplified) ||
                    candidateAuthorSimplified.contains(part) || 
                    part.contains(candidateAuthorSimplified) ||
                    candidateChannel.contains(part)
                ) {
                    isMatch = true
                    isVevo = candidateChannel.contains("vevo")
                    break
                }
            }

            if (!isMatch) {
                // Runs only when no artist name matched: a channel containing a listed name passes
                // if the candidate title contains an artist name.
                for (label in recordLabels) {
                    if (candidateChannel.contains(label)) {
                        for (part in coreArtistNames) {
                            if (candidateTitle.contains(part)) {
                                isMatch = true
                                isLabelMatch = true
                                break
                            }
                        }
                        if (isMatch) break
                    }
                }
            }

            // Reached only when an artist was given; a candidate that matches neither by name nor
            // by label is rejected.
            if (!isMatch) {
                return Pair(-1000, "Channel mismatch: '${result.officialChannel}' not affiliated with '$targetArtist'")
            }
        }

        // 4. REWARD EXACT / OFFICIAL MATCHES
        var score = 120

        // The full 120 goes only to channels with vevo or a channel exactly equal to the artist.
        // Other channels get 90, or 80 when they passed only through a listed name.
        if (!isVevo && candidateChannel != targetArtistNode) {
            score = if (isLabelMatch) 80 else 90
        }

        // Only the first matching tier applies: +60 for an exact title, +50 for official video
        // wording, +20 for official wording.
        if (candidateTitle == targetTitle || candidateBaseTitle == targetTitle) {
            score += 60
        } else if (candidateTitle.contains("official video") || candidateTitle.contains("official music video") || candidateTitle.contains("video oficial")) {
            score += 50
        } else if (candidateTitle.contains("official") || candidateTitle.contains("oficial")) {
            score += 20
        }

        // Live version penalty unless the target itself is live
        val isTargetLive = liveKeywords.any { targetTitle.contains(it) }
        // A live candidate loses 80 when the target is not live. For example, a label match (80)
        // with a live title and no other bonus scores 0.
        if (!isTargetLive && liveKeywords.any { candidateTitle.contains(it) }) {
            score -= 80
        }

        // Titles that mention audio but not video lose 40. With this and the live penalty, the
        // lowest kept score is 80 - 80 - 40 = -40.
        if (candidateTitle.contains("audio") && !candidateTitle.contains("video")) {
            score -= 40
        }

        // 5. STRICT DURATION COMPATIBILITY
        if (targetDurationSec > 0 && result.durationSec > 0) {
            // A positive diff means the candidate is longer; the range allows 25 seconds shorter
            // and up to 240 seconds longer.
            val diff = result.durationSec - targetDurationSec
            if (diff < -25) {
                return Pair(-1000, "Too short: ${result.durationSec}s vs target ${targetDurationSec}s")
            } else if (diff > 240) {
                return Pair(-1000, "Too long: ${result.durationSec}s vs target ${targetDurationSec}s")
            }

            // For example, a target of 200 seconds gives +40 for 185 to 215, +30 for 175 to 184 or
            // 216 to 260, +20 up to 320, and +10 up to 440.
            if (Math.abs(diff) <= 15) {
                score += 40 // Closest duration bonus
            } else if (diff <= 60) {
                score += 30
            } else if (diff <= 120) {
                score += 20
            } else {
                score += 10
            }
        }

        // The highest score is 220: a vevo or exact-artist channel (120) plus an exact title (60)
        // plus a duration within 15 seconds (40).
        return Pair(score, "OK")
    }
}
