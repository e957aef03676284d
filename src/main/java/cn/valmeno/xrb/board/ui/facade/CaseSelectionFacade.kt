/*
 * Loads the curated template list for one service token and keeps it in memory, so the tab list,
 * each tab's filtered list and the full list share one load. The server is tried first. A
 * successful response is written to a per-token file under the app's files directory, and that
 * file is read back when the server fails. Separate Rx chains copy a chosen template into a new
 * board, or fetch a template preview and map it into view objects. ViewModeFactory is how the
 * token reaches the constructor.
 */
package cn.valmeno.xrb.board.ui.facade

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.service.exception.APIServerException
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.DataListing
import cn.valmeno.xrb.base.service.model.MutableDataListing
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.service.HttpService
import cn.valmeno.xrb.base.service.service.KVService
import cn.valmeno.xrb.base.service.utils.FileUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.service.utils.RxUtils
import cn.valmeno.xrb.base.ui.BaseViewModel
import cn.valmeno.xrb.base.ui.widget.viewpager.PagerItem
import cn.valmeno.xrb.board.sdk.BoardService
import cn.valmeno.xrb.board.sdk.event.BoardEntry
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import cn.valmeno.xrb.board.service.BoardDbOperationService
import cn.valmeno.xrb.board.service.api.KanbanApi
import cn.valmeno.xrb.board.ui.domain.template.TemplateAisleVO
import cn.valmeno.xrb.board.ui.domain.template.TemplateBoardVO
import cn.valmeno.xrb.board.ui.domain.template.generateTemplateCardVO
import cn.valmeno.xrb.board.ui.fragment.template.TemplateListFragment
import im.valmeno.xrb.JsonHelper
import im.valmeno.xrb.http.BaseRes
import im.valmeno.xrb.http.kanban.KanbanClassicListR
import im.valmeno.xrb.http.kanban.KanbanTemplateCopyQ
import im.valmeno.xrb.http.kanban.TemplateTypes
import im.valmeno.xrb.http.kanban.model.KanbanTemplate
import im.valmeno.xrb.http.kanban.model.TemplateClassic
import im.valmeno.xrb.http.kanban.model.Theme
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import java.io.File
import java.util.concurrent.TimeUnit

