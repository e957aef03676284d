package im.valmeno.xrb.http

/**
 * 默认位数差
 */
const val DEFAULT_POSITION_DIFFERENCE = 0x100000L

/**
 * 警告 位数差
 */
const val WARING_POSITION_DIFFERENCE  = 32

/**
 * 危险 位数差
 */
const val DANGEROUS_POSITION_DIFFERENCE  = 4
