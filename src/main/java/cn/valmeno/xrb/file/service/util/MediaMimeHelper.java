package cn.valmeno.xrb.file.service.util;

/**
 * MIME types of the media extensions FileHelper does not leave to the platform's MimeTypeMap.
 */
final class MediaMimeHelper {

    private MediaMimeHelper() {
    }

    static String getMimeTypeByExtension(String extension) {
        switch (extension) {
            case "mp4":
                return "video/mp4";
            case "gif":
                return "image/gif";
            default:
                return null;
        }
    }
}
