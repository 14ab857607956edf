package cca.mychaplain.util.message

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.widget.Toast
import java.io.File
import java.net.URL
import java.net.URLConnection
import java.util.Hashtable

/**
 * Files sent in and saved from chats.
 */
class FileUtils {
    companion object {
        /**
         * "path" (a local file; content is first copied to the cache), "mime" and "size" (Int) of
         * the chosen file, or null when it cannot be read.
         */
        fun getFileInfo(context: Context, uri: Uri): Hashtable<String, Any>? {
            val resolver = context.contentResolver
            val path = if (uri.scheme == "file") uri.path ?: "" else try {
                val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                    if (it.moveToFirst()) it.getString(0) else null
                } ?: uri.lastPathSegment ?: "file"
                val file = File(context.cacheDir, name)
                resolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
                file.path
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
            val info = Hashtable<String, Any>()
            info["path"] = path
            info["mime"] = resolver.getType(uri) ?: URLConnection.guessContentTypeFromName(path) ?: "application/octet-stream"
            info["size"] = File(path).length().toInt()
            return info
        }

        /** Saves the file to Downloads in the background and says so when done. */
        fun downloadFile(context: Context, url: String, fileName: String) {
            val appContext = context.applicationContext
            Thread {
                val text = try {
                    val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    dir.mkdirs()
                    URL(url).openStream().use { input -> File(dir, fileName).outputStream().use { input.copyTo(it) } }
                    "Downloaded $fileName"
                } catch (e: Exception) {
                    "Download failed: ${e.message}"
                }
                Handler(Looper.getMainLooper()).post { Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show() }
            }.start()
        }
    }
}
