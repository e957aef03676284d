/*
 * Applies an edit to a check item's name on the IO dispatcher. An emptied name deletes the item;
 * any other name renames it, passing the old and new item lists to the facade.
 */
package cn.valmeno.xrb.board.ui.facade

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EditorCheckNameJob(
    private val facade: CardDetailFacadeV2,
    private val name: String,
    private val cardId: String,
    private val checkId: String,
    private val oldItems: List<*>,
    private val newItems: List<*>,
) {
    suspend fun run() {
        withContext(Dispatchers.IO) {
            if (name.isEmpty()) {
                this@EditorCheckNameJob.facade.deleteCheckItem(cardId, checkId, name)
            } else {
                this@EditorCheckNameJob.facade.renameCheckItem(cardId, checkId, name, oldItems, newItems)
            }
        }
    }
}
