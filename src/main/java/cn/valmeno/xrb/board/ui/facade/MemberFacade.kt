/*
 * Loads one board and one of its cards through the database service and publishes the board's
 * users, paired with a Theme built from the board's theme color, through a listing whose state
 * goes LOADING, then LOADED with data or an error. Both list builders run fetchBoard and fetchCard
 * in the background and gather user ids from the admin, member and observer lists.
 * obtainAddCardMembers marks users who are already on the card, while obtainAtCardMembers puts
 * summary entries ahead of the users. fetchCard is the only code here that assigns cardDTO, so
 * addMember and removeMember need a successful fetch first.
 */
package cn.valmeno.xrb.board.ui.facade

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cn.valmeno.xrb.base.service.exception.APIServerException
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.DataListing
import cn.valmeno.xrb.base.service.model.MutableDataListing
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.base.service.thread.ThreadHelper
import cn.valmeno.xrb.base.ui.BaseViewModel
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import cn.valmeno.xrb.board.sdk.model.CardDTO
import cn.valmeno.xrb.board.service.BoardDbOperationService
import cn.valmeno.xrb.board.ui.domain.UserVO
import cn.valmeno.xrb.board.ui.domain.toUserVO
import cn.valmeno.xrb.board.ui.helper.MemberRoleResolver
import cn.valmeno.xrb.user.sdk.UserDTO
import cn.zenranix.socket.sdk.CardSendMessageService

import im.valmeno.xrb.ErrorCode
import im.valmeno.xrb.http.kanban.model.Theme

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers

import kotlin.Pair

