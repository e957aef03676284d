/*
 * Routed provider for the push initialize path. Both init overloads do nothing, so resolving it
 * triggers no work.
 */
package cn.valmeno.xrb.push.service

import android.content.Context
import cn.valmeno.xrb.base.sdk.PushInitializeService
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.model.Token

@Route(path = "/push_module/initialize/index")
class PushInitializeServiceImpl : PushInitializeService{
    override fun init(context: Context?) {
    }

    override fun init(token: Token?) {
    }

}
