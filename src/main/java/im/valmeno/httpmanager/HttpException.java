package im.valmeno.httpmanager;

import java.io.IOException;

/**
 * 请求异常
 *
 */
public class HttpException extends IOException {
    /**
     * HTTP status or server error code; 0 when the failure has none.
     */
    int code;

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }

    public int getCode() {
        return code;
    }
}
