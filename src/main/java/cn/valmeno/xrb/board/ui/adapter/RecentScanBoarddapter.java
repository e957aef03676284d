/*
 * Shows recently browsed boards as cards with a theme colour swatch, the name, a star marker and
 * the browse time. Taps on the quick-operation icon are reported through BaseQuickAdapter's child
 * click mechanism. On tablets each card gets a fixed width when its holder is created.
 */
package cn.valmeno.xrb.board.ui.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import cn.valmeno.xrb.base.service.utils.DensityUtils;
import cn.valmeno.xrb.base.service.utils.DeviceUtils;
import cn.valmeno.xrb.base.ui.helper.ColorUtil;
import cn.valmeno.xrb.base.ui.helper.DateUtil;
import cn.valmeno.xrb.board.sdk.model.BoardDTO;
import cn.valmeno.xrb.board.ui.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.layout.QMUILinearLayout;

import java.util.List;

public class RecentScanBoarddapter extends BaseQuickAdapter<BoardDTO, BaseViewHolder> {


    public RecentScanBoarddapter() {
        this(null);
    }

    public RecentScanBoarddapter(@Nullable List<BoardDTO> data) {
        super(R.layout.item_board_two_view, data);
        addChildClickViewIds(R.id.iv_quick_opr);
    }


    @Override
    protected void convert(BaseViewHolder helper, BoardDTO item) {
        // The item layout's root must be a QMUILinearLayout, or this cast throws.
        QMUILinearLayout ll_board = (QMUILinearLayout) helper.itemView;

        ImageView iv_board_color = helper.getView(R.id.iv_board_color);
        // The theme colour goes through ColorUtil.opaqueColor before it tints the swatch.
        iv_board_color.setColorFilter(ColorUtil.opaqueColor(item.getThemeColor()));


        helper.setText(R.id.tv_board_name, item.getName());

        helper.setVisible(R.id.iv_star, item.isStar());


        // The browse time is formatted by DateUtil.formatDate and inserted into the
        // board_view_time string resource.
        helper.setText(R.id.tv_view_time, getContext().getResources().getString(R.string.board_view_time, DateUtil.formatDate(item.getGmtBrowse())));
    }


    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = super.onCreateDefViewHolder(parent, viewType);
        // Only tablets change the width, to 228 dp converted to pixels for the device density;
        // phones keep the width from the layout. Setting it at creation means the width stays with
        // the holder through recycling.
        if (DeviceUtils.isTablet(getContext())) {
            ViewGroup.LayoutParams layoutParams = baseViewHolder.itemView.getLayoutParams();
            layoutParams.width = DensityUtils.dp2px(getContext(), 228.0F);
        }
        return baseViewHolder;
    }
}
