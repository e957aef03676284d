/*
 * Numeric command codes for kanban operations, one top-level constant per action. The message
 * classes in this package take their CMD value from here. Each value in this file is distinct, so
 * a code identifies exactly one command.
 */
package im.valmeno.xrb.msg.mo.kanban

const val CMD_KANBAN_CREATE = 2000
const val CMD_KANBAN_NAME_UPDATE = 2001
const val CMD_KANBAN_ARCHIVED_UPDATE = 2002
const val CMD_KANBAN_MEMBER_ADD = 2003
const val CMD_KANBAN_MEMBER_DELETE = 2004
const val CMD_KANBAN_LABEL_CREATE = 2005
const val CMD_KANBAN_LABEL_DELETE = 2006
const val CMD_KANBAN_LABEL_UPDATE = 2007
const val CMD_KANBAN_DESC_UPDATE = 2008
const val CMD_KANBAN_DELETE = 2009
const val CMD_KANBAN_THEME_UPDATE = 20010
const val CMD_KANBAN_SHARE_ENABLE_UPDATE = 20011
/**
 * From here on the codes are not in numeric order. Only each constant's value matters, so any new
 * code must avoid every value already used above.
 */
const val CMD_KANBAN_SYNC = 2013
const val CMD_KANBAN_BLOCKADE = 2014
const val CMD_GROUP_KANBAN_MOVE_UPDATE = 2019
const val CMD_STAR_KANBAN_MOVE_UPDATE = 2020
const val CMD_KANBAN_RECENT_UPDATE = 2018
const val CMD_KANBAN_MEMBER_ROLE_UPDATE = 2015
const val CMD_KANBAN_OWNER_TRANS = 2016
const val CMD_KANBAN_PROTECTION_UPDATE = 2017
const val CMD_KANBAN_TRASH_DELETE = 2022
const val CMD_KANBAN_RESTORE = 2021
const val CMD_KANBAN_MEMBER_STATUS = 2023
