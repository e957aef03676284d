package cn.valmeno.xrb.base.sdk.event

/**
 * Posted once the user has agreed to the user agreement and privacy policy (or had agreed
 * before); modules that wait for consent start their SDKs on it.
 */
class PrivacyAgreedEvent
