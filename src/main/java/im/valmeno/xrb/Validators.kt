package im.valmeno.xrb

/**
 *手机号格式判断: 1开头, 第二位为3-9, 共11位数字
 */
fun String.checkPhoneNum(): Boolean {
    val regex = """^(1[3-9])\d{9}$""".toRegex()
    return regex.matches(this)
}

/**
 *板栗号格式判断: 6-12位字母、数字、下划线或减号, 且不能全为数字、下划线或减号
 */
fun String.checkBanliNum(): Boolean {
    // "abc_12" passes; "123456" and "12_-34" fail because they contain no letter.
    val regex ="""^(?!([0-9]|_|-)+$)([A-Za-z0-9]|_|-){6,12}+$""".toRegex()
    return regex.matches(this)
}
