package cn.valmeno.xrb.board.ui.widget.label;

import android.view.View;

import java.util.List;

/**
 * 纯粹根据列表模式，内部不持有view，在getView时返回出去
 */
public abstract class TagAdapter<T> {

    /**
     * 自定义布局设置数据
     *
     * @param flowLayout 父容器
     * @param position   data下标
     * @param t          每一项数据
     * @return 返回子view
     */
    public abstract View getView(FlowLayout flowLayout, int position, T t);
    /**
     * 根据position获取数据
     *
     * @param position 下标
     * @return 泛型数据
     */
    public abstract T getItem(int position);


    /**
     * LabelFlowLayout reads entry i as item i's estimated width in pixels, so the list must have
     * getCount() entries.
     */
    public abstract List<Integer> getPreCheckedList();

    /**
     * 返回总条数
     *
     * @return 总条数
     */
    public abstract int getCount();

}
