/*
 * Reacts to a group result by opening the board-creation screen in copy mode, prefilled with the
 * name, theme color and id of the board the header currently shows, then reports the entrance
 * click to the statistics service. The header supplies the board data through its facade and the
 * activity that navigation starts from.
 */
package cn.valmeno.xrb.board.ui.header;

import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.launcher.ARouter;

import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.board.sdk.BoardStatisticsService;
import cn.valmeno.xrb.board.sdk.ThemeColors;
import cn.valmeno.xrb.board.sdk.model.KanbanGroupDTO;
import cn.valmeno.xrb.board.ui.R;

// 复制看板回调
class CopyBoardObserver implements Observer<KanbanGroupDTO> {
    /**
     * Owning header, read again on every change, so the board copied is the one shown when the
     * result arrives.
     */
    final BoardSettingHeader header;

    CopyBoardObserver(BoardSettingHeader boardSettingHeader) {
        this.header = boardSettingHeader;
    }

    @Override // androidx.lifecycle.Observer
    public void onChanged(KanbanGroupDTO kanbanGroupDTO) {
        // A null group still navigates; the groupId extra is then null.
        String id = kanbanGroupDTO != null ? kanbanGroupDTO.getId() : null;
        ARouter.getInstance().build("/board/create/board/index").withString("name", this.header.facade.getBoardDTO().getName()).withInt(
                "themeColor", this.header.facade.getBoardDTO().getThemeColor()).withBoolean(
                "copy_board", true).withString("groupId", id).withString(
                ThemeColors.ExtraKeys.boardId, this.header.facade.getBoardDTO().getId()).withTransition(
                R.anim.activity_bottom_enter, R.anim.activity_no_anim).navigation(this.header.activity);
        ServiceRouter.getService(this.header.facade.getServiceToken(),
                BoardStatisticsService.class).clickEntrance(this.header.facade.getBoardDTO().getId(), "复制看板");
    }
}
