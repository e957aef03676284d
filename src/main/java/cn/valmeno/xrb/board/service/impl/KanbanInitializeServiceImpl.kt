/*
 * Runs the board module's startup work when excInitialize is called; the module is found through
 * the annotated route path. In the main process only, it obtains the BoardEventSubscriber
 * instance, registers a BoardConnectSubscriber on the event bus, starts analytics, and on tablets
 * sizes the board layouts. Layout sizing first turns the current screen size into
 * portrait-oriented width and height. The width then feeds the portrait square-width helpers, and
 * the height feeds the landscape count helpers.
 */
package cn.valmeno.xrb.board.service.impl

import android.content.Context
import android.content.res.Configuration

import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.base.service.utils.ProcessUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.board.sdk.KanbanInitializeService
import cn.valmeno.xrb.board.service.BoardConnectSubscriber
import cn.valmeno.xrb.board.service.calculatePortraitThemeSquareWidth
import cn.valmeno.xrb.board.service.savePortraitCaseSquareWidth
import cn.valmeno.xrb.board.service.savePortraitGroupKanbanSquareWidth
import cn.valmeno.xrb.board.service.updateLandscapeCaseCount
import cn.valmeno.xrb.board.service.updateLandscapeGroupKanbanCount
import cn.valmeno.xrb.board.service.updateLandscapeThemeCount
import cn.valmeno.xrb.board.service.helper.BoardEventSubscriber
import cn.valmeno.xrb.ma.sdk.MobileAnalysisService

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.model.Token

@Route(path = "/board_module/initialize/index")
class KanbanInitializeServiceImpl : KanbanInitializeService {

    /**
     * Both router init overloads are empty, so nothing is set up until excInitialize is called.
     */
    override fun init(context: Context) {}
    override fun init(token: Token) {}

    override fun excInitialize(context: Context) {
        QtLog.logWarn("Initialize,Kanban module excInitialize,CurProcessName:" + ProcessUtils.getCurProcessName(context))
        // Other processes only log their process name and skip all setup.
        if (ProcessUtils.isMainProcess(context)) {
            //初始化同步管理器
            BoardEventSubscriber.getInstance()
            QtLog.logWarn("初始化同步管理器")
            val eventBusService = ServiceRouter.getService(
                EventBusService::class.java
            )
            eventBusService.register(BoardConnectSubscriber())
            ServiceRouter.getService(
                MobileAnalysisService::class.java
            ).initAnalytics()
            // Display sizing runs last, after the event and analytics setup.
            initDisplayMetrics(context)
        }
    }

    private fun initDisplayMetrics(context: Context) {

        // On unsupported devices the square layout sizes are never initialised here.
        if (!DeviceUtils.isTablet(context)) return

        val resources = context.resources

        // The orientation at startup decides which screen axis counts as width.
        val isVerticalScreen = resources.configuration.orientation ==
                Configuration.ORIENTATION_PORTRAIT

        val realMetrics = DensityUtils.getScreenSize(context)

        // The axes are normalised to portrait. A landscape screen of 2560x1600 gives width 1600
        // and height 2560; the same tablet in portrait gives the same pair.
        val width =
            if (isVerticalScreen) realMetrics.x else realMetrics.y

        val height =
            if (isVerticalScreen) realMetrics.y else realMetrics.x


        // The portrait width sets square sizes. The portrait height is the horizontal extent in
        // landscape, so it drives the landscape counts.
        applyWidth(context, width)
        applyHeight(context, height)

    }

    private fun applyWidth(context: Context, width: Int) {
        calculatePortraitThemeSquareWidth(context, width)
        savePortraitGroupKanbanSquareWidth(context, width)
        savePortraitCaseSquareWidth(context, width)

    }

    private fun applyHeight(context: Context, height: Int) {


        updateLandscapeThemeCount(context, height)

        updateLandscapeGroupKanbanCount(context, height)

        updateLandscapeCaseCount(context, height)


    }
}