class MemberFacade(
    val serviceToken: String,
    val boardId: String,
    val cardId: String
) : BaseViewModel() {

    /**
     * Resolved lazily with serviceToken on first use, so creating the facade performs no service
     * lookup; the list builders, getUserDTO and getBoardUrl all read through it.
     */
    private val dbOperationService: BoardDbOperationService by lazy {
        ServiceRouter.getService(serviceToken, BoardDbOperationService::class.java)
    }

    /**
     * Used only by the add and remove member tasks, which reach it through their facade reference.
     */
    private val mCardMessageService: CardSendMessageService by lazy {
        ServiceRouter.getService(serviceToken, CardSendMessageService::class.java)
    }

    /**
     * Reading it before fetchCard has succeeded throws UninitializedPropertyAccessException, which
     * affects addMember and removeMember.
     */
    lateinit var cardDTO: CardDTO

    var color: Int = 16766542

    // 是否在列表中加入“所有成员”选项
    var showAllMembers: Boolean = true

    /**
     * Besides returning the card, this caches it in cardDTO; a missing card throws
     * APIServerException with CARD_NOT_EXIST, which the callers' runCatching turns into an error
     * state.
     */
    private fun fetchCard(): CardDTO {
        val cardDTO = dbOperationService.getCard(cardId)
        if (cardDTO != null) {
            this.cardDTO = cardDTO
        } else {
            throw APIServerException(ErrorCode.CARD_NOT_EXIST)
        }
        return cardDTO
    }

    /**
     * A missing board throws APIServerException with KANBAN_NOT_EXIST; unlike fetchCard, it caches
     * nothing.
     */
    private fun fetchBoard(): BoardDTO {
        val boardDTO = dbOperationService.getBoardById(boardId)
        return boardDTO ?: throw APIServerException(ErrorCode.KANBAN_NOT_EXIST)
    }

    /**
     * The listing is returned at once and filled in later from the background block. The second
     * item of the pair is null whenever listUsers returns null.
     */
    fun obtainAddCardMembers(): DataListing<Pair<Theme, List<UserDTO>>> {
        val mutableDataListing = MutableDataListing<Pair<Theme, List<UserDTO>>>()
        launch {
            mutableDataListing.state.postValue(State.LOADING)
            runInBackground {
                kotlin.runCatching {
                    // 获取看板当前的数据
                    val boardDTO = fetchBoard()
                    val cardDTO = fetchCard()
                    // 看板关联的用户列表（管理员、成员、观察者）
                    val boardMemberIdList =
                        collectMemberIds(boardDTO)
                    val userDTOList =
                        dbOperationService.listUsers(boardMemberIdList.toMutableList())
                    // Example: card members [a, c] and users a, b, c give a and c checked and b
                    // unchecked; a null or empty member list leaves every isChecked flag as
                    // listUsers returned it.
                    val cardMembers = cardDTO.memberAIds
                    userDTOList?.let {
                        if (!cardMembers.isNullOrEmpty()) {
                            it.forEach { userDTO ->
                                userDTO.isChecked = cardMembers.indexOf(userDTO.accountId) != -1
                            }
                        }
                    }
                    return@runCatching Pair(Theme(boardDTO.themeColor.toLong()), userDTOList)
                }.onSuccess {
                    mutableDataListing.state.postValue(State.LOADED)
                    mutableDataListing.data.postValue(it)
                }.exceptionOrNull()?.let {
                    mutableDataListing.state.postValue(State.error(it))
                }
            }
        }
        return mutableDataListing
    }

    /**
     * @return Pair<Theme, List<UserVO>>
     */
    fun obtainAtCardMembers(): DataListing<Pair<Theme, List<UserVO>>> {
        // The list holds an optional "board_member" entry, then an optional "card_member" entry,
        // then every board user converted with toUserVO.
        val mutableDataListing = MutableDataListing<Pair<Theme, List<UserVO>>>()

        launch {
            mutableDataListing.state.postValue(State.LOADING)
            runInBackground {
                kotlin.runCatching {
                    // 获取看板当前的数据
                    val boardDTO = fetchBoard()
                    val cardDTO = fetchCard()
                    val userVOList = mutableListOf<UserVO>()
                    // 看板关联的用户列表（管理员、成员、观察者）
                    val boardMemberIdList =
                        collectMemberIds(boardDTO)
                    // The count comes from the concatenated id list, so an id listed under more
                    // than one role is counted more than once.
                    val boardMemberCount = boardMemberIdList.size
                    // Example: 150 board ids and 250 card members with showAllMembers true add the
                    // board entry but not the card entry.
                    if (boardMemberCount <= 200 && showAllMembers) {
                        userVOList.add(createBoardMemberVO(boardMemberCount))
                    }
                    val cardMembers = cardDTO.memberAIds
                    // A null member list counts as 0, so the card entry still appears when
                    // showAllMembers is true.
                    val cardMemberCount = cardMembers?.size ?: 0
                    if (cardMemberCount <= 200 && showAllMembers) {
                        userVOList.add(createCardMemberVO(cardMemberCount))
                    }

                    val userDTOList =
                        dbOperationService.listUsers(boardMemberIdList.toMutableList())
                    userVOList.addAll(
                        userDTOList?.map {
                            it.toUserVO()
                        } ?: emptyList()
                    )

                    return@runCatching Pair(Theme(boardDTO.themeColor.toLong()), userVOList)
                }.onSuccess {
                    mutableDataListing.state.postValue(State.LOADED)
                    mutableDataListing.data.postValue(it)
                }.exceptionOrNull()?.let {
                    mutableDataListing.state.postValue(State.error(it))
                }
            }

        }
        return mutableDataListing
    }

    /**
     * Reads the board on the calling thread with no null check, then passes the board and the
     * token to MemberRoleResolver.
     */
    fun getBoardUrl(): String {
        val boardDTO = dbOperationService.getBoardById(boardId)
        return MemberRoleResolver.resolveMemberRole(boardDTO, serviceToken)
    }

    /**
     * Joins admin, member and observer ids in that order and keeps duplicates; null memberAIds
     * count as empty.
     */
    private fun collectMemberIds(boardDTO: BoardDTO) =
        (boardDTO.adminIds + (boardDTO.memberAIds ?: emptyList()) + boardDTO.observerAIds)

    /**
     * The fixed accountId tells this summary entry apart from real users, and number carries the
     * count.
     */
    private fun createBoardMemberVO(boardMemberCount: Int) =
        UserVO(accountId = "board_member", name = "看板所有成员").apply {
            number = boardMemberCount
        }

    /**
     * Same shape as the board entry, with "card_member" as its accountId.
     */
    private fun createCardMemberVO(boardMemberCount: Int) =
        UserVO(accountId = "card_member", name = "卡片所有成员").apply {
            number = boardMemberCount
        }

    /**
     * Posts the first user returned for the id, or null when listUsers gives null or an empty
     * list.
     */
    fun getUserDTO(accountId: String): LiveData<UserDTO?> {
        val result: MutableLiveData<UserDTO?> = MutableLiveData<UserDTO?>()
        launch {
            val userDTO = runInBackground {
                dbOperationService.listUsers(mutableListOf(accountId))?.getOrNull(0)
            }
            result.postValue(userDTO)
        }
        return result
    }

    /**
     * Keeps users whose name contains keyWord, matching case-sensitively; an empty keyword keeps
     * them all.
     */
    fun filterUserDTOs(
        keyWord: String, source: List<UserDTO>
    ): Observable<List<UserDTO>> {
        return Observable.create(UserDTOFilter(source, keyWord))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    fun filterUserVOs(
        keyWord: String, source: List<UserVO>
    ): Observable<List<UserVO>> {
        return Observable.create(UserVOFilter(source, keyWord))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    private class UserDTOFilter(
        private val source: List<UserDTO>,
        private val keyWord: String,
    ) : ObservableOnSubscribe<List<UserDTO>> {
        /**
         * Each subscription filters the list again, emits a single result and completes.
         */
        override fun subscribe(emitter: ObservableEmitter<List<UserDTO>>) {
            emitter.onNext(source.filter {
                it.name.contains(keyWord)
            })
            emitter.onComplete()
        }
    }

    private class UserVOFilter(
        private val source: List<UserVO>,
        private val keyWord: String,
    ) : ObservableOnSubscribe<List<UserVO>> {
        /**
         * Same single emission as UserDTOFilter, applied to UserVO names.
         */
        override fun subscribe(emitter: ObservableEmitter<List<UserVO>>) {
            emitter.onNext(source.filter {
                it.name.contains(keyWord)
            })
            emitter.onComplete()
        }
    }

    /**
     * Does nothing when the cached card has no name; otherwise the message is sent on a
     * ThreadHelper task instead of on the calling thread.
     */
    fun addMember(accountId: String){
        cardDTO.name?.let {
            ThreadHelper.execute(AddMemberTask(
                it,
                this,
                accountId
            ))
        }
    }

    /**
     * Follows the same rules as addMember, but runs RemoveMemberTask.
     */
    fun removeMember(accountId: String){
        cardDTO.name?.let {
            ThreadHelper.execute(RemoveMemberTask(
                it,
                this,
                accountId
            ))
        }
    }

    /**
     * Keeps the facade rather than copying its ids, so boardId, cardId and the message service are
     * read when the task runs.
     */
    private class AddMemberTask(
        private val name: String,
        private val facade: MemberFacade,
        private val accountId: String,
    ) : Runnable {
        override fun run() {
            facade.mCardMessageService.sendCardFieldUpdate(
                facade.boardId,
                facade.cardId,
                name,
                accountId
            )
        }
    }

    private class RemoveMemberTask(
        private val name: String,
        private val facade: MemberFacade,
        private val accountId: String,
    ) : Runnable {
        /**
         * Sends the card's board id, card id, name and the account id to be removed.
         */
        override fun run() {
            facade.mCardMessageService.sendCardMemberDelete(
                facade.boardId,
                facade.cardId,
                name,
                accountId
            )
        }
    }

}
