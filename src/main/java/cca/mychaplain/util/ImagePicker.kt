package cca.mychaplain.util

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileOutputStream

/**
 * Photo from the camera (its preview bitmap, in the result's "data" extra) or from the gallery
 * (a content Uri in the result's data).
 */
class ImagePicker {
    companion object {

        fun getPhotoIntent(context: Context?): Intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        fun getGalleryIntent(): Intent =
                Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*")

        fun getImageFromResult(context: Context?, resultCode: Int, data: Intent?): Bitmap? {
            if (context == null || resultCode != Activity.RESULT_OK || data == null) return null
            val uri = data.data
            if (uri != null) {
                return context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            }
            return data.extras?.get("data") as? Bitmap
        }

        /**
         * The picked image's Uri; a camera preview is first saved to cache/camera_image.jpg.
         */
        fun getImageUri(context: Context, resultCode: Int, data: Intent?): Uri {
            data?.data?.let { return it }
            val file = File(context.cacheDir, "camera_image.jpg")
            val bitmap = getImageFromResult(context, resultCode, data)
            if (bitmap != null) {
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            }
            return Uri.fromFile(file)
        }

        /**
         * A file path for the Uri: a file Uri's own path, otherwise a copy of the content in the
         * cache named with the extension of its MIME type.
         */
        fun getRealPath(context: Context, uri: Uri): String {
            if (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) return uri.path ?: ""
            val extension = MimeTypeMap.getSingleton()
                    .getExtensionFromMimeType(context.contentResolver.getType(uri)) ?: "jpg"
            val file = File(context.cacheDir, "picked_image.$extension")
            context.contentResolver.openInputStream(uri)?.use { input ->
                FileOutputStream(file).use { input.copyTo(it) }
            }
            return file.path
        }
    }
}
