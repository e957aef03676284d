/*
 * Wraps single values into one-shot Rx streams and provides transformers that move work to the IO
 * scheduler with results on the Android main thread. Other transformers unwrap a BaseRes envelope:
 * they check the response code, then hand the data to toObservable or toFlowable. Those turn a
 * null payload into an APIServerException error, so callers get either exactly one item followed
 * by completion, or an error.
 */
package cn.valmeno.xrb.base.service.utils

import cn.valmeno.xrb.base.service.exception.APIServerException
import im.valmeno.xrb.http.BaseRes
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxUtils {

fun <T> toFlowable(a: T?): Flowable<T> {
    return createFlowable(a)
}

fun <T> toObservable(a: T?): Observable<T> {
    return createObservable(a)
}


@JvmStatic
fun <T> applySchedulers(): FlowableTransformer<T, T> {

    // Upstream work is subscribed on the IO pool, and every downstream callback is delivered on
    // the main thread.
    return FlowableTransformer { observable ->
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}

private fun <T> createObservable(a: T?): Observable<T> {
    return Observable.create { emitter ->
        try {
            // A null value becomes an error with code -500 instead of an empty completion, so
            // subscribers never see a silent empty stream.
            if (a == null) {
                emitter.onError(APIServerException(-500, null))
            } else {
                emitter.onNext(a)
                emitter.onComplete()
            }

        } catch (e: Exception) {
            emitter.onError(e)
        }
    }
}

/**
 * BaseRes 脱壳
 */
fun <T> unwrapObservable(): ObservableTransformer<BaseRes<T>, T> {
    return ObservableTransformer { upstream ->
        upstream.flatMap { res ->
            if (res.code == 0 || res.code == 200) {
                toObservable(res.data)
            } else Observable.error(APIServerException(res.code, res.message))
        }
    }
}

/**
 * BaseRes 脱壳
 */
@JvmStatic
fun <T> unwrapFlowable(): FlowableTransformer<BaseRes<T>, T> {
    return FlowableTransformer { upstream ->
        upstream.flatMap { res ->
            if (res.code == 0 || res.code == 200) {
                toFlowable(res.data)
            } else Flowable.error(APIServerException(res.code, res.message))
        }
    }
}

private fun <T> createFlowable(a: T?): Flowable<T> {
    // BUFFER keeps the single item until the subscriber requests it, and with only one item the
    // buffer stays that size.
    return Flowable.create({ emitter ->
        try {
            if (a == null) {
                emitter.onError(APIServerException(-500, null))
            } else {
                emitter.onNext(a)
                emitter.onComplete()
            }

        } catch (e: Exception) {
            emitter.onError(e)
        }

    }, BackpressureStrategy.BUFFER)
}
}
