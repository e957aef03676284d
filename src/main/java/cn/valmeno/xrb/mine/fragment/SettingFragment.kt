/*
 * Builds the account settings screen, where the user can change the avatar, name and ID, phone
 * number, WeChat binding and notification setting, and can log out. Clicks and activity results go
 * to a SettingFacade view model scoped to the host activity. Its LiveData, listings and Rx streams
 * report results back, and most handlers refresh the views through updateUserInfo. EventBus events
 * (UpdateSelfEvent, WeChatEvent) also arrive there. The lateinit views must be bound in initViews
 * before any handler touches them. Each long operation reuses the single loadingDialog field, so
 * only the most recently created dialog is referenced.
 */
package cn.valmeno.xrb.mine.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.ErrorCodeService
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.error.showWarnToast
import cn.valmeno.xrb.base.ui.fragment.KBQMUILoginFragment
import cn.valmeno.xrb.base.ui.widget.KBSettingItemView
import cn.valmeno.xrb.base.ui.widget.dialog.ListBottomSheetBuilder
import cn.valmeno.xrb.base.ui.widget.dialog.OneBtnConfirmPopupView
import cn.valmeno.xrb.base.ui.widget.dialog.TipDialogHelper
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper
import cn.valmeno.xrb.base.ui.widget.dialog.TwoBtnConfirmPopupView
import cn.valmeno.xrb.base.ui.widget.dialog.data.ListItemData
import cn.valmeno.xrb.base.ui.widget.dialog.ext.QMUIBottomSheetV2
import cn.valmeno.xrb.login.sdk.event.WeChatEvent
import cn.valmeno.xrb.mine.R
import cn.valmeno.xrb.mine.facade.SettingFacade
import cn.valmeno.xrb.user.sdk.MyAccountDTO
import cn.valmeno.xrb.user.sdk.event.UpdateSelfEvent

import com.allen.library.SuperButton
import com.allen.library.SuperTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import im.valmeno.album.Album
import im.valmeno.permission.QTPermission

import io.reactivex.disposables.Disposable

