package cn.valmeno.xrb.base.service.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import im.valmeno.xrb.http.kanban.model.Attachment
import java.io.File

/**
 * Tells image attachments apart and saves images to the device's photo album.
 */
class FileTypeUtils {
    companion object {

        /**
         * An attachment type is an image when it is "img" or an image MIME type ("image/png").
         */
        @JvmStatic
        fun isImage(type: String?): Boolean =
            type == Attachment.TYPE_IMG || type?.startsWith("image/") == true

        /**
         * Width and height of the image file, read from its header; -1 each when it is no image.
         */
        @JvmStatic
        fun getImageSize(path: String): IntArray {
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(path, options)
            return intArrayOf(options.outWidth, options.outHeight)
        }

        /**
         * Copies the image into the album's Pictures folder under the given name.
         *
         * @return where it was saved, or null when the album refused it
         */
        @JvmStatic
        fun saveImageToAlbum(context: Context, path: String, name: String): String? {
            val source = File(path)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                val target = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name)
                target.parentFile?.mkdirs()
                source.copyTo(target, true)
                MediaScannerConnection.scanFile(context, arrayOf(target.path), null, null)
                return target.path
            }
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, name)
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            }
            val resolver = context.contentResolver
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
            val output = resolver.openOutputStream(uri) ?: return null
            output.use { out -> source.inputStream().use { it.copyTo(out) } }
            return uri.toString()
        }
    }
}
