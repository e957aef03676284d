/*
 * An RxJava Observer whose subscribe, error and completion callbacks do nothing, so subclasses
 * need implement only onNext.
 */
package cn.valmeno.xrb.board.ui.facade;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class BaseObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }
}
