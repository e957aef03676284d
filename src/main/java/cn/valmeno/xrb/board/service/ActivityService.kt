package cn.valmeno.xrb.board.service

import com.alibaba.android.arouter.facade.template.IQtProvider

/**
 * <p>活动服务
 */
interface ActivityService : IQtProvider
