/*
 * Holds one aisle of a template: its name and optional card templates.
 */
package cn.valmeno.xrb.board.ui.domain.template

class TemplateAisleVO (
    val name: String,
    var cards: List<TemplateCardVO>? = null,
)
