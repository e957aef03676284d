/*
 * Class annotation, readable at runtime, that records a method (GET by default) and a required
 * url.
 */
package im.valmeno.xrb.msg.annotation

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Api(val method: String = "GET", val url: String)