class CaseSelectionFacade(
    private val serviceToken: String
) : BaseViewModel() {

  /**
   * Each service is looked up by the token on first use, not at construction.
   */
  private val dbOperationService: BoardDbOperationService by lazy {
    ServiceRouter.getService(serviceToken, BoardDbOperationService::class.java)
  }
  private val boardService: BoardService by lazy {
    ServiceRouter.getService(serviceToken, BoardService::class.java)
  }
  private val boardApi: KanbanApi by lazy {
    ServiceRouter.getService(serviceToken, HttpService::class.java)
        .create(KanbanApi::class.java)
  }

  /**
   * Null until the first successful load. After that, every loader returns this object without
   * touching the server or the file again for the life of this ViewModel.
   */
  private var cachedCaseList: KanbanClassicListR? = null

  // Server first, then the local file copy; the result is kept in memory.
  private fun loadCaseSelection(): KanbanClassicListR {
    // When both sources return null, the exception is thrown and nothing is cached, so the next
    // call tries the server again. Errors thrown while decoding the file also propagate, and
    // callers turn them into an error state.
    return cachedCaseList ?: (fetchCaseFromServer() ?: readCaseFromFile()
    ?: throw APIServerException("获取案例精选失败")).also {
      cachedCaseList = it
    }
  }

  private fun getCaseCacheDir(): String {
    return AppContext.app.filesDir.absolutePath + File.separator + "caseSelection"
  }

  private fun readCaseFromFile(): KanbanClassicListR? {
    // The file is named after the token, so each token keeps its own copy.
    val file = File(getCaseCacheDir(), "$serviceToken.txt")
    if (!file.exists()) {
      return null
    }
    val str: String = FileUtils.readTextFile(file)
    return JsonHelper.decode(KanbanClassicListR.serializer(), str)

  }

  private fun fetchCaseFromServer(): KanbanClassicListR? {
    try {
      val execute = boardApi.listClassicKanbanTemplates().execute()
      val caseSelectionRes: BaseRes<KanbanClassicListR>? = execute.body()
      // Only a non-null body with code 0 counts as success. Any other code returns null, and
      // loadCaseSelection then falls back to the file.
      return if (caseSelectionRes != null && caseSelectionRes.code == 0) {
        val kotlinJson = JsonHelper.encode(KanbanClassicListR.serializer(), caseSelectionRes.data!!)
        QtLog.logError("kotlinJson：$kotlinJson")
        // Each successful fetch overwrites the file copy and stores the current time in
        // milliseconds under caseUpdateTime.
        FileUtils.writeStringToFile(kotlinJson, getCaseCacheDir(), "$serviceToken.txt")
        ServiceRouter.getService(serviceToken, KVService::class.java)
            .put("caseUpdateTime", System.currentTimeMillis().toString())
        caseSelectionRes.data!!
      } else {
        null
      }
    } catch (e: Exception) {
      // Every exception, including network failure, is logged and swallowed here, so the method
      // returns null and the file fallback runs.
      QtLog.logError("get template from server failed,msg is ${e.localizedMessage}")
    }
    return null
  }

  private fun createTab(types: TemplateTypes?): PagerItem {
    val bundle = Bundle()
    // A null type makes the tab flagged with isAll. Any other type gets an ids list holding that
    // type's template ids.
    return if (types == null) {
      bundle.putBoolean("isAll", true)
      PagerItem("全部", TemplateListFragment::class.java, bundle)
    } else {
      bundle.putStringArrayList("ids", types.templateIds.toCollection(ArrayList()))
      PagerItem(types.name, TemplateListFragment::class.java, bundle)
    }
  }

  fun getCaseSelection(): DataListing<List<PagerItem>> = MutableDataListing<List<PagerItem>>().also {
    launch {
      // LOADING is posted before the background work starts. postValue is used because the results
      // arrive off the main thread.
      it.state.postValue(State.LOADING)
      runInBackground {
        runCatching {
          loadCaseSelection()
        }.onSuccess { r ->
          val items = ArrayList<PagerItem>()
          // The all tab always comes first, followed by one tab per type in the order the list
          // gives.
          items.add(createTab(null))
          items.addAll(r.types.map { createTab(it) })
          it.data.postValue(items)
          it.state.postValue(State.LOADED)
        }.onFailure { error ->
          it.state.postValue(State.error(error))
        }
      }
    }
  }

  fun getServiceTokenValue() = serviceToken

  fun applyCaseSelection(templateId: String): io.reactivex.Flowable<BoardDTO> {
    return boardApi.copyKanbanTemplate(KanbanTemplateCopyQ(templateId))
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .compose(RxUtils.unwrapFlowable())
        .observeOn(io.reactivex.schedulers.Schedulers.io())
        .map {
          // Steps run on the io scheduler after the response is unwrapped. The copied kanban is
          // converted first, then deleteBoard is called with its id, and then a BoardEntry
          // carrying the converted DTO is posted on the event bus. The DTO is delivered on the
          // main thread.
          val boardDTO = dbOperationService.convertKanban(it)!!
          boardService.deleteBoard(it.id)
          ServiceRouter.getService(serviceToken, EventBusService::class.java)
              .post(BoardEntry(boardDTO))
          boardDTO
        }.observeOn(AndroidSchedulers.mainThread())
  }

  fun getTemplateList(ids: List<String>): DataListing<List<TemplateClassic>> = MutableDataListing<List<TemplateClassic>>().also {
    launch {
      it.state.postValue(State.LOADING)
      runInBackground {
        runCatching {
          // The list keeps only templates whose id is in ids, then orders them by their position
          // in ids. For example, ids [b, a] and resultList [a, c, b] filter to [a, b] and sort to
          // [b, a]. After the filter, both indexes are always found, so the comparator only ever
          // returns p1Index - p2Index.
          loadCaseSelection().resultList.filter { classic ->
            ids.indexOf(classic.templateId) != -1
          }.sortedWith { p1, p2 ->
            val p1Index = ids.indexOf(p1.templateId)
            val p2Index = ids.indexOf(p2.templateId)
            if (p1Index == -1) {
              1
            } else if (p2Index != -1) {
              p1Index - p2Index
            } else -1
          }.toList()
        }.onSuccess { r ->

          it.data.postValue(r)
          it.state.postValue(State.LOADED)
        }.onFailure { error ->
          it.state.postValue(State.error(error))
        }
      }
    }
  }

  fun getAllTemplateList(): DataListing<List<TemplateClassic>> = MutableDataListing<List<TemplateClassic>>().also {
    launch {
      it.state.postValue(State.LOADING)
      runInBackground {
        runCatching {
          loadCaseSelection()
        }.onSuccess { r ->
          it.data.postValue(r.resultList)
          it.state.postValue(State.LOADED)
        }.onFailure { error ->
          it.state.postValue(State.error(error))
        }
      }
    }
  }

  fun obtainTemplatePreview(
    templateId: String,
    timeout: Long
  ): io.reactivex.Flowable<TemplateBoardVO> {
    return boardApi.getKanbanTemplatePreview(templateId)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .compose(RxUtils.unwrapFlowable())
        .observeOn(io.reactivex.schedulers.Schedulers.io())
        .delay(timeout, TimeUnit.MILLISECONDS)
        .map(TemplateBoardMapper.instance)
        .observeOn(AndroidSchedulers.mainThread())
  }

  private class TemplateBoardMapper : Function<KanbanTemplate, TemplateBoardVO> {

    companion object {
      /**
       * A single shared instance is used for all previews.
       */
      val instance: TemplateBoardMapper = TemplateBoardMapper()
    }

    override fun apply(kanbanTemplate: KanbanTemplate): TemplateBoardVO {
      // Null aisles or card lists stay null rather than becoming empty. Every card receives the
      // whole template's labels.
      val aisleVOs: List<TemplateAisleVO>? = kanbanTemplate.aisles?.map { template ->
        TemplateAisleVO(template.name, template.cards?.map { template ->
          template.generateTemplateCardVO(kanbanTemplate.labels)
        })
      }
      // A fixed default Theme is used when the template has none.
      val theme = kanbanTemplate.theme ?: Theme(16763417L)
      return TemplateBoardVO(
          kanbanTemplate.name,
          theme,
          aisleVOs
      )
    }
  }

  /**
   * Lets ViewModelProvider build the facade with a token. It ignores modelClass and always returns
   * a CaseSelectionFacade.
   */
  class ViewModeFactory(private val serviceToken: String) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
      CaseSelectionFacade(serviceToken) as T
  }
}
