/*
 * HttpException built from a status code and message, which the overloaded constructors take from
 * a BaseNewSO, an ErrorCode or a BaseRes.
 */
package cn.valmeno.xrb.base.service.exception;

import cn.valmeno.xrb.base.service.model.BaseNewSO;

import im.valmeno.httpmanager.HttpException;
import im.valmeno.xrb.ErrorCode;
import im.valmeno.xrb.http.BaseRes;

public class APIServerException extends HttpException {
    public APIServerException(int statusCode, String errorMessage) {
        super(statusCode, errorMessage);
    }

    public APIServerException(BaseNewSO baseSO) {
        // Code comes from getCode(), the message from the public field.
        this(baseSO.getCode(), baseSO.message);
    }

    public APIServerException(ErrorCode baseSO) {
        this(baseSO.getCode(), baseSO.getMessage());
    }

    public APIServerException(BaseRes res) {
        this(res.getCode(), res.getMessage());
    }

    public APIServerException(String message) {
        super(message);
    }
}
