/*
 * Pairs an activity popup with the id of its activity, which may be null.
 */
package cn.valmeno.xrb.notification.sdk

import im.valmeno.xrb.http.operation.model.OperationActivityPopup

class OperationPopupHolder(val activityPopup: OperationActivityPopup, val activityId: String?)