import kotlinx.coroutines.delay

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingFragment : KBQMUILoginFragment() {

  private lateinit var topBar: QMUITopBarLayout
  private lateinit var userAvatarView: SuperTextView
  private lateinit var userNameItem: KBSettingItemView
  private lateinit var userAccountItem: KBSettingItemView
  private lateinit var phoneNumberItem: KBSettingItemView
  private lateinit var wechatItem: KBSettingItemView
  private lateinit var noticeItem: KBSettingItemView
  private lateinit var quitButton: SuperButton

  /**
   * Holds whichever tip dialog was created last. Each new operation overwrites it, and every
   * completion path dismisses it through a null-safe call.
   */
  private var loadingDialog: QMUITipDialog? = null

  /**
   * Lazy, so the ViewModel is fetched only on first access. The store is the activity, so
   * fragments of the same activity that use the same factory share one SettingFacade instance.
   */
  private val facadeDelegate = lazy {
    ViewModelProvider(baseFragmentActivity, SettingFacade.ViewModeFactory(mLander.getTag())).get(
        SettingFacade::class.java)
  }

  /**
   * Runs from initData and again when a result with request code 1002 arrives, so the label
   * follows any change the user made outside the app.
   */
  private fun refreshNoticeSetting() {
    if (QTPermission.canNotify(baseFragmentActivity)) {
      noticeItem.setContentColor(ContextCompat.getColor(baseFragmentActivity, R.color.text_color_9C9EB9))
      noticeItem.setContent("已开启")
    } else {
      noticeItem.setContentColor(Color.parseColor("#FFCA19"))
      noticeItem.setContent("点击去开启")
    }
  }

  private val facade: SettingFacade
    get() = facadeDelegate.value

  override fun getLayoutId(): Int {
    return R.layout.mine_activity_setting
  }

  /**
   * The two observers feed updateUserInfo from two sources, the one-shot getMyInfo result and the
   * ongoing accountData. Whichever emits last decides what the views show.
   */
  override fun onLazyLoad() {
    super.onLazyLoad()
    // A null myInfo closes the page (popBackStack) instead of updating the views.
    facade.getMyInfo().observe(this, Observer {
      if (it != null) {
        updateUserInfo(it)
      } else {
        popBackStack()
      }
    })
    facade.accountData.observe(this, Observer { accountDTO ->
      accountDTO?.let {
        updateUserInfo(it)
      }
    })
  }

  override fun initData() {
    super.initData()

    setThrottledClickListener(userAvatarView) {
      // The grid has 6 columns on tablets and 3 otherwise.
      val separator = if (DeviceUtils.isTablet(baseFragmentActivity)) 6 else 3
      val albumConfig = Album.with(baseFragmentActivity).imageChoice()
      albumConfig.crop(true)
      albumConfig.columnCount(separator)
      // 1001 must match the check in onActivityResult, or the cropped path is never read.
      albumConfig.requestCode(1001)
      albumConfig.start()
    }

    setThrottledClickListener(userNameItem) {
      // Does nothing until accountData holds a value. Mode 1 edits the name and mode 2 edits the
      // ID.
      facade.accountData.value?.let {
        startFragment(
            EditorPersonalInfoFragment.newInstance(it.name, 1))
      }
    }

    setThrottledClickListener(userAccountItem) {
      facade.accountData.value?.let {
        startFragment(
            EditorPersonalInfoFragment.newInstance(it.banLiId, 2))
      }
    }

    setThrottledClickListener(phoneNumberItem) {
      facade.openUpdatePhone(baseFragmentActivity)
    }

    setThrottledClickListener(wechatItem) {
      if (!facade.isWeChatInstalled()) {
        ToastHelper.showWarning(baseFragmentActivity, "您还未安装微信")
      } else {
        // With no account loaded, the click is ignored. An empty or null wxOpenId starts the
        // binding flow, and a non-empty one asks to unbind.
        facade.accountData.value?.apply {
          if (wxOpenId.isNullOrEmpty()) {
            facade.refreshLoginState()
          } else {
            showUnbindWechatDialog()
          }
        }
      }
    }

    setThrottledClickListener(quitButton) {
      showLogoutDialog()
    }

    setThrottledClickListener(noticeItem) {
      facade.openNotificationSettings(baseFragmentActivity)
    }
    refreshNoticeSetting()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // This request code is checked before resultCode, so the notification label is refreshed even
    // when the result is a cancel.
    if (requestCode == 1002) {
      refreshNoticeSetting()
    } else if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
      // A missing intent or a missing crop-path extra ends here quietly, with no upload and no
      // dialog.
      data?.apply {
        getStringExtra("KEY_CROP_RESULT_PATH")?.let {
          QtLog.logError("裁剪后的图片地址，path = $it")
          uploadAvatar(it)
        }
      }
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    // Balances the register call in parseArguments, so the fragment receives events from argument
    // parsing until it is destroyed.
    ServiceRouter.getService(EventBusService::class.java).unregister(this)
  }

  /**
   * Delivered on the main thread, so the view updates inside updateUserInfo are made on the UI
   * thread.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onSyncUpdateSelfInfo(event: UpdateSelfEvent) {
    updateUserInfo(event.myAccountDTO)
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onWeChatCode(event: WeChatEvent) {
    QtLog.logError("WeChat code received,state is ${event.state}")
    bindWechat(event.code, event.state)
  }

  /**
   * Assigns every lateinit view field except topBar, which initTopBar assigns. Reading any of them
   * before this runs throws UninitializedPropertyAccessException.
   */
  override fun initViews(view: View) {
    super.initViews(view)
    initTopBar(view)

    userAvatarView = findView(view, R.id.stv_user_avatar)
    userNameItem = findView(view, R.id.siv_user_name)
    userAccountItem = findView(view, R.id.siv_user_banli)
    phoneNumberItem = findView(view, R.id.siv_phone_number)
    wechatItem = findView(view, R.id.siv_bind_wechat)
    noticeItem = findView(view, R.id.siv_notice_setting)
    quitButton = findView(view, R.id.btn_quit)
  }

  override fun parseArguments(bundle: Bundle?) {
    super.parseArguments(bundle)
    ServiceRouter.getService(EventBusService::class.java).register(this)
  }

  override fun shouldRegisterEventBus(): Boolean {
    return true
  }

  /**
   * All view updates for the account go through here, whether they come from LiveData or from an
   * event.
   */
  private fun updateUserInfo(data: MyAccountDTO) {
    userNameItem.setContent(data.name)
    userAccountItem.setContent(data.banLiId)
    loadAvatar(data.avatar)
    updatePhoneView(data)
    updateWechatView(data)
  }

  private fun initTopBar(view: View) {
    topBar = findView(view, R.id.topbar)
    topBar.setTitle(R.string.mine_setting_page_title)
    topBar.setBackgroundColor(
        ContextCompat.getColor(baseFragmentActivity, android.R.color.white))
    setThrottledClickListener(topBar.addLeftBackImageButton()) {
      popBackStack()
    }
    // The icon is tinted with a fixed color resource, and its click opens the bottom sheet.
    topBar.addRightImageButton(R.drawable.icon_three_point_white, R.id.setting_page_omit).apply {
      setColorFilter(this.resources.getColor(R.color.text_color_030E2C_85))
      setThrottledClickListener(this) {
        onMoreClick()
      }
    }
  }

  /**
   * The sheet has exactly one item, so the listener ignores position and item data and always
   * opens the page from openLogoutPage.
   */
  private fun onMoreClick() {
    val builder = ListBottomSheetBuilder(baseFragmentActivity)
    builder.addItem(getString(R.string.mine_setting_page_item_content_delete_account_forever),
        resources.getColor(R.color.text_color_E9407D))
    builder.setListener(object : ListBottomSheetBuilder.SimpleListItemListener() {
      override fun onItemClick(dialog: QMUIBottomSheetV2, itemView: View, position: Int,
                           itemData: ListItemData) {
        dialog.dismiss()
        facade.openLogoutPage(baseFragmentActivity)
      }
    })
    builder.build().show()
  }

  /**
   * Only the confirm button triggers unbindWechat. Cancelling leaves the binding untouched.
   */
  private fun showUnbindWechatDialog() {
    val builder = XPopup.Builder(baseFragmentActivity)
    val confirmView = TwoBtnConfirmPopupView(baseFragmentActivity)
    confirmView.setTitle("解绑微信")
    confirmView.setContent("解绑后，你将无法再使用微信登陆板栗看板，确定要解除绑定吗?")
    confirmView.setConfirmListener(object : OnConfirmListener {
      override fun onConfirm() {
        unbindWechat()
      }
    })
    builder.asCustom(confirmView)
    confirmView.show()
  }

  private fun unbindWechat() {
    // Runs only while the account data carries a wxOpenId. Otherwise no dialog is shown and no
    // request is made.
    facade.accountData.value?.wxOpenId?.let {
      loadingDialog = TipDialogHelper.createTipDialog(
          baseFragmentActivity, "")
      loadingDialog?.show()
      val dataListing = facade.excuteUnBindWeChat(it)
      // Observers are tied to this fragment's lifecycle, and every call adds them to a new listing.
      // The dialog closes on either loaded or error. When there is no message, nothing more is
      // shown on error.
      dataListing.state.observe(this, Observer { state ->
        if (state.isLoaded) {
          loadingDialog?.dismiss()
        } else if (state.isError) {
          loadingDialog?.dismiss()
          state.msg?.apply {
            // 50105：该微信号已绑定其他帐号
            if (ServiceRouter.getService(ErrorCodeService::class.java)
                    .getErrorCode(this) == 50105) {
              showWechatBoundDialog()
            } else {
              showWarnToast(baseFragmentActivity)
            }
          }
        }
      })
      // The data LiveData is observed with an empty body, so only state changes affect the UI
      // here.
      dataListing.data.observe(this, Observer { })
    }
  }

  /**
   * Runs in the facade's coroutine scope and waits 150 ms before showing the popup. The failure
   * dialog therefore appears shortly after the loading dialog has been dismissed.
   */
  private fun showWechatBoundDialog() {
    facade.launch {
      delay(150L)
      val confirmPopupView = OneBtnConfirmPopupView(baseFragmentActivity)
      confirmPopupView.setTitle("绑定微信")
      confirmPopupView.setContent("绑定失败，此微信号已绑定其他帐号")
      confirmPopupView.setButtonText(getString(R.string.kb_common_ok))
      XPopup.Builder(baseFragmentActivity).asCustom(confirmPopupView)
      confirmPopupView.show()
    }
  }

  /**
   * The observer parameter named state shadows the state argument inside the lambda. The argument
   * is used only in the excuteBindWeChat call.
   */
  private fun bindWechat(code: String, state: String) {
    loadingDialog = TipDialogHelper.createTipDialog(
        baseFragmentActivity, "")
    loadingDialog?.show()
    val dataListing = facade.excuteBindWeChat(code, state)
    dataListing.state.observe(this, Observer { state ->
      if (state.isLoaded) {
        loadingDialog?.dismiss()
      } else if (state.isError) {
        loadingDialog?.dismiss()
        state.msg?.apply {
          // 50105：该微信号已绑定其他帐号
          if (ServiceRouter.getService(ErrorCodeService::class.java)
                  .getErrorCode(this) == 50105) {
            showWechatBoundDialog()
          } else {
            showWarnToast(baseFragmentActivity)
          }
        }
      }
    })
    // Every emission of data counts as success and shows a success toast. The value itself is not
    // inspected.
    dataListing.data.observe(this, Observer {
      ToastHelper.showSuccess(baseFragmentActivity, "绑定成功!")
    })
  }

  private fun showLogoutDialog() {
    val name = "abc"
    val age = 180
    val url = "/kanban/card/detail?kanbanId=5fc74a1cd24f472aa09ca899&cardId=5fc74a1cd24f472aa09ca89b"
    val noticeId = "sdafasdfsadfsadfasffasdf"
    val intent = Intent(Intent.ACTION_VIEW)
    intent.data = Uri.parse("banli://deeplink.example/deeplink?")
    intent.putExtra("name", name)
    intent.putExtra("age", age)
    intent.putExtra("url", url)
    intent.putExtra("noticeId", noticeId)
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    intent.toUri(Intent.URI_INTENT_SCHEME)

    // Only the confirm button leads to logout, and dismissing the popup does nothing.
    val builder = XPopup.Builder(baseFragmentActivity)
    val confirmView = TwoBtnConfirmPopupView(baseFragmentActivity)
    confirmView.setTitle("退出登录")
    confirmView.setContent("确定要退出吗?")
    confirmView.setConfirmListener(object : OnConfirmListener {
      override fun onConfirm() {
        logout()
      }
    })
    builder.asCustom(confirmView)
    confirmView.show()
  }

  private fun logout() {
    loadingDialog = TipDialogHelper.createTipDialog(
        baseFragmentActivity, "")
    loadingDialog?.show()
    // Success dismisses the dialog and closes the page. Failure shows the mapped error
    // message. The subscription is registered through addDisposable.
    facade.logOutAsync().apply {
      subscribe(object : io.reactivex.Observer<Boolean> {
        override fun onSubscribe(d: Disposable) {
          addDisposable(d)
        }

        // Any emitted Boolean, true or false, dismisses the dialog and leaves the page.
        override fun onNext(t: Boolean) {
          loadingDialog?.dismiss()
          popBackStack()
        }

        override fun onError(e: Throwable) {
          loadingDialog?.dismiss()
          ToastHelper.showError(baseFragmentActivity,
              ServiceRouter.getService(ErrorCodeService::class.java)
                  .getErrorMessage(e))
        }

        // Completion has no handler, so a stream that completes without calling onNext leaves the
        // loading dialog open.
        override fun onComplete() {
        }
      })
    }
  }

  /**
   * Loads the image with Glide, cached on disk for both source and transformed data, and cropped
   * to a circle. The result is set as the avatar row's right icon and not as an ImageView.
   */
  private fun loadAvatar(url: String) {
    Glide.with(this).load(url)
        .error(R.drawable.icon_default_avatar_round)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .apply(RequestOptions.circleCropTransform())
        .into(
            object : CustomTarget<Drawable>() {
              // The body is empty, so a cleared load keeps the last icon on the row.
              override fun onLoadCleared(placeholder: Drawable?) {
              }

              override fun onResourceReady(resource: Drawable,
                                           transition: Transition<in Drawable>?) {
                userAvatarView.setRightIcon(resource)
              }
            })
  }

  /**
   * An empty or null number shows the unbound label. A number such as 13812345678 becomes
   * 138****5678, because characters 3 through 6 are replaced. Numbers shorter than 7 characters
   * are shown unchanged.
   */
  private fun updatePhoneView(data: MyAccountDTO) {
    val mobile = data.mobile
    if (mobile.isNullOrEmpty()) {
      phoneNumberItem.setContent(getString(R.string.mine_setting_page_item_title_unbind))
    } else {
      // 隐藏手机号中间四位
      val encodePhone = if (mobile.length >= 7) mobile.replaceRange(3, 7, "****") else mobile
      phoneNumberItem.setContent(encodePhone)
    }
  }

  private fun updateWechatView(data: MyAccountDTO) {
    if (data.wxOpenId.isNullOrEmpty()) {
      wechatItem.setContent(getString(R.string.mine_setting_page_item_title_unbind))
    } else {
      // When no WeChat name is stored, a fixed bound label is shown instead.
      wechatItem.setContent(data.wxName ?: "已绑定")
    }
  }

  /**
   * The local cropped file path goes to facade.updateAvatar. The new avatar then reaches the views
   * only through the facade's account LiveData or an event, not through this method.
   */
  private fun uploadAvatar(path: String) {
    loadingDialog = TipDialogHelper.createTipDialog(
        baseFragmentActivity, "")
    loadingDialog?.show()

    // Observed on this fragment's lifecycle. The dialog closes on either loaded or error, and a
    // warning appears only when the error carries a message.
    val dataListing = facade.updateAvatar(baseFragmentActivity, path)
    dataListing.state.observe(this, Observer { state ->
      if (state.isLoaded) {
        loadingDialog?.dismiss()
      } else if (state.isError) {
        loadingDialog?.dismiss()
        state.msg?.apply {
          showWarnToast(baseFragmentActivity)
        }
      }
    })
    dataListing.data.observe(this, Observer { })
  }
}
