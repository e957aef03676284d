package cn.valmeno.xrb.base.ui.helper

import cn.valmeno.xrb.file.service.util.FileHelper
import cn.valmeno.xrb.base.ui.R

/**
 * Picks an icon drawable for an attachment, and checks whether an attachment's type or name ends
 * in one of a fixed list of extensions. getFileIcon tries the file name's extension first. Only
 * when that gives the generic file icon does it turn the MIME type into an extension and run the
 * same icon lookup again.
 */
object FileTypeUtils {

  /**
   * A null or unlisted MIME type gives "", which getFileIconType turns into the generic icon. The
   * OOXML types give the short extensions, so they map to the same icons as doc, xls and ppt.
   */
  private fun mimeToExtension(mimeType: String?): String {
    return when (mimeType ?: "") {
      "image/jpeg" -> "jpg"
      "image/png" -> "png"
      "text/plain" -> "txt"
      "image/vnd.dwg" -> "dwg"
      "application/pdf" -> "pdf"
      "application/zip" -> "zip"
      "application/vnd.ms-excel" -> "xls"
      "application/vnd.ms-powerpoint" -> "ppt"
      "application/x-rar-compressed" -> "rar"
      "application/x-7z-compressed" -> "7z"
      "application/msword" -> "doc"
      "application/vnd.openxmlformats-officedocument.wordprocessingml.document" -> "doc"
      "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" -> "xls"
      "application/vnd.openxmlformats-officedocument.presentationml.presentation" -> "ppt"
      else -> ""
    }
  }

  @JvmStatic
  fun getFileIcon(fileName: String, mimeType: String): Int {
    val type = getFileIconType(FileHelper.getFileExtension(fileName))
    // Example: for "report" with "application/pdf", the name gives the generic icon, so the MIME
    // type is used and the PDF icon comes back.
    return if (type == R.drawable.icon_file_type_file) {
      mimeTypeToIcon(mimeType)
    } else type
  }

  private fun getFileIconType(extension: String?): Int {
    // The extension is lowercased first, so "A.PDF" matches "pdf", and a null extension falls
    // through to the generic icon.
    return when (extension?.lowercase()) {
      "pdf" -> R.drawable.icon_file_type_pdf
      "docx", "doc" -> R.drawable.icon_file_type_doc
      "xlsx", "xls" -> R.drawable.icon_file_type_xls
      "pptx", "ppt" -> R.drawable.icon_file_type_ppt
      "zip", "rar" -> R.drawable.icon_file_type_zip
      else -> R.drawable.icon_file_type_file
    }
  }

  @JvmStatic
  fun isFeishuDoc(attachmentType: String): Boolean =
    attachmentType == "feishu.docs.doc"

  private fun mimeTypeToIcon(mimeType: String) = getFileIconType(mimeToExtension(mimeType))

  private val supportedExtensions =
    listOf(
      "pptx", "ppt", "pot", "potx", "pps", "ppsx", "dps", "dpt", "pptm",
      "potm", "ppsm", "xls", "xlt", "et", "ett", "xlsx", "xltx", "csv",
      "xlsb", "xlsm", "xltm", "doc", "dot", "wps", "wpt", "docx", "dotx",
      "docm", "dotm", "wpss", "dpss", "ets", "pdf", "rtf", "txt", "log",
      "xml", "htm", "html"
    )

  fun hasSupportedExtension(attachmentName: String, attachmentType: String): Boolean {
    // The name is matched with a leading dot and the type without one. The match is
    // case-sensitive, so "notes.TXT" is not supported by its name alone.
    return supportedExtensions.any { attachmentType.endsWith(it) || attachmentName.endsWith(".$it") }
  }
}
