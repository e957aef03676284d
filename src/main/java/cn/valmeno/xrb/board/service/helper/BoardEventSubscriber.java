/*
 * A lazily created singleton that registers itself with the event bus when it is constructed. For
 * each AccountParams event received in the main process, it queues a retry of pending operation
 * uploads for that account on a background thread.
 */
package cn.valmeno.xrb.board.service.helper;

import cn.valmeno.xrb.base.sdk.entity.AccountParams;
import cn.valmeno.xrb.base.sdk.entity.PageQuery;
import cn.valmeno.xrb.base.service.AppContext;
import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.EventBusService;
import cn.valmeno.xrb.base.service.thread.ThreadHelper;
import cn.valmeno.xrb.base.service.utils.ProcessUtils;
import cn.valmeno.xrb.board.sdk.BoardService;
import cn.zenranix.socket.sdk.OperateUploadService;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BoardEventSubscriber {
    private static BoardEventSubscriber instance;

    private BoardEventSubscriber() {
        ServiceRouter.getService(EventBusService.class).register(this);
    }

    /**
     * Synchronized so that concurrent first calls create and register one instance only.
     * Registration happens only in the constructor, so getInstance must be called before any
     * events can arrive.
     */
    public static synchronized BoardEventSubscriber getInstance() {
        if (instance == null) {
            instance = new BoardEventSubscriber();
        }
        return instance;
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onLoggedIn(AccountParams accountParams) {
        // ASYNC delivery runs this off the posting thread. Other processes return here, so only
        // the main process triggers the upload retry.
        if (!ProcessUtils.isMainProcess(AppContext.app)) {
            return;
        }

        BoardService boardService = ServiceRouter.getService(accountParams.getAccountId(), BoardService.class);
        uploadOperations(accountParams.getAccountId());
    }

    private void uploadOperations(final String accountId) {
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                ServiceRouter.getService(accountId, OperateUploadService.class).retryUploads();
            }
        });
    }

    @Subscribe
    public void onLoggedOut(PageQuery pageQuery) {

    }
}
