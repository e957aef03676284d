/*
 * Describes a board template by name, theme and optional list of aisle templates.
 */
package cn.valmeno.xrb.board.ui.domain.template

import im.valmeno.xrb.http.kanban.model.Theme

class TemplateBoardVO(
    val name: String,
    val theme: Theme,
    val aisles: List<TemplateAisleVO>? = null,
)
