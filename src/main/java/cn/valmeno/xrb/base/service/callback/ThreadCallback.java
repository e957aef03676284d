/*
 * Wraps another ResultListener and hands each result to ThreadHelper.runOnMainThread, so the
 * delegate receives it on the main thread whatever thread produced it.
 */
package cn.valmeno.xrb.base.service.callback;

import cn.valmeno.xrb.base.service.thread.ThreadHelper;

public class ThreadCallback<T> extends ResultListener<T> {

    ResultListener<T> delegate;

    public ThreadCallback(ResultListener<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onResult(final T result) {
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.onResult(result);
            }
        });
    }

}
