/*
 * Resolves URLs into RichTextLinkDTO titles by checking, in order, an in-memory map keyed by each
 * URL's md5, the RichTextLinkDao table, local parsing of recognized board, share and document
 * links, and finally a remote parseLink call in chunks of five. parseLinksSync runs the remote
 * step on a thread pool and blocks on each Future, while the suspend parseLinks runs it in
 * coroutines on Dispatchers.Default. A cache or database entry whose gmtModify is more than two
 * hours old counts as expired and is resolved again. Remote results are saved to the database and
 * then to the cache. init(Token) must run before any lazy dependency is touched, because
 * serviceToken is lateinit.
 */
package cn.valmeno.xrb.board.service.impl

import android.content.Context
import android.net.Uri

import cn.valmeno.xrb.base.sdk.exception.DataException
import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.service.configs.AppConfig
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.checkError
import cn.valmeno.xrb.base.service.service.DBService
import cn.valmeno.xrb.base.service.service.HttpService
import cn.valmeno.xrb.base.service.thread.ThreadHelper
import cn.valmeno.xrb.base.service.utils.ListUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.service.utils.md5
import cn.valmeno.xrb.board.sdk.BoardService
import cn.valmeno.xrb.board.sdk.LinkParserService
import cn.valmeno.xrb.board.sdk.model.RichTextLinkDTO
import cn.valmeno.xrb.board.service.api.KanbanApi
import cn.valmeno.xrb.board.service.dao.RichTextLinkDao
import cn.valmeno.xrb.board.service.model.db.toLinkParserDO
import cn.valmeno.xrb.board.service.model.db.toLinkParserDTO

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.model.Token

import im.valmeno.xrb.http.kanban.LinkParserQ
import im.valmeno.xrb.http.kanban.RichTextLink

import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

@Route(path = "/link/parser/service/index")
class LinkParserServiceImpl : LinkParserService {

  companion object {
  }

  /**
   * Set only by init(Token). Every lazy dependency below reads it, so touching one before init
   * throws UninitializedPropertyAccessException.
   */
  private lateinit var serviceToken: String

  /**
   * 缓存 RichTextLink
   */
  private val dtoCache: MutableMap<String, RichTextLinkDTO> = ConcurrentHashMap()

  private val boardApi: KanbanApi by lazy {
    ServiceRouter.getService(
      serviceToken,
      HttpService::class.java
    ).create(KanbanApi::class.java)
  }

  private val dbService: DBService by lazy {
    ServiceRouter.getService(
      serviceToken,
      DBService::class.java
    )
  }

  private val boardService: BoardService by lazy {
    ServiceRouter.getService(serviceToken, BoardService::class.java)
  }

  /**
   * Built from dbService on first use, so it has the same init requirement.
   */
  private val richTextLinkDao: RichTextLinkDao by lazy { RichTextLinkDao(dbService.dbManager) }

  /**
   * Used only by parseInBatches.
   */
  private val threadPool: ExecutorService = ThreadHelper.cachedPool


  override fun init(context: Context) {
  }

  override fun init(token: Token) {
    serviceToken = token.toStringToken()
  }

