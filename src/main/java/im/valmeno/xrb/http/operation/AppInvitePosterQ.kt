/*
 * Holds the GET method and path that request the invite poster.
 */
package im.valmeno.xrb.http.operation

/**
 * 获取邀请海报
 */
class AppInvitePosterQ() {
    companion object {
        const val METHOD		= "GET";
        const val URL			= "app/invite/poster";
    }
}
