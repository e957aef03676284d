/*
 * Shows the signed-in user's profile screen with avatar, name and account id, and lets the user
 * change each of them. Views are bound in initViews. Data arrives in onLazyLoad through two
 * LiveData streams from an activity-scoped UserInfoFacade, and each emission redraws all three
 * rows. Tapping the avatar opens a cropping album picker under request code 1001, and
 * onActivityResult hands the cropped path to uploadAvatar. Name and account id edits go through
 * EditorPersonalInfoFragment and return as EventBus events that either repost the whole account or
 * patch one field.
 */
package cn.valmeno.xrb.mine.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.error.showWarnToast
import cn.valmeno.xrb.base.ui.fragment.KBQMUILoginFragment
import cn.valmeno.xrb.base.ui.widget.KBSettingItemView
import cn.valmeno.xrb.base.ui.widget.dialog.TipDialogHelper
import cn.valmeno.xrb.mine.R
import cn.valmeno.xrb.mine.facade.UserInfoFacade
import cn.valmeno.xrb.user.sdk.MyAccountDTO
import cn.valmeno.xrb.user.sdk.event.UpdateInfoEvent
import cn.valmeno.xrb.user.sdk.event.UpdateSelfEvent
import com.allen.library.SuperTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import im.valmeno.album.Album
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PersonalInfoFragment : KBQMUILoginFragment() {
    /**
     * The extension helpers declared here can read the fragment's private fields because they sit
     * inside the same class; the three getters only expose those fields.
     */
    companion object {
        private fun PersonalInfoFragment.getTipDialog() = tipDialog

        private fun PersonalInfoFragment.getUserInfoFacade(): UserInfoFacade = facadeLazy

        private fun PersonalInfoFragment.getUserAvatarView() = userAvatarView

        private fun PersonalInfoFragment.exit() = popBackStack()

        /**
         * Called from both LiveData observers, so it may run several times for the same account,
         * restarting the avatar load each time.
         */
        private fun PersonalInfoFragment.showAccount(account: MyAccountDTO) {
            userNameItem.setContent(account.name)
            userAccountItem.setContent(account.banLiId)
            loadAvatar(account.avatar)
        }

        private fun PersonalInfoFragment.initTopBar(rootView: View) {
            topBar = findView(rootView, R.id.topbar)
            topBar.apply {
                setTitle(R.string.user_info_page_title)
                setBackgroundColor(ContextCompat.getColor(baseFragmentActivity, android.R.color.white))
            }
            // The back arrow pops this fragment from the stack.
            setThrottledClickListener(topBar.addLeftBackImageButton(), Consumer<Any> {
                exit()
            })
        }

        /**
         * Draws the avatar as the row's right icon rather than into an ImageView, hence the
         * CustomTarget; a failed load shows the default round avatar, and the request is tied to
         * this fragment through Glide.with(this).
         */
        private fun PersonalInfoFragment.loadAvatar(avatar: String) {
            Glide.with(this).load(avatar).error(R.drawable.icon_default_avatar_round)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(RequestOptions.circleCropTransform())
                .into(object :
                        CustomTarget<Drawable>() {
                        override fun onResourceReady(
                            resource: Drawable,
                            transition: Transition<in Drawable>?
                        ) {
                            getUserAvatarView().setRightIcon(resource)
                        }

                        // Left empty, so the icon set in onResourceReady stays in place when the
                        // request is cleared.
                        override fun onLoadCleared(drawable: Drawable?) {
                        }
                    })
        }

        private fun PersonalInfoFragment.uploadAvatar(avatarCropPath: String) {
                // The dialog is stored in the field so the state observer below can dismiss it;
                // the field always holds the most recently created dialog.
                tipDialog = TipDialogHelper.createTipDialog(baseFragmentActivity, "")
                tipDialog?.show()
                getUserInfoFacade().updateAvatar1(baseFragmentActivity, avatarCropPath).apply {
                // Loaded and error states both dismiss the dialog, and an error also shows its
                // message as a warning toast when the message is non-null; any other state leaves
                // the dialog showing.
                state.observe(this@uploadAvatar, {
                    when {
                        it.isLoaded -> getTipDialog()?.dismiss()
                        it.isError -> {
                            getTipDialog()?.dismiss()
                            it.msg?.let { msg -> msg.showWarnToast(baseFragmentActivity) }
                        }
                        else -> {
                        }
                    }
                })
                data.observe(this@uploadAvatar, Observer {
                    // do nothing
                })
            }
        }

        /**
         * Codes -1, -2 and -3 select the branches below, and any other updateType is ignored; each
         * branch redraws only the row that changed.
         */
        private fun PersonalInfoFragment.onUpdateInfo(updateType: Int, myAccountDTO: MyAccountDTO) {
            when (updateType) {
                // name changed
                -1 -> {
                    val name = myAccountDTO.name
                    userNameItem.setContent(name)
                    // After a name change the account is reloaded; when requestMyAccountInfo
                    // returns non-null, its avatar is copied into the cached DTO and redrawn, and
                    // a null response leaves the avatar untouched.
                    getUserInfoFacade().loadMyAccount()
                    val accountResp = getUserInfoFacade().requestMyAccountInfo()
                    if (accountResp != null) {
                        getUserInfoFacade().myAccountDTO.avatar = accountResp.avatar
                        loadAvatar(accountResp.avatar)
                    }
                }
                // avatar changed
                -3 -> {
                    // Patches the facade's cached account in place, then reloads the image from
                    // the event's URL.
                    getUserInfoFacade().myAccountDTO
                        .apply { avatar = myAccountDTO.avatar }
                    loadAvatar(myAccountDTO.avatar)
                }
                // account id changed
                -2 -> {
                    val banLiId = myAccountDTO.banLiId
                    getUserInfoFacade().myAccountDTO.banLiId = banLiId
                    userAccountItem.setContent(banLiId)
                }
            }
        }
    }


    private lateinit var userAvatarView: SuperTextView

    private lateinit var userNameItem: KBSettingItemView

    private lateinit var userAccountItem: KBSettingItemView

    private lateinit var topBar: QMUITopBarLayout

    /**
     * Created on first access, with the ViewModelProvider scoped to the host activity, so
     * fragments of that activity asking for UserInfoFacade get the same instance.
     */
    private val facadeLazy: UserInfoFacade by lazy {
        ViewModelProvider(
            baseFragmentActivity,
            UserInfoFacade.ViewModeFactory(mLander.tag)
        ).get(UserInfoFacade::class.java)
    }

    /**
     * Stays null until the first upload starts, which is why every use of it is null-safe.
     */
    private var tipDialog: QMUITipDialog? = null

    override fun getLayoutId(): Int = R.layout.mine_activity_user_info

    /**
     * The lateinit rows must be assigned here before showAccount or the click listeners read them.
     */
    override fun initViews(rootView: View) {
        super.initViews(rootView)
        initTopBar(rootView)
        userAvatarView = findView(rootView, R.id.stv_user_avatar)
        userNameItem = findView(rootView, R.id.siv_user_name)
        userAccountItem = findView(rootView, R.id.siv_user_banli)
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        // A null result from getInfomation closes the page, while a null on accountLiveData below
        // is simply skipped.
        getUserInfoFacade().getInfomation().observe(this, Observer { account ->
            if (account != null) {
                showAccount(account)
            } else {
                exit()
            }
        })

        getUserInfoFacade().accountLiveData.observe(this, Observer { account ->
            if (account != null) {
                showAccount(account)
            }
        })
    }

    override fun initData() {
        super.initData()
        setThrottledClickListener(userAvatarView, Consumer<Any> {
            // Picker limit example: a tablet allows 6 images and other devices allow 3. Request
            // code 1001 must match the check in onActivityResult.
            val maxSelectCount = if (DeviceUtils.isTablet(baseFragmentActivity)) 6 else 3
            val albumBuilder = Album.with(baseFragmentActivity).imageChoice()
            albumBuilder.crop(true)
            albumBuilder.maxCount(maxSelectCount)
            albumBuilder.requestCode(1001)
            albumBuilder.start()
        })

        setThrottledClickListener(userNameItem, Consumer<Any> {
            // If no account has loaded yet, the tap does nothing. Mode 1 opens the editor for the
            // name and mode 2 for the account id.
            val account = getUserInfoFacade().accountLiveData.value ?: return@Consumer
            val fragment =
                EditorPersonalInfoFragment.newInstance(account.name, 1)
            startFragment(fragment)
        })
        setThrottledClickListener(userAccountItem, Consumer<Any> {
            val account =
                getUserInfoFacade().accountLiveData.value ?: return@Consumer
            val fragment =
                EditorPersonalInfoFragment.newInstance(account.banLiId, 2)
            startFragment(fragment)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result that is not RESULT_OK for request 1001 goes to the superclass. A null intent
        // or a missing crop path extra results in no upload.
        if (resultCode != Activity.RESULT_OK || requestCode != 1001) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }
        data?.getStringExtra("KEY_CROP_RESULT_PATH")?.let {
            QtLog.logError("裁剪后的图片地址，path = $it")
            uploadAvatar(it)
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncUpdateSelfInfo(event: UpdateSelfEvent) {
        val myAccount = event.myAccountDTO
        // postValue hands the account to accountLiveData, whose observer then redraws the screen
        // through showAccount.
        getUserInfoFacade().accountLiveData.postValue(myAccount)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateInfo(event: UpdateInfoEvent) {
        // This calls the companion extension taking an Int and a DTO, not this event overload, so
        // there is no recursion.
        onUpdateInfo(event.updateType, event.myAccountDTO)
    }
}
