/*
 * Named HTTP status codes for success and not found.
 */
package im.valmeno.xrb.http

const val HTTP_CODE_SUCCESS = 200
const val HTTP_CODE_404 = 404
