/*
 * User roles, each with a numeric auth level and display text; user roles use 1 to 2 and staff
 * roles use 10 to 13.
 */
package im.valmeno.xrb.http.console

enum class ROLE(val auth: Int, val describe: String) {
    USER(1, "普通用户"),
    VIP(2, "vip用户"),
    RD(10, "开发"),
    QA(11, "测试"),
    OD(12, "运营总监"),
    PM(13, "产品")
}