  /**
   * 同步获取 url 对应的链接信息
   */
  override fun parseLinksSync(urls: List<String>): MutableList<RichTextLinkDTO> {
    val result = ArrayList<RichTextLinkDTO>()
    if (urls.isEmpty()) return result

    // Keys follow the order of urls, so urls[index] gives back the original URL for each key.
    val local = urls.map { it.md5() }

    val local2Remote1 = ArrayList<String>()
    val local2Remote2 = ArrayList<String>()

    // Fresh cache hits go straight into result, expired hits go to local2Remote1 to be resolved
    // again, and misses go to local2Remote2 for a database lookup.
    local.forEachIndexed { index, s ->
      val cache = dtoCache[s]
      if (cache != null) {
        // 是否过期
        if (isExpired(cache.gmtModify)) {
          local2Remote1.add(urls[index])
        } else {
          result.add(cache)
        }
      } else {
        local2Remote2.add(urls[index])
      }
    }

    if (local2Remote2.isNotEmpty()) {

      // Database rows that are still fresh are added to result and cached under their DTO id.
      // Misses that had no fresh row join local2Remote1.
      val lpArray = richTextLinkDao.findLinksByUrls(local2Remote2)

      if (lpArray != null) {

        // 符合缓存的
        val needUseRichTextLink = lpArray.filter { !isExpired(it.gmtModify) }
          .also {
            // 纳入到缓存
            result.addAll(it.map { rtlDB ->
              rtlDB.toLinkParserDTO().also { rtlDTO -> dtoCache[rtlDTO.id] = rtlDTO }
            })
          }.map { it.url }

        // 剩下不符合的
        local2Remote1.addAll(local2Remote2.filter { !needUseRichTextLink.contains(it) })

      } else {
        // A null lookup sends every miss on to the parsing and remote steps.
        local2Remote1.addAll(local2Remote2)
      }
    }

    if (local2Remote1.isNotEmpty()) {

      // URLs that parseUrl recognizes get a DTO without any network call.
      val cardSpecial = ArrayList<RichTextLinkDTO>()
      // 从本地查找卡片
      local2Remote1.forEach {
        parseUrl(it)?.apply {
          cardSpecial.add(this)
        }
      }

      if (cardSpecial.isNotEmpty()) {
        result.addAll(cardSpecial)
        // 不在卡片上的需要获取标题
        val cardSpecialUrls = cardSpecial.map { it.content }
        // removeAll compares each remaining URL with the parsed DTOs' content field, so only
        // matching URLs skip the remote call.
        local2Remote1.removeAll(cardSpecialUrls)
      }

      // 解析获取的路径
      result.addAll(parseInBatches(local2Remote1))
    }

    // Result order is not input order: fresh cache hits come first, then database rows, then
    // parsed links, then remote results.
    return result
  }

  /**
   * 解析路径为标题结构
   */
  override suspend fun parseLinks(urls: List<String>): List<RichTextLinkDTO> {
    // 返回 DTO
    val result = ArrayList<RichTextLinkDTO>()
    // 需要重新解析
    val local2Remote1 = ArrayList<String>()
    // 内存中没有，需要从 db 查
    val local2Remote2 = ArrayList<String>()

    // 先从内存中取，再从 db 中取
    urls.forEach { url ->
      val cache = dtoCache[url.md5()]
      if (cache != null) {
        // 是否过期
        if (isExpired(cache.gmtModify)) {
          local2Remote1.add(url)
        } else {
          result.add(cache)
        }
        // Acts as a continue, so a hit is never also treated as a miss.
        return@forEach
      }
      local2Remote2.add(url)
    }

    if (local2Remote2.isNotEmpty()) {

      val lpArray = richTextLinkDao.findLinksByUrls(local2Remote2)

      if (lpArray != null) {

        // 符合缓存的
        val needUseRichTextLink = lpArray.filter { !isExpired(it.gmtModify) }
          .also {
            // 纳入到缓存
            result.addAll(it.map { rtlDB ->
              rtlDB.toLinkParserDTO().also { rtlDTO -> dtoCache[rtlDTO.id] = rtlDTO }
            })
          }.map { it.url }

        // 剩下不符合的
        local2Remote1.addAll(local2Remote2.filter { !needUseRichTextLink.contains(it) })

      } else {
        local2Remote1.addAll(local2Remote2)
      }
    }

    // Every URL was answered from memory or the database.
    if (local2Remote1.isEmpty()) {
      // 为空，表示本地搜索到全部筛选后的数据，不需要远程调用
      return result
    }

    val cardSpecial = ArrayList<RichTextLinkDTO>()
    // 从本地查找卡片
    local2Remote1.forEach {
      parseUrl(it)?.apply {
        cardSpecial.add(this)
      }
    }

    if (cardSpecial.isNotEmpty()) {
      result.addAll(cardSpecial)
      // 不在卡片上的需要获取标题
      val cardSpecialUrls = cardSpecial.map { it.content }
      // 解析获取的路径
      val forRemote = local2Remote1.filter { !cardSpecialUrls.contains(it) }
      // Only URLs that match no parsed DTO's content are sent to the server.
      result.addAll(loadFromServer(forRemote))
    } else {
      result.addAll(loadFromServer(local2Remote1))
    }

    return result
  }


