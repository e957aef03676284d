/*
 * Passes a finished login's outcome to a listener as a Runnable: run checks the stored status code
 * and calls onComplete with a JSON object holding the auth code, onError with a UiError built from
 * the error code and message, or onCancel. The callback must be a QTApiImpl.PendingLogin, because
 * run casts it to reach its listener.
 */
package app.login.callback;

import app.login.qtapi.QTApiImpl;
import cn.valmeno.lib.open.login.IQTAPI;
import cn.valmeno.lib.open.login.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginCallbackTask


implements Runnable {

    public final Integer code;

    public final String authCode;

    public final IQTAPI.LoginTask callback;
    public final Integer errorCode;
    public final String errorMessage;

    public LoginCallbackTask(Integer code, String authCode, IQTAPI.LoginTask callback, Integer errorCode, String errorMessage) {

        this.code = code;
        this.authCode = authCode;
        this.callback = callback;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public final void run() {
        // Code 1 means success, 3 means error and 2 means cancel; a null code or any other value
        // makes run do nothing.
        if (code != null && code == 1) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("authCode", authCode);
                ((QTApiImpl.PendingLogin) callback).listener.onComplete(jo);

            } catch (JSONException e) {
                // A JSONException from put is rethrown unwrapped through sneakyThrow, so run can
                // keep the plain Runnable signature.
                throw LoginCallbackTask.<RuntimeException>sneakyThrow(e);
            }
        } else if (code != null && code == 3) {
            ((QTApiImpl.PendingLogin) callback).listener.onError(new UiError(errorCode,errorMessage,""));

        } else if (code != null && code == 2) {
            ((QTApiImpl.PendingLogin) callback).listener.onCancel();
        }
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
