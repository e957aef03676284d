/*
 * Carries a failure message, set from the URL passed to the constructor.
 */
package cn.valmeno.xrb.file.service.model;

import im.valmeno.httpmanager.HttpException;

public class FailureInfo {

    public String message;

    public FailureInfo(String url, HttpException e) {
        this.message = url;
    }
}
