/*
 * Holds a card screen's state and turns its actions into work. setCardId names the card.
 * loadLocalDetail and fetchRemoteDetail then build a CardComplexDetailVO on an io thread, from the
 * board database or from KanbanApi, both through DetailCombiner, and deliver it on the main
 * thread. setCardDetail stores the rendered card, which supplies kanbanId, the colour and the
 * role; the first detail that brings a board also subscribes to the board's and the card's socket
 * services. Edits go out through CardSendMessageService, mostly inside launchUI with
 * runInBackground. The to-do, attachment, relation, comment and activity sections read and write
 * through the same services.
 */
package cn.valmeno.xrb.board.ui.facade

import android.app.Activity
import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import cn.valmeno.xrb.base.service.configs.AppConfig
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.DataListing
import cn.valmeno.xrb.base.service.model.MutableDataListing
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.base.service.model.checkError
import cn.valmeno.xrb.base.service.service.HttpService
import cn.valmeno.xrb.base.service.utils.md5
import cn.valmeno.xrb.base.service.utils.DateUtils
import cn.valmeno.xrb.base.ui.BaseFacade
import cn.valmeno.xrb.base.ui.jump2BoardDetail
import cn.valmeno.xrb.base.ui.jump2X5Web
import cn.valmeno.xrb.board.sdk.LinkParserService
import cn.valmeno.xrb.board.sdk.ThemeColors
import cn.valmeno.xrb.board.sdk.model.ActivityDTO
import cn.valmeno.xrb.board.sdk.model.AttachmentDTO
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import cn.valmeno.xrb.board.sdk.model.BoardLabelDTO
import cn.valmeno.xrb.board.sdk.model.CardToDoDTO
import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO
import cn.valmeno.xrb.board.service.BoardDbOperationService
import cn.valmeno.xrb.board.service.FileService
import cn.valmeno.xrb.board.service.api.KanbanApi
import cn.valmeno.xrb.board.service.model.db.CardCommentDraftVO
import cn.valmeno.xrb.board.service.model.toBoardDTO
import cn.valmeno.xrb.board.ui.activity.CopyCardActivity
import cn.valmeno.xrb.board.ui.adapter.ItemRelationBoardNode
import cn.valmeno.xrb.board.ui.adapter.ItemRelationCardNode
import cn.valmeno.xrb.board.ui.domain.ActivityVO
import cn.valmeno.xrb.board.ui.domain.AttachmentVO
import cn.valmeno.xrb.board.ui.domain.CardCommentVO
import cn.valmeno.xrb.board.ui.domain.CardComplexDetailVO
import cn.valmeno.xrb.board.ui.domain.CardTodoVO
import cn.valmeno.xrb.board.ui.domain.ComplexCardVO
import cn.valmeno.xrb.board.ui.domain.card.ToDoEntity
import cn.valmeno.xrb.board.ui.domain.ext.toAttachmentDTO
import cn.valmeno.xrb.board.ui.domain.ext.toAttachmentVO
import cn.valmeno.xrb.board.ui.domain.ext.toCardToDoVOList
import cn.valmeno.xrb.board.ui.domain.ext.toCardTodoVO
import cn.valmeno.xrb.board.ui.domain.ext.toComplexCardDTO
import cn.valmeno.xrb.board.ui.domain.node.RootFooterNode
import cn.valmeno.xrb.board.ui.domain.node.RootNode
import cn.valmeno.xrb.board.ui.domain.toActivityVO
import cn.valmeno.xrb.board.ui.domain.toCardCommentVO
import cn.valmeno.xrb.board.ui.domain.toCommentUserVO
import cn.valmeno.xrb.board.ui.helper.ActivityParser
import cn.valmeno.xrb.board.ui.helper.CommentSpanHelper
import cn.valmeno.xrb.board.ui.helper.LinkParserParams
import cn.valmeno.xrb.board.ui.helper.MemberRoleResolver
import cn.valmeno.xrb.board.ui.widget.AtTextWatcherModel
import cn.valmeno.xrb.board.ui.widget.MentionSpan
import cn.valmeno.xrb.board.ui.widget.addMention
import cn.valmeno.xrb.board.ui.widget.addTimeSpan
import cn.valmeno.xrb.file.service.FileDownloadService
import cn.valmeno.xrb.file.service.task.FileDownload
import cn.valmeno.xrb.file.service.util.FileHelper
import cn.valmeno.xrb.user.sdk.PayService
import cn.valmeno.xrb.user.sdk.UserDTO
import cn.valmeno.xrb.user.sdk.UserService
import cn.zenranix.socket.sdk.CardSendMessageService
import cn.zenranix.socket.sdk.ConnectService
import cn.zenranix.socket.sdk.EventCallback
import cn.zenranix.socket.sdk.OperateUploadService
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.qmuiteam.qmui.span.QMUITouchableSpan
import im.valmeno.album.bean.AlbumFile
import im.valmeno.xrb.JsonHelper
import im.valmeno.xrb.PayFeatures
import im.valmeno.xrb.http.BaseRes
import im.valmeno.xrb.http.kanban.BatchKanbanCardInfoQ
import im.valmeno.xrb.http.kanban.BatchMixParam
import im.valmeno.xrb.http.kanban.CardCommentCreateQ
import im.valmeno.xrb.http.kanban.CardCommentRemoveQ
import im.valmeno.xrb.http.kanban.CardInterconnectionQ
import im.valmeno.xrb.http.kanban.model.Attachment
import im.valmeno.xrb.http.kanban.model.Card
import im.valmeno.xrb.http.kanban.model.CommentAt
import im.valmeno.xrb.http.kanban.model.CommentAtInfo
import im.valmeno.xrb.http.kanban.model.CommentContent
import im.valmeno.xrb.msg.CardActivityService
import im.valmeno.xrb.msg.action.SubscribeAction
import im.valmeno.xrb.msg.kanbanService
import im.valmeno.xrb.msg.mo.kanban.CheckGmtDeadline
import im.valmeno.xrb.msg.mo.kanban.CheckMember
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 卡片详情的 ViewModel: the card screen's state (the card, the account's role on its board, the
 * theme colour) and its work over the board database, the card send-message service and the
 * server. CardDetailActivity, its header, the to-do adapter and the comment and activity tabs share
 * one instance per activity (ViewModeFactory).
 */
