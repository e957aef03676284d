/*
 * A ViewModel base that owns two lifetimes: a CompositeDisposable for Rx subscriptions and a
 * Job-backed coroutine scope on the main thread. launchUI starts coroutines in that scope, and
 * runInBackground moves work to Dispatchers.Default. onCleared cancels the Job, which stops every
 * coroutine launched here. onClickDebounced registers its click subscription in the composite,
 * which clearDisposables disposes.
 */
package cn.valmeno.xrb.base.ui

import android.view.View
import androidx.lifecycle.ViewModel
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class BaseFacade : ViewModel() {

    /**
     * Created on first use, so a facade that never subscribes never allocates one.
     */
    private val mCompositeDisposable by lazy {
        CompositeDisposable()
    }

    // 用来为 Coroutines 统一指定 Context 类似于 RX 里面的调度器
    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    fun clearDisposables() {
        // Once disposed, the composite stays disposed, and any disposable added later through
        // addDisposable is disposed immediately.
        mCompositeDisposable.dispose()
    }

    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }

    /**
     * 交给 mCompositeDisposable 统一管理
     */
    fun addDisposable(disposable: Disposable?) {
        if (disposable!=null)
            mCompositeDisposable.add(disposable)
    }

    fun launchUI(block: suspend CoroutineScope.() -> Unit) {
        scope.launch { block() }
    }

    suspend fun <T> runInBackground(block: suspend CoroutineScope.() -> T): T {
        return withContext(Dispatchers.Default, block)
    }

    fun onClickDebounced(
        view: View,
        time: Long,
        consumer: Consumer<in Any>?
    ) {

        // With a null consumer no click subscription is created.
        if (consumer == null) return

        addDisposable(
            RxView.clicks(view)
                .throttleFirst(time, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer))
    }

}
