/*
 * Base for callbacks that receive one result through onResult.
 */
package cn.valmeno.xrb.base.service.callback;

/**
 * 方法回调
 */
public abstract class ResultListener<T> {

    public abstract void onResult(T result);

}
