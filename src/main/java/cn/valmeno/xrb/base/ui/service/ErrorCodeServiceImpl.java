/*
 * Turns a throwable into a user-facing message through an ARouter-registered service.
 * getErrorMessage asks resolveErrorRes for a string resource. That method takes a numeric code
 * from getErrorCode and looks up an R.string field named error_<code> by reflection, falling back
 * to error_unknown. When only the fallback is found, the throwable's own message is shown if it is
 * non-empty. init must be called first because every path through getErrorMessage reads the stored
 * context.
 */
package cn.valmeno.xrb.base.ui.service;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.StringRes;

import java.lang.reflect.Field;

import cn.valmeno.xrb.base.sdk.exception.DataException;
import cn.valmeno.xrb.base.service.service.ErrorCodeService;
import cn.valmeno.xrb.base.service.utils.QtLog;
import cn.valmeno.xrb.base.ui.R;

import com.alibaba.android.arouter.facade.annotation.Route;

import im.valmeno.httpmanager.HttpException;

@Route(path = "/base_ui/error/")
public class ErrorCodeServiceImpl implements ErrorCodeService {
    /**
     * Set only by init and read by getErrorMessage on every path, so it stays null until init
     * runs.
     */
    Context context;

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public CharSequence getErrorMessage(Throwable throwable) {
        int errorMessage = resolveErrorRes(throwable);
        // A code with its own error_<code> string takes priority over the throwable's text.
        if (errorMessage != R.string.error_unknown) {
            return context.getString(errorMessage);
        }
        String unknowErr = extractMessage(throwable);
        return TextUtils.isEmpty(unknowErr) ? context.getString(errorMessage) : unknowErr;
    }

    @StringRes
    private int resolveErrorRes(Object response) {
        int code = getErrorCode(response);
        //如果没有识别出msgi,则表示是个未知异常
        int defMsgI = R.string.error_unknown;
        // -1 means no code could be found, and it is mapped to 1 so the lookup still tries
        // error_1.
        if (code == -1) {
            code = 1;
        }
        // Zero and negative codes skip the lookup and keep error_unknown.
        if (code > 0) {
            //如果是状态码错误
            String fieldName = "error_" + code;
            Class clazz = R.string.class;
            try {
                Field field = clazz.getDeclaredField(fieldName);
                // The field is static, so the argument to getInt is ignored. A code with no
                // matching field only logs and keeps the fallback.
                defMsgI = field.getInt(clazz);
            } catch (NoSuchFieldException e) {
                QtLog.logInfo(e.getMessage());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return defMsgI;
    }

    @Override
    public int getErrorCode(Object o) {
        // An Integer is returned as is, without the sign normalisation applied to parsed messages.
        if (o instanceof Integer) {
            return (int) o;
        }
        String message = "";
        if (o instanceof HttpException) {
            HttpException exception = (HttpException) o;
            if (exception.getCode() != 0) {
                return exception.getCode();
            }
            message = exception.getMessage();
        } else if (o instanceof DataException) {
            DataException exception = (DataException) o;
            if (exception.getCode() != 0) {
                return exception.getCode();
            }
            message = exception.getMessage();
        } else if (o instanceof Exception) {
            Exception exception = (Exception) o;
            message = exception.getMessage();
        } else if (o instanceof String) {
            message = (String) o;
        }
        // For example, "failed [-404]" yields the bracket contents "-404" and then 404. "500" has
        // no brackets and is parsed whole to 500. A null or non-numeric message ends in the catch
        // and returns -1.
        int code = -1;
        try {
            int begin = message.indexOf("[");
            int end = message.indexOf("]");
            // If ']' comes before '[', substring throws and the catch returns -1.
            if (begin > -1 && end > 0) {
                message = message.substring(begin + 1, end);
            }
            code = Integer.parseInt(message);
            code = code < 0 ? -code : code;
        } catch (Exception e) {
            QtLog.logError("Don't have '[' or ']'. e:" + e.getMessage());
        }
        return code;
    }

    private String extractMessage(Object o) {
        // An object that is not an exception gives an empty string, which getErrorMessage treats
        // like a null message.
        String message = "";
        if (o instanceof HttpException) {
            HttpException exception = (HttpException) o;
            message = exception.getMessage();
        } else if (o instanceof DataException) {
            DataException exception = (DataException) o;
            message = exception.getMessage();
        } else if (o instanceof Exception) {
            Exception exception = (Exception) o;
            message = exception.getMessage();
        }
        return message;
    }
}
