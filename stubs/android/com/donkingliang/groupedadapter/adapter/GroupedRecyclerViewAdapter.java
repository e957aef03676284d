// Stand-in for GroupedRecyclerViewAdapter (com.donkingliang:GroupedRecyclerViewAdapter, not served): a
// RecyclerView adapter over groups, each an optional header, its children and an optional footer. The
// subclass describes the groups; the adapter maps list positions to groups and children.
package com.donkingliang.groupedadapter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.donkingliang.groupedadapter.structure.GroupStructure;

import java.util.ArrayList;

/**
 * Flattens the groups into list positions, each group taking its header, then its children, then
 * its footer. For example, a group with a header, two children and a footer, followed by a
 * one-child group with neither, gives: 0 header, 1 and 2 children, 3 footer, 4 child 0 of group 1.
 * The per-group counts are cached and rebuilt on first use and after any notify call on this
 * adapter, so changed data needs a notify before the next position lookup. onCreateViewHolder
 * takes the layout kind from the position last passed to getItemViewType, which RecyclerView asks
 * just before it creates a holder.
 */
public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_CHILD = 3;

    protected Context mContext;
    protected ArrayList<GroupStructure> mStructures = new ArrayList<>();
    private boolean mDataChanged = true;
    private int mTempPosition;

    public GroupedRecyclerViewAdapter(Context context) {
        mContext = context;
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mDataChanged = true;
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                mDataChanged = true;
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mDataChanged = true;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                mDataChanged = true;
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                mDataChanged = true;
            }
        });
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    public int getHeaderViewType(int groupPosition) {
        return TYPE_HEADER;
    }

    public int getFooterViewType(int groupPosition) {
        return TYPE_FOOTER;
    }

    public int getChildViewType(int groupPosition, int childPosition) {
        return TYPE_CHILD;
    }

    private void structureChanged() {
        if (!mDataChanged) {
            return;
        }
        mDataChanged = false;
        mStructures.clear();
        for (int i = 0; i < getGroupCount(); i++) {
            mStructures.add(new GroupStructure(hasHeader(i), hasFooter(i), getChildrenCount(i)));
        }
    }

    private static int countOf(GroupStructure structure) {
        return structure.getChildrenCount() + (structure.hasHeader() ? 1 : 0) + (structure.hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemCount() {
        structureChanged();
        int count = 0;
        for (GroupStructure structure : mStructures) {
            count += countOf(structure);
        }
        return count;
    }

    /** TYPE_HEADER, TYPE_FOOTER or TYPE_CHILD for a list position; -1 outside the list. */
    public int judgeType(int position) {
        int groupPosition = getGroupPositionForPosition(position);
        if (groupPosition < 0) {
            return -1;
        }
        GroupStructure structure = mStructures.get(groupPosition);
        int offset = position - firstPositionOfGroup(groupPosition);
        if (structure.hasHeader() && offset == 0) {
            return TYPE_HEADER;
        }
        if (structure.hasFooter() && offset == countOf(structure) - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_CHILD;
    }

    /** The group holding a list position; -1 outside the list. */
    public int getGroupPositionForPosition(int position) {
        structureChanged();
        int count = 0;
        for (int i = 0; i < mStructures.size(); i++) {
            count += countOf(mStructures.get(i));
            if (position < count) {
                return position < 0 ? -1 : i;
            }
        }
        return -1;
    }

    /** The child index within its group of a list position; -1 if the position is no child of it. */
    public int getChildPositionForPosition(int groupPosition, int position) {
        structureChanged();
        if (groupPosition < 0 || groupPosition >= mStructures.size()) {
            return -1;
        }
        GroupStructure structure = mStructures.get(groupPosition);
        int childPosition = position - firstPositionOfGroup(groupPosition) - (structure.hasHeader() ? 1 : 0);
        return childPosition >= 0 && childPosition < structure.getChildrenCount() ? childPosition : -1;
    }

    private int firstPositionOfGroup(int groupPosition) {
        int count = 0;
        for (int i = 0; i < groupPosition; i++) {
            count += countOf(mStructures.get(i));
        }
        return count;
    }

    /** Rebinds one child. */
    public void notifyChildChanged(int groupPosition, int childPosition) {
        structureChanged();
        int position = firstPositionOfGroup(groupPosition) + (mStructures.get(groupPosition).hasHeader() ? 1 : 0)
                + childPosition;
        notifyItemChanged(position);
    }

    @Override
    public int getItemViewType(int position) {
        mTempPosition = position;
        int groupPosition = getGroupPositionForPosition(position);
        int type = judgeType(position);
        if (type == TYPE_HEADER) {
            return getHeaderViewType(groupPosition);
        } else if (type == TYPE_FOOTER) {
            return getFooterViewType(groupPosition);
        }
        return getChildViewType(groupPosition, getChildPositionForPosition(groupPosition, position));
    }

    /** The layout follows the kind (header, footer, child) of the position whose type was last asked for. */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int type = judgeType(mTempPosition);
        int layout = type == TYPE_HEADER ? getHeaderLayout(viewType)
                : type == TYPE_FOOTER ? getFooterLayout(viewType) : getChildLayout(viewType);
        View view = LayoutInflater.from(mContext).inflate(layout, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int groupPosition = getGroupPositionForPosition(position);
        int type = judgeType(position);
        if (type == TYPE_HEADER) {
            onBindHeaderViewHolder((BaseViewHolder) holder, groupPosition);
        } else if (type == TYPE_FOOTER) {
            onBindFooterViewHolder((BaseViewHolder) holder, groupPosition);
        } else if (type == TYPE_CHILD) {
            onBindChildViewHolder((BaseViewHolder) holder, groupPosition,
                    getChildPositionForPosition(groupPosition, position));
        }
    }
}