class CardDetailFacadeV2(val serviceToken: String) : BaseFacade() {

    /**
     * Empty until setCardId; every load, send and built row is keyed by it.
     */
    private var currentCardId = ""
    private var comeFromBoardDetail = false
    /**
     * The default colour until setThemeColor or the first setCardDetail replaces it.
     */
    private var color = 16766542
    /**
     * Set only by fetchRemoteDetail; until then canComment is false and isActivityEnabled falls
     * back to false.
     */
    private var ownKanban = false
    /**
     * Both start at their defaults, and the facade only stores and returns them.
     */
    private var focusedPosition = -1
    private var skipSave = false

    /** The card on screen, once a detail was rendered. */
    var complexCardVO: ComplexCardVO? = null

    /**
     * Empty while no detail is set; subscribeCardUpdates and unsubscribeCardUpdates then return at
     * once, and sends carry an empty board id.
     */
    val kanbanId: String
        get() = complexCardVO?.boardId ?: ""

    /**
     * Posted from fetchRemoteDetail as whether the server counted any comments on the card.
     */
    private val emptyState = MutableLiveData<Boolean>()
    /**
     * Posted from fetchRemoteDetail with the account's membership of the card's board.
     */
    private val activityEnabled = MutableLiveData<Boolean>()

    /**
     * Each service is looked up from ServiceRouter with this screen's token on first use.
     */
    private val dbOperationService: BoardDbOperationService by lazy {
        ServiceRouter.getService(serviceToken, BoardDbOperationService::class.java)
    }
    val sendService: CardSendMessageService by lazy {
        ServiceRouter.getService(serviceToken, CardSendMessageService::class.java)
    }
    val uploadService: OperateUploadService by lazy {
        ServiceRouter.getService(serviceToken, OperateUploadService::class.java)
    }
    val cardApi: KanbanApi by lazy {
        ServiceRouter.getService(serviceToken, HttpService::class.java).create(KanbanApi::class.java)
    }
    val fileDownloadService: FileDownloadService by lazy {
        ServiceRouter.getService(serviceToken, FileDownloadService::class.java)
    }
    private val pay: PayService by lazy {
        ServiceRouter.getService(serviceToken, PayService::class.java)
    }
    private val activityParser by lazy { ActivityParser(serviceToken) }

    /** The to-do upload work (lists and their completion) is CardDetailFacade's. */
    private val todoUpload = CardDetailFacade()

    /**
     * Before each use, the shared CardDetailFacade gets kanbanId as boardName, the card id as
     * aisleName, and the card re-read from the database (null when that read throws).
     */
    private fun todoUpload(): CardDetailFacade = todoUpload.apply {
        boardName = kanbanId
        aisleName = currentCardId
        cardDTO = runCatching { dbOperationService.getComplexCard(currentCardId) }.getOrNull()
    }

    // ---- the card, its board and the account's role ----------------------------------------

    fun setCardId(cardId: String?) {
        // A null id becomes an empty one.
        currentCardId = cardId ?: ""
    }

    fun cardId(): String = currentCardId

    fun getCardId(): String = currentCardId

    fun getBoardId(): String = kanbanId

    fun setComeFromBoardDetail(comeFromBoardDetail: Boolean) {
        this.comeFromBoardDetail = comeFromBoardDetail
    }

    fun isComeFromBoardDetail(): Boolean = comeFromBoardDetail

    fun setThemeColor(color: Int) {
        this.color = color
    }

    fun themeColor(): Int = color

    fun getThemeColor(): Int = color

    fun getBoardThemeColor(): Int = color

    fun setCardDetail(vo: ComplexCardVO) {
        // This is read before complexCardVO is replaced. Only a detail that arrives while no board
        // was known subscribes, so later details for the same card don't subscribe again.
        val boardKnown = kanbanId.isNotEmpty()
        complexCardVO = vo
        // The detail's colour wins over one set earlier by setThemeColor.
        color = vo.themeColor
        // the screen asks for the card's rooms before its board is known: they are joined with the first detail
        if (!boardKnown) subscribeCardUpdates()
    }

    fun cardDetail(): ComplexCardVO? = complexCardVO

    fun getComplexCard(): ComplexCardVO? = complexCardVO

    fun getCard(): ComplexCardVO? = complexCardVO

    fun currentCard(): ComplexCardVO? = complexCardVO

    /**
     * The service token is returned as the account id, and role and isMemberOf compare it with the
     * board's id lists.
     */
    fun currentUserId(): String = serviceToken

    fun getCurrentAccountId(): String = serviceToken

    fun board(boardId: String): BoardDTO? = dbOperationService.getBoardById(boardId)

    /** The account's role on the card's board: admin, member or observer (also for a board only shared). */
    fun role(): String = MemberRoleResolver.resolveMemberRole(board(kanbanId), serviceToken)

    fun getRole(): String = role()

    fun canEdit(): Boolean = role() != "observer"

    /**
     * False until fetchRemoteDetail has found the account on the board, even for an editor.
     */
    fun canComment(): Boolean = ownKanban && canEdit()

    fun payFeatureChecker(): PayService = pay

    /**
     * Each call gets a new LiveData, filled by checkFeatureAvailable in a coroutine.
     */
    fun featureAvailable(feature: PayFeatures): LiveData<Boolean> {
        val data = MutableLiveData<Boolean>()
        launchUI { checkFeatureAvailable(data, feature) }
        return data
    }

    suspend fun runOnUi(block: suspend CoroutineScope.() -> Unit) = withContext(Dispatchers.Main, block)

    fun getPayService(): PayService = pay

    fun launchOnMain(block: suspend CoroutineScope.() -> Unit) = launchUI(block)

    /**
     * Passes a 500 ms interval to onClickDebounced.
     */
    fun bindClick(view: View, consumer: Consumer<Any>) = onClickDebounced(view, 500, consumer)

