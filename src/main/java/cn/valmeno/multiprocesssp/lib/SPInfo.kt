package cn.valmeno.multiprocesssp.lib

import android.content.SharedPreferences

/**
 * SharedPreferences 多进程共享文件信息
 * @param name SharedPreferences 文件名
 * @param sharedPreferences SharedPreferences 文件对象
 */
data class SPInfo(val name: String, val sharedPreferences: SharedPreferences) {

    /**
     * Created on first access and then reused, so all writes through this SPInfo share one editor.
     */
    val edit: SharedPreferences.Editor by lazy { sharedPreferences.edit() }

}