  /**
   * 解析 Url
   */
  private fun parseUrl(url: String): RichTextLinkDTO? {

    val uri = Uri.parse(url)

    val host = uri.host ?: ""
    val path = uri.path ?: ""

    // A matching docs link gets a DTO with a null title and last argument 0, and is never sent to
    // the server.
    if (host.contains(".feishu.cn") && path.startsWith("/docs/")) {
      return RichTextLinkDTO(
        url.md5(), url, null, 0, 0,
        null, null, 0
      )
    }

    // The prefix check ignores case, and pathSegments count from the URI root. For example,
    // base/kanban/42 gives actionType kanban and boardId 42. If the board or its name is missing,
    // the function returns null at once and skips the share check.
    if (url.startsWith(AppConfig.socketIo + "/kanban", true)) {
      val actionType = uri.pathSegments?.getOrNull(0) ?: ""
      val boardId = uri.pathSegments?.getOrNull(1) ?: ""

      if (actionType == "kanban" && boardId.isNotEmpty()) {
        return boardService.getBoard(boardId)?.name?.let {
          RichTextLinkDTO(
            url.md5(), url, it, 0,
            0, null, boardId, 2
          )
        }

      }
    }

    // The card id comes from the query, as in base/share?cardId=7. If the card or its name is
    // missing, the function returns null.
    if (url.startsWith(AppConfig.socketIo + "/share", true)) {
      val actionType = uri.pathSegments?.getOrNull(0) ?: ""
      val cardId = uri.getQueryParameter("cardId") ?: ""

      if (actionType == "share" && cardId.isNotEmpty()) {
        return boardService.getCard(cardId)?.name?.let {
          RichTextLinkDTO(
            url.md5(), url, it, 0,
            0, cardId, null, 1
          )
        }
      }
    }

    return null
  }

  /**
   * 从远端服务器获取链接的名称
   */
  private fun parseRemote(urls: List<String>): List<RichTextLinkDTO> {
    // Any exception from the request, the null-body check or checkError is logged and turns into
    // null links, so every URL still gets a DTO.
    val links: List<RichTextLink>? = try {
      (boardApi.parseLink(LinkParserQ(urls)).execute().body()?.checkError()
        ?: throw DataException("Response Body is null.")).results
    } catch (ex: Throwable) {
      QtLog.logError("link parser from server error,${ex.localizedMessage}")
      null
    }
    val dtos = ArrayList<RichTextLinkDTO>()
    urls.forEach { url ->
      var dto: RichTextLinkDTO? = null
      links?.apply {
        // The first entry with this url and a non-empty title wins. It is saved to the database
        // before it is cached, so both stores hold the same value.
        firstOrNull { it.url == url && !it.title.isNullOrEmpty() }?.apply {
          val doo = toLinkParserDO()
          // 首先更新数据库
          richTextLinkDao.saveLink(doo)
          doo.toLinkParserDTO().apply {
            dtoCache[doo.id] = this
            dto = this
          }
        }
      }
      // The fallback DTO carries only the md5 id and the URL, and it is not cached or saved, so
      // the next call asks the server again.
      if (dto == null) {
        dtos.add(RichTextLinkDTO(url.md5(), url))
      } else {
        dto?.apply {
          dtos.add(this)
        }
      }
    }
    return dtos
  }

  /**
   * 从服务器远程解析
   */
  private suspend fun loadFromServer(urls: List<String>): List<RichTextLinkDTO> {
    // Each async is awaited before the next one starts, so chunks run one after another. The
    // blocking parseRemote runs on Default.
    return withContext(Dispatchers.Default) {

      val result = ArrayList<RichTextLinkDTO>()

      // 分批次执行，每批次5个
      val groups = ListUtils.split(urls, 5)
      for (chunk in groups) {
        result.addAll(async(Dispatchers.Default) {
          parseRemote(chunk)
        }.await())
      }
      result
    }
  }

  /**
   * 批量调用远程数据
   */
  private fun parseInBatches(urls: List<String>): MutableList<RichTextLinkDTO> {

    val result = ArrayList<RichTextLinkDTO>()

    // All chunks are submitted at once so they run concurrently. get() in submission order keeps
    // results in chunk order and rethrows a task failure as ExecutionException.
    val futureArray: List<Future<List<RichTextLinkDTO>>> =
      ListUtils.split(urls, 5).map { threadPool.submit(ParseTask(it, this@LinkParserServiceImpl)) }

    futureArray.forEach {
      result.addAll(it.get())
    }

    return result
  }

  /**
   * 判断是否过期，超过 2 小时即为过期
   */
  private fun isExpired(gmtModify: Long) = AppContext.getCurrentTime() - gmtModify > 7200 * 1000

  /**
   * Wraps parseRemote as a Callable so it can be submitted to the ExecutorService.
   */
  private class ParseTask(
    private val list: List<String>,
    private val impl: LinkParserServiceImpl
  ) : Callable<List<RichTextLinkDTO>> {
    override fun call(): List<RichTextLinkDTO> {
      return impl.parseRemote(list)
    }
  }
}
