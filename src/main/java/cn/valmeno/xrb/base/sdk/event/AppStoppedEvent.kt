package cn.valmeno.xrb.base.sdk.event

/**
 * Posted when the last started activity stops, i.e. the app goes to the background.
 */
class AppStoppedEvent
