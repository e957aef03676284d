/*
 * Exposes the imported jsonUtil as the top-level value JsonUtil.
 */
package im.valmeno.xrb.msg.mo

import im.valmeno.xrb.jsonUtil

val JsonUtil = jsonUtil
