/*
 * Class annotation, readable at runtime, that records a required cmd number and a ver that
 * defaults to 1.
 */
package im.valmeno.xrb.msg.annotation

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Body(val cmd: Int, val ver: Int = 1)
