/*
 * Tells DiffUtil how to compare aisle view objects. Rows count as the same aisle when their ids
 * match, and as having the same contents when their names match. A rename therefore produces a
 * name-update payload, which allows a partial rebind.
 */
package cn.valmeno.xrb.board.ui.adapter.diffutil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import cn.valmeno.xrb.board.ui.domain.AisleVO;
import im.valmeno.xrb.msg.mo.kanban.AisleMOKt;

public class AisleDiffCallback extends DiffUtil.ItemCallback<AisleVO> {

    @Override
    public boolean areItemsTheSame(@NonNull AisleVO oldItem, @NonNull AisleVO newItem) {
        return oldItem.getId() == newItem.getId();
    }

    @Override
    public boolean areContentsTheSame(@NonNull AisleVO oldItem, @NonNull AisleVO newItem) {
        return oldItem.getName().equals(newItem.getName());
    }

    @Nullable
    @Override
    public Object getChangePayload(@NonNull AisleVO oldItem, @NonNull AisleVO newItem) {
        // DiffUtil asks for a payload only after contents compare unequal, and contents compare
        // only names. So this branch is the one taken whenever this method is called.
        if (!oldItem.getName().equals(newItem.getName())) {
            return AisleMOKt.CMD_KB_AISLE_NAME_UPDATE;
        }
        return null;
    }
}
