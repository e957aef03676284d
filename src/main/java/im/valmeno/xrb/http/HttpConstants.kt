/*
 * Shared HTTP constants: client tags sent under the CLIENT header, an app version string,
 * direction codes, and relative paths to the registration, privacy and help pages.
 */
package im.valmeno.xrb.http

/**
 * android 终端标记
 */
const val ANDROID_CLIENT  ="android;010101;"

/**
 * web 终端标记
 */
const val WEB_CLIENT  ="web;010101;"

/**
 * 小程序 终端标记
 */
const val WXMINI_CLIENT  ="wxmini;010101;"

/**
 * headers 终端标记key
 */
const val CLIENT_HEADER_NAME  ="CLIENT"

/**
 * Matches the version segment inside each client tag above.
 */
const val APP_VERSION = "010101"

const val ENUM_DIRECTION_OLD_TO_NEW=1 //旧到新

const val ENUM_DIRECTION_NEW_TO_OLD=2 //新到旧

const val REGISTER_INFO_URL="/q/register_info.html"

const val PRIVATE_POLICY_URL="/q/private_policy.html"

const val HELP_DOC_URL="/help/index.html"
