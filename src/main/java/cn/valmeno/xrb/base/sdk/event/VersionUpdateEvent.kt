package cn.valmeno.xrb.base.sdk.event

/**
 * Posted (sticky) when the version check finds a newer version than the installed one.
 */
class VersionUpdateEvent
