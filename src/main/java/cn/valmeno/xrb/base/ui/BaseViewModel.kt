/*
 * A ViewModel base that gives subclasses a main-thread coroutine scope tied to a Job. onCleared
 * cancels that Job, so every coroutine started through launch ends with the ViewModel.
 */
package cn.valmeno.xrb.base.ui

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class BaseViewModel : ViewModel() {

    // 用来为 Coroutines 统一指定 Context 类似于 RX 里面的调度器
    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    fun launch(block: suspend CoroutineScope.() -> Unit) {
        scope.launch { block() }
    }

    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }

    suspend fun <T> runInBackground(block: suspend CoroutineScope.() -> T): T {
        // Suspends the caller while block runs on Dispatchers.Default, then resumes it in its own
        // context with the block's result.
        return withContext(Dispatchers.Default, block)
    }
}
