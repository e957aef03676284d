/*
 * Declares typed get and put of values by key, plus removal, clearing, whole-map reads and
 * persisting through apply or commit.
 */
package cn.valmeno.multiprocesssp.lib

/**
 *  支持多进程的 SharedPreferences 操作
 */
interface MultiProcessPrefs {

    fun <Value> get(key: String, clazz: Class<Value>, default: Value): Value

    fun <Value> put(key: String, clazz: Class<Value>, value: Value)

    fun apply()

    fun commit(): Boolean

    fun clear()

    fun getAll(): Map<String, *>

    fun remove(key: String)
}
