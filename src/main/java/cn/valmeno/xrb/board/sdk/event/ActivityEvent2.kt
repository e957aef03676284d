/*
 * Pairs an Int index with an ActivityDTO in one event object.
 */
package cn.valmeno.xrb.board.sdk.event

import cn.valmeno.xrb.board.sdk.model.ActivityDTO

class ActivityEvent2(val index: Int, val activityDTO: ActivityDTO)
