package im.valmeno.xrb.http.kanban

/** 看板同步的默认分页条数 */
const val KANBAN_SYNC_DEFAULT_PAGE_SIZE = 200
