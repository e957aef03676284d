/*
 * Chinese labels naming each registration scene, exposed as compile-time string constants.
 */
package im.valmeno.xrb.http.user

const val SCENE_DEFAULT = "自由注册"

const val SCENE_INVITE = "邀请注册"

const val SCENE_SAVE = "分享注册"
