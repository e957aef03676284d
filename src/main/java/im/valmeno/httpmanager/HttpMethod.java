/*
 * Lists the HTTP request methods; GET is its only constant.
 */
package im.valmeno.httpmanager;

/**
 * 请求方法
 *
 */
public enum HttpMethod {
    GET
}
