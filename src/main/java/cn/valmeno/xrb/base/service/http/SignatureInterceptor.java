/*
 * Adds a Signature header to each request before it is sent and, as a ResponseInterceptor
 * subclass, inspects every JSON reply. The signature combines the current time, a random nonce,
 * the app secret, the configured user agent and either the sorted query string (GET) or the
 * request body (other methods). The combined bytes go through Crypto.b and the result is
 * hex-encoded. When a reply carries code 10304, the server's Date header sets a clock offset in
 * LeadTimeClock and the request is signed again for one resend.
 */
package cn.valmeno.xrb.base.service.http;

import android.text.TextUtils;

import cn.valmeno.crypto.Crypto;
import cn.valmeno.xrb.base.service.AppContext;
import cn.valmeno.xrb.base.service.configs.AppConfig;
import cn.valmeno.xrb.base.service.configs.LeadTimeClock;
import cn.valmeno.xrb.base.service.exception.APIServerException;
import cn.valmeno.xrb.base.service.model.BaseNewSO;
import cn.valmeno.xrb.base.service.utils.QtLog;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class SignatureInterceptor extends ResponseInterceptor {
    /**
     * Mixed into the signed bytes and, when it is not empty, appended in plain form to the header
     * value.
     */
    private String appSecret;

    public SignatureInterceptor(String appSecret) {
        this.appSecret = appSecret;
    }

    /**
     * Returns the body text decoded in the body's charset, falling back to UTF-8. With no content
     * type, or when writing the body fails, it returns an empty string, so such bodies sign as
     * empty data.
     */
    private static String readBody(Request request) {
        RequestBody body = request.body();
        String charset = "";
        try {
            Buffer requestBuffer = new Buffer();
            body.writeTo(requestBuffer);
            Charset charset1 = Charset.forName("UTF-8");
            MediaType contentType = body.contentType();
            if (contentType != null) {
                charset1 = contentType.charset(charset1);
                if (charset1 != null) {
                    charset = requestBuffer.readString(charset1);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return charset;
    }

    /**
     * Builds a canonical query string: keys come out in TreeMap order, and repeated values are
     * sorted and bracketed. For example ?b=2&a=y&a=x gives a=[x,y]&b=2. Values are HttpUrl's
     * decoded forms, and a URL with no parameters gives an empty string.
     */
    private static String buildQueryString(Request request) {
        TreeMap<String, String> queryParameterMap = new TreeMap<>();
        HttpUrl url = request.url();
        Set<String> queryParameterNames = url.queryParameterNames();
        List<String> parameterNames = new ArrayList<>(queryParameterNames);
        int size = parameterNames.size();
        String queryString = "";
        if (size > 0) {

            for (int i = 0; i < parameterNames.size(); i++) {
                String name = parameterNames.get(i);
                List<String> queryParameterValues = url.queryParameterValues(name);
                List<String> list = new ArrayList<>();
                list.addAll(queryParameterValues);
                String valuesList = "";
                if (list.size() > 1) {
                    Collections.sort(list);
                    valuesList += "[";
                    for (int sortI = 0; sortI < list.size(); sortI++) {
                        valuesList += list.get(sortI);
                        if (sortI == list.size() - 1) {
                            valuesList += "]";
                        } else {
                            valuesList += ",";
                        }
                    }
                } else if (list.size() == 1) {
                    valuesList = list.get(0);
                }
                queryParameterMap.put(name, valuesList);
            }

            Set<String> parameterMapKey = queryParameterMap.keySet();
            for (Iterator keyIterator = parameterMapKey.iterator(); keyIterator.hasNext(); ) {
                String key = (String) keyIterator.next();
                queryString += key + "=" + queryParameterMap.get(key);
                if (keyIterator.hasNext()) {
                    queryString += "&";
                }
            }
        }

        return queryString;
    }

    @Override
    protected Request prepareRequest(Request preRequest) {

        try {
            // If signing fails, the error is printed and the request goes out without a Signature
            // header instead of failing the call.
            String signatureValue = buildSignature(preRequest);

            preRequest = preRequest.newBuilder()
                    .addHeader("Signature", signatureValue)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The base result is discarded; the signed request is the one that proceeds.
        super.prepareRequest(preRequest);
        return preRequest;

    }

    /**
     * 生成签名
     */
    public String buildSignature(Request request) {
        // The same time value is used both in the signed bytes and in the header text.
        long time = AppContext.getCurrentTime();
        Random random = new Random();
        // nextInt(0xFFFF) yields 0 to 65534; the modulo leaves that unchanged, and +1 shifts the
        // range to 1 to 65535.
        int nonce = random.nextInt(0xFFFF) % 0xFFFF + 1;

        String method = request.method();
        String data = "";
        // Only the exact string GET signs the query; every other method signs the body text.
        if (method.equals("GET")) {
            data = buildQueryString(request);
        } else {
            data = readBody(request);
        }
        // Fields are joined with no separators and encoded in the platform default charset. For
        // example, time 1000 and nonce 42 start the string as 100042.
        byte[] retCombined = (time + "" + nonce + appSecret + AppConfig.getInstance(AppContext.app).userAgent + data).getBytes();
        byte[] digest = Crypto.b(retCombined, retCombined.length);
        String signatureValue = toHex(digest);
        // The header value reads HEX|time|nonce, with |secret added only when the secret is not
        // empty.
        signatureValue += "|" + time + "|" + nonce;
        if (!TextUtils.isEmpty(appSecret)) {

            signatureValue += "|" + appSecret;
        }
        return signatureValue;
    }

    /**
     * Produces uppercase hex with two characters per byte. For example, byte -91 masks to 165,
     * giving A (165>>>4 is 10) and then 5 (165&15); null input returns null.
     */
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] hexDigits = "0123456789ABCDEF".toCharArray();
        char[] resultCharArray = new char[bytes.length * 2];

        for (int index = 0; index < bytes.length; index++) {
            int n = bytes[index] & 0XFF;
            resultCharArray[index * 2] = hexDigits[n >>> 4];
            resultCharArray[index * 2 + 1] = hexDigits[n & 0X0F];
        }

        return new String(resultCharArray);
    }

    @Override
    protected Request checkBusinessError(BaseNewSO baseResp, Response preResponse) throws APIServerException {
        //时间不正确返回

        if (baseResp.getCode() == 10304) {
            try {
                //更改后重新请求
                String serverDateStr = preResponse.header("Date");
                // Date.parse turns the HTTP date into epoch milliseconds. A missing or unreadable
                // header throws, and the catch below then falls back to the base rule.
                long serverDate = Date.parse(serverDateStr);
                // The value is positive when the server is ahead; for example, a server 5000 ms
                // ahead gives leadTime 5000.
                long leadTime = serverDate - System.currentTimeMillis();
                LeadTimeClock.getInstance(AppContext.app).setLeadTime(leadTime);
                QtLog.logDebug("need_update_time", "ServerTime:" + serverDateStr + ",FormatTime:" + serverDate + ",LeadTime:" + leadTime);

                // preResponse.request() is the request as it was sent, so its old Signature header
                // is removed before the new one is added. Returning it makes the base class send
                // it once more.
                String signatureValue = buildSignature(preResponse.request());
                Request rebuildRequest = preResponse.request().newBuilder()
                        .removeHeader("Signature")
                        .addHeader("Signature", signatureValue)
                        .build();
                return rebuildRequest;
            } catch (Exception e) {
                e.printStackTrace();
                QtLog.logDebug("need_update_time", "error msg:" + e.getLocalizedMessage());
            }

        }
        // Other codes, and a 10304 recovery that failed, fall to the base rule, which throws only
        // for statuses outside 200–299.
        return super.checkBusinessError(baseResp, preResponse);
    }

    @Override
    protected boolean shouldIntercept(String url) {
        // Every URL is accepted, so each JSON reply through this interceptor is parsed for its
        // code.
        return true;
    }
}
