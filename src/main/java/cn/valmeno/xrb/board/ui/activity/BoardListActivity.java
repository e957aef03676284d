/*
 * Activity that sets a light status bar and shows a BoardGroupHomeFragment as the root fragment of
 * fl_container.
 */
package cn.valmeno.xrb.board.ui.activity;

import cn.valmeno.xrb.base.ui.activity.KBLoginActivity;
import cn.valmeno.xrb.board.ui.R;
import cn.valmeno.xrb.board.ui.fragment.group.BoardGroupHomeFragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

@Route(path = "/board/list/index")
public class BoardListActivity extends KBLoginActivity {

    /**
     * Overrides without calling super and only runs initEmptyHook, which is empty here, so a
     * subclass can add setup by overriding that hook.
     */
    @Override
    protected void initData() {
        initEmptyHook();
    }

    @Override
    protected void preInit() {
        super.preInit();
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        getIntent().getBooleanExtra("isAllboard", true);
    }

    @Override
    protected void initListener() {
        // Reuses a fragment the fragment manager has already restored, so a recreated activity
        // does not load a second root fragment.
        BoardGroupHomeFragment boardGroupHomeFragment = findFragment(BoardGroupHomeFragment.class);
        if (boardGroupHomeFragment == null) {
            boardGroupHomeFragment = new BoardGroupHomeFragment();
            loadRootFragment(R.id.fl_container, boardGroupHomeFragment);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int isWindowTranslucent() {
        return R.layout.activity_board_list;
    }

    protected void initEmptyHook() {
    }
}
