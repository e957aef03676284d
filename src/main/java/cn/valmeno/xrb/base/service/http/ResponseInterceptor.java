/*
 * Base OkHttp interceptor that lets subclasses change each outgoing request and inspect JSON
 * replies. intercept calls prepareRequest and sends the request. For URLs that shouldIntercept
 * accepts, it reads a JSON body fully into memory and parses it as BaseNewSO. On a nonzero code,
 * checkBusinessError either throws APIServerException or returns a request to send one more time.
 * Reading consumes the body, so the response is rebuilt over a buffered copy and callers still
 * receive the whole body.
 */
package cn.valmeno.xrb.base.service.http;

import cn.valmeno.xrb.base.service.exception.APIServerException;
import cn.valmeno.xrb.base.service.model.BaseNewSO;
import cn.valmeno.xrb.base.service.utils.QtLog;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.BufferedSource;
import okio.Okio;

/**
 * 拦截服务器返回数据进行统一处理
 */
public class ResponseInterceptor implements Interceptor {
    /**
     * Created lazily by getGson and then reused for every response.
     */
    Gson gson;

    public Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }


    /**
     * 是否对指定地址进行拦截, 由子类实现
     *
     * @param url 请求地址
     * @return true  拦截
     */
    protected boolean shouldIntercept(String url) {
        throw null;
    }

    /**
     * Only replies whose Content-Type starts with application/json are handled; a missing body or
     * any other type passes through untouched.
     */
    Response handleJsonResponse(Response response, Chain chain, Request preRequest) throws APIServerException {
        ResponseBody responseBody = response.body();

        if (responseBody == null) {

            return response;
        }
        InputStream input = responseBody.byteStream();
        if (input == null) {

            return response;
        }
        String contentType = response.header("Content-Type");
        if (contentType != null && contentType.startsWith("application/json")) {
            // The whole body is buffered in memory here. One copy feeds the parser, and a fresh
            // copy from the same buffer later becomes the returned body.
            CachedStream cachedStream = new CachedStream(input);
            InputStream inputStream = cachedStream.toInputStream();
            InputStreamReader reader = null;
            Request rebuildRequest = null;
            try {
                String contentEncode = response.header("Content-Encoding");
                // Only the exact value gzip triggers decompression, and only for parsing. The
                // cached bytes stay as received, so the rebuilt body is byte-for-byte the
                // original.
                if (contentEncode != null && contentEncode.equals("gzip")) {
                    //使用GZIPInputStream来转换一下Stream再放入InputStreamReader中
                    GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
                    reader = new InputStreamReader(gzipInputStream);
                } else {
                    reader = new InputStreamReader(inputStream);
                }

                // A body Gson cannot map, or an empty one that gives a null result, ends in the
                // generic catch below: it is logged and the buffered body is still returned.
                BaseNewSO baseResp = getGson().fromJson(reader, BaseNewSO.class);
                // Code 0 is the only value that skips checkBusinessError.
                if (baseResp.getCode() != 0) {
                    rebuildRequest = checkBusinessError(baseResp, response);
                }

            } catch (APIServerException e) {
                // Rethrown so business errors reach the caller instead of being logged like parse
                // failures.
                throw e;
            } catch (Exception e) {
                QtLog.logThrowable(e);
            } finally {
                Util.closeQuietly(reader);
                Util.closeQuietly(inputStream);
            }
            // A rebuilt request goes once through the rest of the chain, and its response replaces
            // the first one without being parsed. If that send fails, the first response is
            // returned with its buffered body.
            if (rebuildRequest != null) {
                try {
                    response = chain.proceed(rebuildRequest);
                } catch (IOException e) {
                    e.printStackTrace();
                    response = rebuildResponse(response, responseBody, cachedStream);
                }
            } else {
                response = rebuildResponse(response, responseBody, cachedStream);
            }

        }
        return response;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // prepareRequest must run before proceed so that a subclass such as the signer changes
        // what is actually sent. The same prepared request is then used for the URL check.
        Request request = prepareRequest(chain.request());
        Response response = chain.proceed(request);
        return interceptResponse(response, chain, request);
    }

    /**
     * 处理需要拦截的返回数据, APIServerException 业务异常向上抛出
     *
     * @param preRequest 真实请求request
     */
    protected Response interceptResponse(Response response, Chain chain, Request preRequest) throws APIServerException {
        // Any exception other than APIServerException is printed and the response is returned as
        // it stands, so a failing check lets the reply through.
        try {
            if (shouldIntercept(preRequest.url().toString())) {
                response = handleJsonResponse(response, chain, preRequest);
            }
        } catch (APIServerException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();

        }

        return response;
    }

    /**
     * Each call builds a new ByteArrayInputStream, so the same cache can back more than one body.
     */
    private Response rebuildResponse(Response response, ResponseBody responseBody, CachedStream cachedStream) {
        InputStream stream = cachedStream.toInputStream();
        return response.newBuilder()
                .body(new CachedResponseBody(responseBody, stream))
                .build();
    }


    /**
     * By default the request passes through unchanged; subclasses override this to add headers
     * before sending.
     */
    protected Request prepareRequest(Request preRequest) {

        return preRequest;
    }

    /**
     * Base rule: a nonzero code throws only when the HTTP status is outside 200–299. Otherwise
     * null means no resend, and the response is kept.
     */
    protected Request checkBusinessError(BaseNewSO baseResp, Response preResponse) throws APIServerException {
        if (!preResponse.isSuccessful()) {
            throw new APIServerException(baseResp);
        }
        return null;
    }

    /**
     * Copies a stream into memory in 1024-byte reads until end of stream, and keeps whatever was
     * read before any read error. With null input nothing is buffered and toInputStream returns
     * null.
     */
    private static class CachedStream {
        private ByteArrayOutputStream buffer = null;

        public CachedStream(InputStream inputStream) {
            if (inputStream == null) {

                return;
            }
            buffer = new ByteArrayOutputStream();
            byte[] base = new byte[1024];
            int len;
            try {
                while ((len = inputStream.read(base)) > -1) {
                    buffer.write(base, 0, len);
                }
                buffer.flush();
            } catch (IOException e) {
                e.printStackTrace();

            }
        }

        public InputStream toInputStream() {
            if (buffer == null) return null;
            return new ByteArrayInputStream(buffer.toByteArray());
        }
    }

    /**
     * Presents the cached bytes as a body while reporting the original body's length and media
     * type.
     */
    private static class CachedResponseBody extends ResponseBody {
        private final ResponseBody delegate;
        private final BufferedSource bufferedSource;

        public CachedResponseBody(ResponseBody body, InputStream playedStream) {
            delegate = body;
            bufferedSource = Okio.buffer(Okio.source(playedStream));
        }

        @Override
        public long contentLength() {
            return delegate.contentLength();
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public BufferedSource source() {
            return bufferedSource;
        }
    }
}
