/*
 * Integer codes for Attachment.orientation, the image's rotation angle.
 */
@file:JvmName("AttachmentKt")

package im.valmeno.xrb.http.kanban.model

const val IMAGE_ORIENTATION_UP = 0
const val IMAGE_ORIENTATION_LEFT = 2
/**
 * Values follow up, down, left, right, not clockwise order.
 */
const val IMAGE_ORIENTATION_DOWN = 1
const val IMAGE_ORIENTATION_RIGHT = 3
