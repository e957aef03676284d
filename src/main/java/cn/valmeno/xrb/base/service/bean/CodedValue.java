/*
 * Pairs a value with an integer code; the constructor's third argument is not stored.
 */
package cn.valmeno.xrb.base.service.bean;

public class CodedValue<T> {

    public int code;

    public T value;

    public CodedValue(T value, int code, int reserved) {
        this.value = value;
        this.code = code;
    }

}
