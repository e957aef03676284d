/*
 * Holds the GET method and path for fetching the invite id.
 */
package im.valmeno.xrb.http.operation

/**
 * 获取邀请 id
 */
class AppInviteIdQ() {
    companion object {
        const val METHOD		= "GET";
        const val URL			= "app/invite/id";
    }
}
