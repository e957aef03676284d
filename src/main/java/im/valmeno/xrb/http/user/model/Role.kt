/*
 * String constants for the admin, member and observer role values.
 */
package im.valmeno.xrb.http.user.model

object Role {
    const val ADMIN = "admin";
    const val MEMBER = "member";
    const val OBSERVER = "observer";
}