    /** Board and list names and the board's colour, as the local board holds them. */
    fun getBoardInfo(kanbanId: String, aisleId: String): Triple<String, String, Int> {
        // A missing board or list gives an empty name; a missing board also falls back to the
        // current colour.
        val board = dbOperationService.getBoardById(kanbanId)
        val aisle = dbOperationService.getAisle(aisleId)
        return Triple(board?.name ?: "", aisle?.name ?: "", board?.themeColor ?: color)
    }

    /** Where the card stands when it is out of sight on its board: archived itself, or its list or board. */
    fun belongToText(context: Context): CharSequence? {
        val card = complexCardVO ?: return null
        // The first matching reason wins: a card that is archived itself shows that text, even
        // when its list or board is archived too.
        return when {
            card.isArchived -> "此卡片已归档"
            card.aisleArchived -> "所在列表已归档"
            card.boardArchived -> "所在看板已归档"
            else -> null
        }
    }

    fun shareLink(): String = "${AppConfig.webHost}/share?cardId=$currentCardId"

    // ---- loading the card -----------------------------------------------------------------------

    /** The card as this device holds it; a card not held locally gives an empty detail. */
    fun loadLocalDetail(): Observable<CardComplexDetailVO> {
        // A card the database doesn't hold, or whose read throws, gives an empty detail from
        // EmptyDetailEmitter instead of an error.
        val dto = runCatching { dbOperationService.getComplexCard(currentCardId) }.getOrNull()
            ?: return Observable.create(EmptyDetailEmitter)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        // zip waits for three parts: the to-dos, the attachments found in the database (missing
        // ones are dropped) and the relations built from local rows. DetailCombiner then joins
        // them, and membership is filled in afterwards with copy.
        return Observable.zip(
            Observable.fromCallable { localTodos(dto) },
            Observable.fromCallable { dto.attachments.orEmpty().mapNotNull { dbOperationService.getAttachment(currentCardId, it)?.toAttachmentVO() } },
            Observable.fromCallable { relationTree(dbOperationService.listCardRelations(currentCardId).map { relationNode(it.relationId, it.relationType, local = true) }) },
            DetailCombiner(dto)
        ).map { it.copy(isOwnKanban = isMemberOf(dto.boardId)) }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /** The card as the server has it (GET card/v2), its relations filled in by batch/mix/info. */
    fun fetchRemoteDetail(): Observable<CardComplexDetailVO> {
        return Observable.fromCallable {
            // A missing body throws on !!, and the subscriber receives it as an error.
            val card = cardApi.getCard(currentCardId).execute().body()!!.checkError()
            // The server card carries only ids, so the board and list names and the colour come
            // from the local database.
            val (boardName, aisleName, themeColor) = getBoardInfo(card.kanbanId, card.aisleId)
            val dto = card.toComplexCardDTO(serviceToken).apply {
                this.boardName = boardName
                this.aisleName = aisleName
                this.themeColor = themeColor
            }
            // The load has side effects: ownKanban changes, and the two LiveData are posted with
            // postValue because this runs on an io thread.
            ownKanban = isMemberOf(card.kanbanId)
            activityEnabled.postValue(ownKanban)
            emptyState.postValue(card.commentCount > 0)
            // All relations are fetched in one batch request, then grouped by relationTree.
            val relations = relationTree(mixNodes(card.relations.map { BatchMixParam(it.relationId, it.relationType) }))
            // This is the same combiner as the local path, called directly with the to-do rows,
            // the attachments and the relations.
            DetailCombiner(dto).apply(withRows(card.toCardToDoVOList()), card.attachments.map { it.toAttachmentVO(card.id) }, relations)
                .copy(isOwnKanban = ownKanban)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    private fun isMemberOf(boardId: String?): Boolean {
        // A null id, or a board the database doesn't hold, counts as not a member; an observer
        // counts as a member.
        val board = boardId?.let { dbOperationService.getBoardById(it) } ?: return false
        return board.adminIds.orEmpty().contains(serviceToken) || board.memberAIds.orEmpty().contains(serviceToken)
                || board.observerAIds.orEmpty().contains(serviceToken)
    }

    private fun localTodos(dto: ComplexCardDTO): List<CardTodoVO> {
        val todos = mutableListOf<CardTodoVO>()
        dto.todoIds.orEmpty().mapNotNull { dbOperationService.findCardToDo(currentCardId, it) }.sortedBy { it.position }.forEach { todo ->
            todos.add(todo.toCardTodoVO(1))
            dbOperationService.listCardToDos(currentCardId, todo.todoId).sortedBy { it.position }.forEach { todos.add(it.toCardTodoVO(2)) }
        }
        return withRows(todos)
    }

    /** The lists and items as shown: an editor also gets each list's "add item" row and the "add list" row. */
    private fun withRows(todos: List<CardTodoVO>): List<CardTodoVO> {
        // Observers get the lists and items alone.
        if (!canEdit()) return todos
        val rows = mutableListOf<CardTodoVO>()
        // An add-item row closes each list wherever the next row is another list or the end.
        // Example: list A with items at 5 and 9, then list B with none, gives A, 5, 9, add-A at 9
        // + 1048576, B, add-B at 1048576, then the add-list footer.
        todos.forEachIndexed { index, todo ->
            rows.add(todo)
            val next = todos.getOrNull(index + 1)
            if (next == null || next.itemType == 1) {
                // An item belongs to its parentId, and a list row with no items names itself.
                val listId = todo.parentId ?: todo.todoId
                val last = if (todo.itemType == 1) 0L else todo.position
                rows.add(todoDeadlineItem(listId, last + POSITION_STEP))
            }
        }
        rows.add(todoInputFooter())
        return rows
    }

    fun subscribeCardUpdates() {
        // Nothing is joined without a board. Two subscriptions follow, one to the board's service
        // and one to the card's activity service, each with its own listener.
        if (kanbanId.isEmpty()) return
        val connect = ServiceRouter.getService(serviceToken, ConnectService::class.java)
        connect.dispatch("subscribe", arrayOf(serviceAction(kanbanService(kanbanId))), CardSocketLogListenerOne)
        connect.dispatch("subscribe", arrayOf(serviceAction(CardActivityService(kanbanId, currentCardId))), CardSocketLogListenerTwo)
    }

    fun unsubscribeCardUpdates() {
        // The channel names come from the current kanbanId and card id, so this must run before
        // either changes to leave the same channels that subscribeCardUpdates joined.
        if (kanbanId.isEmpty()) return
        val connect = ServiceRouter.getService(serviceToken, ConnectService::class.java)
        connect.dispatch("unsubscribe", arrayOf(serviceAction(kanbanService(kanbanId))), CardSocketLogListenerThree)
        connect.dispatch("unsubscribe", arrayOf(serviceAction(CardActivityService(kanbanId, currentCardId))), CardSocketLogListenerFour)
    }

    /**
     * The action sent is the JSON of a SubscribeAction naming the service.
     */
    private fun serviceAction(service: String): Any =
        JsonHelper.encode(SubscribeAction.serializer(), SubscribeAction(service))

    fun release() {
        // Clears only BaseFacade's disposables; the socket subscriptions stay until
        // unsubscribeCardUpdates runs.
        clearDisposables()
    }

    // ---- the card's own fields -----------------------------------------------------------------

    fun changeCompleted(boardId: String, completed: Boolean) {
        // Nothing is sent before a card detail exists, because the message needs the card's name.
        val name = complexCardVO?.name ?: return
        launchUI { runInBackground { sendService.sendCardStatusUpdate(boardId, currentCardId, completed, name) } }
    }

    fun editCardName(activity: Activity) {
        val card = complexCardVO ?: return
        ARouter.getInstance().build("/board/detail/board/editor/desc/index")
            .withParcelable("editorParams", cn.valmeno.xrb.board.sdk.model.other.EditorParameters()
                .setBoardId(card.boardId).setCardId(currentCardId).setBoardThemeColor(color)
                .setOldText(card.name).setEditorType(-3))
            .navigation(activity)
    }

    fun toggleWatched() {
        // The flag sent is the negation of isWatched on the card as last rendered; the stored card
        // is not changed here.
        val card = complexCardVO ?: return
        launchUI { runInBackground { sendService.sendCardArchive(card.boardId, currentCardId, !card.isWatched) } }
    }

    fun archiveCard() {
        val card = complexCardVO ?: return
        launchUI { runInBackground { sendService.sendCardToggle(card.boardId, currentCardId, true, card.name) } }
    }

    fun deleteCard() {
        val card = complexCardVO ?: return
        launchUI { runInBackground { sendService.sendCardDelete(card.boardId, currentCardId, card.name) } }
    }

    fun copyCard(activity: Activity) {
        CopyCardActivity.start(activity, currentCardId)
    }

    fun openBoard(activity: Activity) {
        activity.jump2BoardDetail(kanbanId)
    }

    fun openLink(activity: Activity, url: String) {
        activity.jump2X5Web(url)
    }

    /**
     * The database's labels come back in the order of labelIds, and ids it doesn't hold are
     * dropped.
     */
    fun getLabels(boardId: String, labelIds: List<String>): Observable<List<BoardLabelDTO>> =
        Observable.fromCallable {
            val labels = dbOperationService.listBoardLabels(boardId, labelIds)
            labelIds.mapNotNull { id -> labels.firstOrNull { it.labelId == id } }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    fun getMembers(accountIds: List<String>): Observable<List<UserDTO>> =
        Observable.fromCallable { users(accountIds) }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /** The users of the ids, in their order; those this device doesn't hold are asked of the server. */
    private fun users(accountIds: List<String>): List<UserDTO> {
        // Local users come first, and only the ids still missing go to UserService in one
        // obtainUsersSync call. Example: ids a, b, c, with a stored and c fetched, give [a, c].
        // Every caller here runs this inside an io callable, an io map or runInBackground, except
        // toActivityVO, which runs on its caller's thread.
        val local = dbOperationService.listUsers(accountIds.toMutableList())
        val missing = accountIds.filter { id -> local.none { it.accountId == id } }
        val fetched = if (missing.isEmpty()) emptyList()
        else ServiceRouter.getService(serviceToken, UserService::class.java).obtainUsersSync(missing).orEmpty()
        return accountIds.mapNotNull { id -> (local + fetched).firstOrNull { it.accountId == id } }
    }

    /** The description with its links made tappable. */
    fun formatDescription(context: Context, linkColor: Int, pressedColor: Int, text: String, limit: Int): LiveData<CharSequence> {
        val result = MutableLiveData<CharSequence>()
        launchUI { LinkParserJob(result, this@CardDetailFacadeV2, text, context, linkColor, pressedColor, limit).run() }
        return result
    }

    /**
     * A limit of 0 keeps every link at full length.
     */
    fun renderTodoName(context: Context, linkColor: Int, pressedColor: Int, text: String): LiveData<CharSequence> =
        formatDescription(context, linkColor, pressedColor, text, 0)

    /**
     * The text's pieces in order, the links among them (splitLinks) tappable in linkColor: a link the
     * link parser names (a board, a card, a titled page) shows that name; another link longer than
     * limit (when positive) shows its first limit characters.
     */
    fun buildLinkText(context: Context, linkColor: Int, pressedColor: Int, pieces: List<String>, links: List<String>, limit: Int): CharSequence {
        val text = SpannableStringBuilder()
        // The links are parsed once, together, before the pieces are walked.
        val parsed = ServiceRouter.getService(serviceToken, LinkParserService::class.java).parseLinksSync(links)
        pieces.forEach { piece ->
            if (!links.contains(piece)) {
                text.append(piece)
                return@forEach
            }
            // Parser results are keyed by the md5 of the link text; a result without a
            // parserResult falls through to the plain link.
            val link = parsed.firstOrNull { it.id == piece.md5() && it.parserResult != null }
            if (link != null) {
                CommentSpanHelper.appendSpanWithIcon(text, LinkParserParams(link, linkColor))
                return@forEach
            }
            val start = text.length
            // A link is shortened only when 1 <= limit < its length: a limit of 10 on a
            // 25-character link keeps 10 characters plus an ellipsis.
            text.append(if (limit in 1 until piece.length) piece.take(limit) + "…" else piece)
            // Tapping opens the full link, not the shortened text, and only when the context is an
            // Activity.
            text.setSpan(object : QMUITouchableSpan(linkColor, linkColor, 0, pressedColor) {
                override fun onSpanClick(widget: View) {
                    (context as? Activity)?.let { openLink(it, piece) }
                }
            }, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return text
    }

    // ---- to-do lists and their items -------------------------------------------------------------

    fun addTodo(name: String) {
        todoUpload().uploadTodoOperations(listOf(ToDoEntity(3, CardToDoDTO().also { it.name = name })))
    }

    fun completeTodo(parentId: String, todoId: String, name: String, complete: Boolean) {
        updateTodoFlag(parentId, todoId, name, complete)
    }

    fun updateTodoFlag(parentId: String, todoId: String, name: String, complete: Boolean) {
        todoUpload().sendTodoComplete(parentId, todoId, name, complete)
    }

    fun updateTodoName(todoId: String, name: String) {
        // EditorTodoNameJob does the work in a coroutine; renameTodo instead sends directly.
        launchUI { EditorTodoNameJob(this@CardDetailFacadeV2, name, todoId).run() }
    }

    fun renameTodo(todoId: String, name: String) {
        // Sent on the calling thread, unlike deleteTodo's background send.
        sendService.sendCardEdit(kanbanId, currentCardId, todoId, name)
    }

    fun deleteTodo(todoId: String, name: String) {
        launchUI { runInBackground { sendService.sendCardDeleteFrom(kanbanId, currentCardId, todoId, name) } }
    }

    fun updateTodoItem(parentId: String, todoId: String, name: String, members: List<CheckMember>, deadlines: List<CheckGmtDeadline>) {
        launchUI { EditorCheckNameJob(this@CardDetailFacadeV2, name, currentCardId, todoId, members, deadlines).run() }
    }

    @Suppress("UNCHECKED_CAST")
    fun renameCheckItem(cardId: String, checkId: String, name: String, members: List<*>, deadlines: List<*>) {
        // The item's list id is read from the database; an item it doesn't hold sends nothing.
        val parentId = dbOperationService.findCardToDo(cardId, checkId)?.parentId ?: return
        sendService.sendUpdateCheckItem(kanbanId, cardId, parentId, checkId, name, members as List<CheckMember>, deadlines as List<CheckGmtDeadline>)
    }

    fun deleteCheckItem(cardId: String, checkId: String, name: String) {
        // Uses the same parent lookup as renameCheckItem; with no stored item, no message is sent.
        val parentId = dbOperationService.findCardToDo(cardId, checkId)?.parentId ?: return
        sendService.sendCardToggleAt(kanbanId, cardId, parentId, name, checkId)
    }

    fun createTodoItem(
        parentId: String,
        name: String,
        isComplete: Boolean,
        position: Long,
        sortIndex: Int,
        onCreated: (CardTodoVO) -> Unit,
        members: List<CheckMember>,
        deadlines: List<CheckGmtDeadline>,
    ) {
        // onCreated is passed on to createCheck together with the current kanbanId and sortIndex.
        launchUI { createCheck(parentId, name, position, isComplete, members, deadlines, onCreated, kanbanId, sortIndex) }
    }

    /**
     * An item dragged to index: it goes into the list of the nearest list row above, between its
     * new neighbours there (newPosition); 2307 tells the board.
     */
    fun moveTodo(data: List<CardTodoVO>, index: Int) {
        val item = data.getOrNull(index) ?: return
        // The target list is the nearest list row above the drop index. If there is none above, or
        // the dragged row has no parentId, nothing happens.
        val toTodoId = (index - 1 downTo 0).map { data[it] }.firstOrNull { it.itemType == 1 }?.todoId ?: return
        val fromTodoId = item.parentId ?: return
        // The row changes in place before sending, so the data on screen already holds the new
        // position and parent. Example: dropped between items at 100 and 300 of list B, it gets
        // 200 and parent B.
        item.position = newPosition(data, index, toTodoId)
        item.parentId = toTodoId
        launchUI {
            // Both the old and the new list ids go with the message, so a move within one list
            // sends the same id twice.
            runInBackground { sendService.sendCardTimedText(kanbanId, currentCardId, fromTodoId, toTodoId, item.todoId, item.position) }
        }
    }

    /** Private helpers of the list rows ------------------------------------------------------ */

    /** A new, still unsaved item of list parentId, to type its name in. */
    fun createEditTodoItem(parentId: String, position: Long): CardTodoVO = row(parentId, position, 4)

    fun todoAssignItem(todoId: String, position: Long): CardTodoVO = row(todoId, position, 4)

    /** The "add item" row of a list. */
    fun todoDeadlineItem(todoId: String, position: Long): CardTodoVO = row(todoId, position, 3)

    /** The "add list" row under the lists. */
    fun todoInputFooter(): CardTodoVO = CardTodoVO(currentCardId).apply {
        todoId = ""
        name = ""
        setType(5)
    }

    private fun row(parentId: String, position: Long, type: Int) = CardTodoVO(currentCardId).apply {
        this.todoId = if (type == 3) parentId else ""
        this.parentId = parentId
        this.name = ""
        this.position = position
        setType(type)
    }

    fun setFocusedPosition(position: Int) {
        focusedPosition = position
    }

    fun getPosition(): Int = focusedPosition

    fun setSkipSave(skip: Boolean) {
        skipSave = skip
    }

    fun shouldSkipSave(): Boolean = skipSave

    /** An item's members shown as mentions over their "@name", its deadline over its date. */
    fun decorateCheckItem(
        at: AtTextWatcherModel,
        todoId: String,
        text: SpannableString,
        members: List<CheckMember>,
        deadlines: List<CheckGmtDeadline>,
        isComplete: Boolean,
        onResult: (CharSequence) -> Unit,
    ) {
        // With nothing to decorate, onResult is never called, and the caller keeps its plain text.
        if (members.isEmpty() && deadlines.isEmpty()) return
        launchUI {
            val users = runInBackground { users(members.map { it.accountId }) }
            var decorated: SpannableString = text
            // Each member marks the first "@name" in the text unless a MentionSpan already starts
            // there. The span covers the @ and the name; for example, "@Ann" at index 4 covers 4
            // to 8.
            users.forEach { user ->
                val start = decorated.indexOf("@" + user.name)
                if (start >= 0 && decorated.getSpans(start, start + 1, MentionSpan::class.java).isEmpty()) {
                    decorated = addMention(decorated, color, user.accountId, start, start + user.name.length + 1)
                }
            }
            // Only the first deadline is marked. It is formatted with DEADLINE_PATTERN and that
            // string is searched for in the text, so text written in another format stays
            // unmarked.
            deadlines.firstOrNull()?.let { deadline ->
                val date = DateUtils.formatDate(deadline.gmtDeadline, DEADLINE_PATTERN)
                val start = decorated.indexOf(date)
                if (start >= 0) {
                    decorated = addTimeSpan(decorated, color, deadline.gmtDeadline, 0, start, start + date.length, todoId, kanbanId, serviceToken)
                }
            }
            onResult(decorated)
        }
    }

    // ---- attachments -------------------------------------------------------------------------------

    fun maxAttachmentCount(): Int =
        if (pay.isFeatureAvailable(PayFeatures.CARD_ATTACHMENT_COUNT)) 100 else ThemeColors.CacheConfig.maxCount

    fun maxAttachmentSize(): Int =
        if (pay.isFeatureAvailable(PayFeatures.CARD_ATTACHMENT_SIZE)) ThemeColors.CacheConfig.maxSize else ThemeColors.CacheConfig.maxBytes

    /**
     * Example: a limit of 20 and 3 attachments leave 17; a card holding more than the limit gives
     * a negative number.
     */
    fun attachmentQuota(): Int = maxAttachmentCount() - (complexCardVO?.attachments?.size ?: 0)

    /** Picked images start uploading (FileService); their rows show the progress. */
    fun uploadImages(files: List<AlbumFile>): Observable<List<AttachmentVO>> =
        Observable.fromCallable { files.map { upload(it.toAttachmentVO(currentCardId, uploadService.getUploadStatus()!!)) } }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /**
     * Like uploadImages, this needs a non-null upload status from OperateUploadService (!!);
     * otherwise the callable throws and the Observable errors.
     */
    fun uploadFile(path: String): Observable<AttachmentVO> =
        Observable.fromCallable {
            val file = File(path)
            // The new row is marked uploading and carries the file's name, extension and size and
            // the current time; width and height start at 0 and the url is empty.
            upload(AttachmentVO(uploadService.getUploadStatus()!!, currentCardId, file.name, System.currentTimeMillis(),
                file.extension, "", 0, 0, file.length(), path = path, status = AttachmentVO.STATUS_UPLOADING))
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    private fun upload(vo: AttachmentVO): AttachmentVO {
        // The DTO is tagged with kanbanId as its board before FileService receives it, and the VO
        // itself comes back unchanged.
        ServiceRouter.getService(serviceToken, FileService::class.java)
            .downloadAttachment(vo.toAttachmentDTO().apply { boardId = kanbanId })
        return vo
    }

    /** An uploaded file becomes the card's attachment (2214). */
    fun saveAttachment(vo: AttachmentVO) {
        // Nothing is recorded or sent before a card detail exists.
        val name = complexCardVO?.name ?: return
        // the row is on screen already: its 2214 coming back adds no second one
        complexCardVO?.attachments?.add(vo.attachmentId)
        launchUI {
            runInBackground {
                sendService.sendCardAttachment(kanbanId, currentCardId, name,
                    Attachment(vo.attachmentId, vo.name, vo.type, vo.url, vo.width, vo.height, gmtCreate = vo.uploadTime, length = vo.length))
            }
        }
    }

    fun openAttachment(activity: Activity, attachment: AttachmentDTO) {
        // The attachment's boardId is overwritten on the caller's own object before it is passed
        // along.
        ARouter.getInstance().build("/card/detail/file/preview/index")
            .withParcelable("Parcelable", attachment.apply { boardId = kanbanId })
            .withString("cardId", currentCardId)
            .withString("cardName", complexCardVO?.name ?: "")
            .withString(ThemeColors.ExtraKeys.boardId, kanbanId)
            .withInt(ThemeColors.ExtraKeys.boardThemeColor, color)
            .navigation(activity)
    }

    // ---- the attachment menu (AttachmentItemClickListener) ------------------------------------------

    fun isDownloaded(url: String): Boolean = fileDownloadService.getDownloadedFile(url) != null

    fun openFile(activity: Activity, url: String) {
        // With no downloaded copy, nothing opens.
        fileDownloadService.getDownloadedFile(url)?.let { FileHelper.openFile(File(it.filePath), activity) }
    }

    /** Sets the card's cover (2218), or clears it with an empty id; the result posts once sent. */
    fun updateCover(boardId: String, attachmentId: String): LiveData<Any> {
        val update = MutableLiveData<Any>()
        // The suspend overload of updateCover does the work and fills update.
        launchUI { updateCover(update, boardId, attachmentId) }
        return update
    }

    /** The new name keeps the old one's extension (2219). */
    fun renameAttachment(attachmentId: String, oldName: String, name: String) {
        // The extension is everything from the last dot: old "plan.v2.pdf" and new "final" send
        // "final.pdf", and an old name without a dot adds nothing.
        val suffix = oldName.lastIndexOf(".").let { if (it >= 0) oldName.substring(it) else "" }
        launchUI { runInBackground { sendService.sendCardCopyFrom(kanbanId, currentCardId, attachmentId, name + suffix, oldName) } }
    }

    fun deleteAttachmentPermanently(attachmentId: String, name: String) {
        val cardName = complexCardVO?.name ?: return
        launchUI { runInBackground { sendService.sendCardReassign(kanbanId, currentCardId, cardName, attachmentId, name) } }
    }

    /** A failed upload starts again (FileService starts a task for an attachment that has none). */
    fun retryUpload(vo: AttachmentVO) {
        ServiceRouter.getService(serviceToken, FileService::class.java).deleteAttachment(vo.toAttachmentDTO().apply { boardId = kanbanId })
    }

    /** An upload in progress is cancelled. */
    fun deleteAttachment(vo: AttachmentVO) {
        ServiceRouter.getService(serviceToken, FileService::class.java).isAttachmentCached(vo.toAttachmentDTO().apply { boardId = kanbanId })
    }

    fun download(url: String, savePath: String): DataListing<FileDownload> {
        // DownloadToPathJob fills the returned listing's data and state.
        val listing = MutableDataListing<FileDownload>()
        launchUI { DownloadToPathJob(listing, this@CardDetailFacadeV2, url, savePath).run() }
        return listing
    }

    suspend fun saveImageToAlbum(context: Context, url: String, name: String, listing: MutableDataListing<String>) {
        // Runs off the main thread, and url is read as a local file path.
        runInBackground {
            runCatching {
                // Any failure becomes an error state instead of an exception: a missing source
                // file, a missing external Pictures directory (the !! throws inside runCatching)
                // or a failed copy.
                val source = File(url).takeIf { it.exists() }
                    ?: throw IllegalStateException("no local copy: $url")
                val dir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES)!!
                // The copy lands in the app's own external Pictures directory under name,
                // replacing any file with that name, and its path is posted.
                source.copyTo(File(dir, name), overwrite = true).path
            }.onSuccess { listing.data.postValue(it) }
                .onFailure { listing.state.postValue(State.error(it)) }
        }
    }

    // ---- relations ----------------------------------------------------------------------------------

    fun isRelationLimitReached(cardId: String): Boolean = dbOperationService.countCards(cardId) >= 30

    /** The related card or board, read from the server. */
    fun relationNode(relationId: String, relationType: String): BaseNode = relationNode(relationId, relationType, local = false)

    private fun relationNode(relationId: String, relationType: String, local: Boolean): BaseNode {
        // The remote path asks the batch endpoint for this one relation and takes its single node.
        if (!local) return mixNodes(listOf(BatchMixParam(relationId, relationType))).first()
        return if (relationType == BatchMixParam.ID_TYPE_KANBAN) {
            val board = dbOperationService.getBoardById(relationId)
            // A board or card the database lacks gets code -1 and null data; one it holds gets 0.
            ItemRelationBoardNode(relationId, relationType, if (board == null) -1 else 0, board)
        } else {
            val card = runCatching { dbOperationService.getComplexCard(relationId) }.getOrNull()
            ItemRelationCardNode(relationId, relationType, if (card == null) -1 else 0, card)
        }
    }

    /**
     * For a related card: the account's role on its board, whether it may relate back to this card
     * (it does not yet) and the position that relation would take; null when the card is not on
     * this device.
     */
    fun getInterconnectInfo(cardId: String): Triple<String, Boolean, Long>? {
        // A read that throws counts as a card not on this device.
        val card = runCatching { dbOperationService.getComplexCard(cardId) }.getOrNull() ?: return null
        val relations = dbOperationService.listCardRelations(cardId)
        // The back relation would go one step (0x100000, the same 1048576 as POSITION_STEP) after
        // the card's highest relation position: 2097152 gives 3145728, and no relations give
        // 1048576.
        return Triple(MemberRoleResolver.resolveMemberRole(board(card.boardId ?: ""), serviceToken),
            relations.none { it.relationId == currentCardId }, (relations.maxOfOrNull { it.position } ?: 0L) + 0x100000)
    }

    /** The related card relates back to this one (POST card/interconnection). */
    fun interconnectCard(boardId: String, cardId: String, position: Long): DataListing<CardInterconnectionQ> {
        val listing = MutableDataListing<CardInterconnectionQ>()
        // cardInterconnection runs in a coroutine and fills listing.
        launchUI { cardInterconnection(listing, boardId, cardId, position) }
        return listing
    }

    fun deleteRelation(relationId: String, relationType: String, title: String?) {
        launchUI { runInBackground { sendService.sendCardDeleteAt(kanbanId, currentCardId, relationId, relationType, title) } }
    }

    private fun mixNodes(params: List<BatchMixParam>): List<BaseNode> {
        // With no relations, no request is made.
        if (params.isEmpty()) return emptyList()
        val infos = cardApi.getBatchCardInfo(BatchKanbanCardInfoQ(params)).execute().body()!!.checkError().resultList.orEmpty()
        // The nodes follow the order of params; an id the server returned no info for gets code -1
        // and no data.
        return params.map { param ->
            val info = infos.firstOrNull { it.id == param.id }
            if (param.type == BatchMixParam.ID_TYPE_KANBAN) {
                ItemRelationBoardNode(param.id, param.type, info?.code ?: -1, info?.kanban?.toBoardDTO())
            } else {
                ItemRelationCardNode(param.id, param.type, info?.code ?: -1, info?.card?.let { card(it) })
            }
        }
    }

    private fun card(card: Card): ComplexCardDTO {
        // The names and colour come from the local database, as in fetchRemoteDetail.
        val (boardName, aisleName, themeColor) = getBoardInfo(card.kanbanId, card.aisleId)
        return card.toComplexCardDTO(serviceToken).apply {
            this.boardName = boardName
            this.aisleName = aisleName
            this.themeColor = themeColor
        }
    }

    /** Relations as the relation list shows them: six at first, the rest behind its footer. */
    private fun relationTree(nodes: List<BaseNode>): List<BaseNode> {
        if (nodes.isEmpty()) return emptyList()
        // Eight relations give one root with six children and a footer holding two; four give an
        // empty footer.
        val footer = RootFooterNode(childNode = nodes.drop(6).toMutableList())
        return listOf(RootNode("", nodes.take(6).toMutableList(), footer))
    }

    // ---- comments (the comment tab) ------------------------------------------------------------

    fun getEmptyState(): LiveData<Boolean> = emptyState

    fun getComments(lastSort: Long): Observable<List<CardCommentVO>> =
        cardApi.listCardComments(currentCardId, lastSort).map { res ->
            val comments = res.checkError().resultList
            // Authors are looked up once per distinct id, and a comment whose author can't be
            // found is dropped.
            val users = users(comments.map { it.accountId }.distinct())
            comments.mapNotNull { comment ->
                users.firstOrNull { it.accountId == comment.accountId }?.let { comment.toCardCommentVO(it.toCommentUserVO()) }
            }.sortedWith(CardCommentSortComparator)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    fun createComment(content: CharSequence, parentId: String?): Observable<CardCommentVO> =
        cardApi.createCardComment(CardCommentCreateQ(kanbanId, currentCardId, commentContent(content), parentId)).map { res ->
            val comment = res.checkError()
            // first() throws when users finds no author, and the subscriber receives that as an
            // error.
            comment.toCardCommentVO(users(listOf(comment.accountId)).first().toCommentUserVO())
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    fun deleteComment(commentId: String): Observable<BaseRes<Any?>> =
        cardApi.removeCardComment(CardCommentRemoveQ(commentId, currentCardId))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    fun saveDraft(content: CharSequence, targetId: String?) {
        // The draft is stored with its mentions encoded by commentContent, keyed by the card and
        // targetId.
        dbOperationService.saveComment(targetId, currentCardId, commentContent(content))
    }

    fun getDraft(targetId: String?): CardCommentDraftVO? = dbOperationService.getCardCommentDraft(currentCardId, targetId)

    /** The text and its mentions: a member, the board's members or the card's members, each as start-length. */
    private fun commentContent(text: CharSequence): CommentContent {
        val spanned = SpannableString(text)
        val at = mutableListOf<CommentAt>()
        val atKanban = mutableListOf<String>()
        val atCard = mutableListOf<String>()
        // Each mention span becomes "start-length": "@Ann hi" with the span over 0 to 4 gives
        // "0-4". Two account ids stand for everyone on the board or everyone on the card and go
        // into their own lists; any other id is a single member.
        spanned.getSpans(0, spanned.length, MentionSpan::class.java).forEach { span ->
            val start = spanned.getSpanStart(span)
            val index = "$start-${spanned.getSpanEnd(span) - start}"
            when (span.getAccountId()) {
                "看板成员" -> atKanban.add(index)
                "全部卡片成员" -> atCard.add(index)
                else -> at.add(CommentAt(span.getAccountId(), index))
            }
        }
        // A text with no mentions at all sends no mention info.
        val atInfo = if (at.isEmpty() && atKanban.isEmpty() && atCard.isEmpty()) null else CommentAtInfo(at, atKanban, atCard)
        return CommentContent(text.toString(), atInfo)
    }

    // ---- the activity log (the activity tab) -------------------------------------------------------

    fun activityEnabledLiveData(): LiveData<Boolean> = activityEnabled

    /**
     * Before fetchRemoteDetail posts, the LiveData holds no value, and ownKanban (false until
     * then) answers.
     */
    fun isActivityEnabled(): Boolean = activityEnabled.value ?: ownKanban

    /** This device keeps no card activities: the log comes from the server. */
    fun loadLocalActivities(): Observable<List<ActivityVO>> = Observable.just(emptyList())

    /** A page of the card's activities before lastId (the newest when null), newest first. */
    fun fetchActivities(lastId: String?): Observable<List<ActivityVO>> =
        cardApi.listCardActivities(kanbanId, currentCardId, 2, lastId ?: "").map { res ->
            res.checkError().resultList.map { render(it.toActivityVO()) }.sortedWith(ActivitySortComparator)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    fun toActivityVO(activity: ActivityDTO): ActivityVO = render(activity.toActivityVO())

    private fun render(vo: ActivityVO): ActivityVO {
        // An author that users can't find is shown as a closed account with the placeholder name,
        // and the parser renders the text with that name.
        val user = users(listOf(vo.accountId)).firstOrNull()
        vo.isLogoutAccount = user == null
        vo.operationName = user?.name ?: "[帐号已注销]"
        vo.operationAvatarUrl = user?.avatar
        vo.renderContent = activityParser.describeActivityDetail(vo.operationName, vo)
        return vo
    }

    /**
     * modelClass is ignored: the factory builds a CardDetailFacadeV2 for any request, so it serves
     * only that class.
     */
    class ViewModeFactory(private val serviceToken: String) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = CardDetailFacadeV2(serviceToken) as T
    }

    companion object {
        /**
         * The gap between neighbouring to-do positions (2^20), which leaves room for repeated
         * halving in newPosition.
         */
        const val POSITION_STEP = 1048576L
        /**
         * Must match how a deadline is written into an item's text, because decorateCheckItem
         * finds the deadline by this format.
         */
        const val DEADLINE_PATTERN = "MM月dd日 HH:mm"

        /**
         * The position of the item at index among its new neighbours in list toTodoId: halfway
         * between the rows around it there, or a step after the row above when nothing follows.
         */
        @JvmStatic
        fun newPosition(data: List<CardTodoVO>, index: Int, toTodoId: String): Long {
            // The row above counts only if it is not a list row and belongs to the target list;
            // otherwise the drop starts from 0.
            val before = data.getOrNull(index - 1)?.takeIf { it.itemType != 1 && it.parentId == toTodoId }?.position ?: 0L
            // The row below counts only if it is an item or the add-item row of the target list.
            val after = data.getOrNull(index + 1)?.takeIf { (it.itemType == 2 || it.itemType == 3) && it.parentId == toTodoId }?.position
            // Examples: between 100 and 300 gives 200. First under the list header, above an item
            // at 300, gives 150. Above an add-item row at 1048585, after an item at 9, gives
            // 524297. With no usable row below, or one not above before, the result is before +
            // 1048576.
            return if (after != null && after > before) (before + after) / 2 else before + POSITION_STEP
        }
    }
}
