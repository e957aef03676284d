/*
 * Lets the user pick a new role for one board member from three fixed roles and submits the
 * change. preInit builds the facade from the lander tag and board id, then fills it with the theme
 * colour, the member's current role and the user id from the intent. afterInit and initListener
 * both read it, so it must be set up before either runs. Once fetchRoleList emits, the three roles
 * are listed, the current one is marked and the observer row gets a paid icon. Tapping a role
 * either closes the screen, shows a pay banner, or calls changeRole, which shows progress and
 * reports the result.
 */
package cn.valmeno.xrb.board.ui.activity

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.base.service.service.ErrorCodeService
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.error.showWarnToast
import cn.valmeno.xrb.base.ui.helper.PayBannerPopupHelper
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.adapter.KanbanMemberRoleAdapter
import cn.valmeno.xrb.board.ui.adapter.MemberRoleInfo
import cn.valmeno.xrb.board.ui.facade.UpdateMemberRoleFacade
import cn.valmeno.xrb.board.ui.helper.showCloudDocNoticeDialog
import com.alibaba.android.arouter.facade.annotation.Route
import im.valmeno.xrb.ErrorCode
import im.valmeno.xrb.PayFeatures

@Route(path = "/board/update/member/index")
class UpdateMemberRoleActivity : BoardUIActivity() {

    private lateinit var facade: UpdateMemberRoleFacade

    override fun getPageTitle(): String {
        return "修改成员角色"
    }

    /**
     * roleKeys, roleNames and roleDescriptions are parallel lists matched by index in afterInit. A
     * new role needs an entry in all three, or mapIndexed reads past the end of the shorter list.
     */
    private val roleKeys = listOf("admin", "member", "observer")

    private val roleNames = listOf("管理员", "普通成员", "观察员")

    private val roleDescriptions =
        listOf("可归档和删除看板，开启或关闭看板分享，修改成员角色和移除成员", "可自由编辑看板全部内容", "不可编辑看板，但可查看和评论")

    /**
     * Built on first use, taking the themeColor value current at that moment.
     */
    private val kanbanAdapter by lazy {
        KanbanMemberRoleAdapter(null, themeColor)
    }

    /**
     * Reads facade.roleIndex, which preInit sets to themeColor, so this is valid only after
     * preInit has run.
     */
    override fun getThemeColor2(): Int {
        return facade.roleIndex
    }

    override fun isWindowTranslucent(): Int {
        return R.layout.activity_update_role
    }

    override fun afterInit() {
        super.afterInit()
        // The emitted value itself is unused, and each emission rebuilds the full list. For
        // example, with userRole "member" only the second row is marked current, and only the
        // observer row gets the icon.
        facade.fetchRoleList().observe(this) {
            kanbanAdapter.setList(roleKeys.mapIndexed { index, role ->
                MemberRoleInfo(
                    role,
                    roleNames[index],
                    roleDescriptions[index],
                    if (role == "observer") {
                        ContextCompat.getDrawable(this@UpdateMemberRoleActivity, R.drawable.icon_pay_vip)
                    } else {
                        null
                    },
                    role == facade.userRole
                )
            })
        }
    }

    override fun preInit() {
        super.preInit()
        facade = UpdateMemberRoleFacade(
            lander.tag,
            boardId,
        ).apply {
            roleIndex = themeColor
            // A missing role extra falls back to "member", while a missing userId extra throws.
            userRole = intent.getStringExtra("role") ?: "member"
            userId = intent.getStringExtra("userId")!!
        }
    }

    override fun initListener() {
        kanbanAdapter.setOnItemClickListener { _, _, position ->
            val item = kanbanAdapter.getItem(position)
            // Choosing the role the member already has closes the screen without sending any
            // request.
            if (item.role == facade.userRole) {
                finish()
                return@setOnItemClickListener
            }
            // The observer role is a paid feature
            if (item.role == "observer" && facade.isKanbanObserverMemberEnabled().not()) {
                PayBannerPopupHelper.showPayBanner(
                    this,
                    facade.serviceToken,
                    PayFeatures.KANBAN_OBSERVER_MEMBER
                )
                // Returning here keeps changeRole from running until the observer feature is
                // enabled.
                return@setOnItemClickListener
            }
            changeRole(item.role)
        }
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@UpdateMemberRoleActivity)
            adapter = kanbanAdapter
        }
    }

    private fun changeRole(role: String) {
        val dataListing = facade.updateMemberRole(role)
        // Loading shows a progress tip, and both the loaded and the error states dismiss it. An
        // error message is mapped to a code by ErrorCodeService. The specific admin no-permission
        // code shows the cloud doc notice dialog and is logged, and any other error shows a
        // warning toast. An error with no message only dismisses the tip.
        dataListing.state.observe(this@UpdateMemberRoleActivity) {
            if (it == State.LOADING) {
                showTip(getString(R.string.board_create_page_creating))
            } else if (it.isLoaded) {
                dismissTipDialog()
            } else if (it.isError) {
                dismissTipDialog()
                it.msg?.let { error ->
                    val service = ServiceRouter.getService(ErrorCodeService::class.java)
                    val code = service.getErrorCode(error)
                    if (code == ErrorCode.FEISHU_DOCS_ADMIN_UPDATE_NO_PERMISSION.code) {
                        showCloudDocNoticeDialog(this, facade.roleIndex)
                        QtLog.logError("errorCode:${code},msg:${error.message}")
                    } else {
                        error.showWarnToast(this@UpdateMemberRoleActivity)
                    }
                }
            }
        }

        // Any data emitted by this listing closes the screen and shows the success toast. Each
        // changeRole call observes a fresh listing returned by the facade.
        dataListing.data.observe(this) {
            finish()
            ToastHelper.showSuccess(this@UpdateMemberRoleActivity, "角色修改成功")
        }
    }
}
