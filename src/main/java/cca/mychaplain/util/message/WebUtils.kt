package cca.mychaplain.util.message

import android.app.Application
import android.os.AsyncTask
import org.jsoup.Jsoup

/**
 * Links in message text and their previews.
 */
class WebUtils {
    companion object {
        /** The http(s) links in the text, in order. */
        fun extractUrls(text: String): List<String> = Regex("https?://\\S+").findAll(text).map { it.value }.toList()

        /** Reads the page's og: tags (title falls back to <title>); null when the page cannot be read. */
        open class UrlPreviewAsyncTask(app: Application) : AsyncTask<String, Void, UrlPreviewInfo?>() {
            override fun doInBackground(vararg params: String?): UrlPreviewInfo? {
                return try {
                    val url = params[0] ?: return null
                    val doc = Jsoup.connect(url).get()
                    fun og(name: String) = doc.select("meta[property=og:$name]").attr("content")
                    UrlPreviewInfo(url, og("title").ifEmpty { doc.title() }, og("description"), og("image"))
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
        }
    }
}
