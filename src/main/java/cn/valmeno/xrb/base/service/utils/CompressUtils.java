/*
 * Decodes compressed byte arrays: inflate runs a zlib Inflater over the whole input and gathers
 * its output, inflateToString decodes that output with a named charset, and gunzipToString reads a
 * GZIP stream to its end before decoding it. Errors are printed and turned into a null result
 * rather than thrown, so callers must check for null. closeQuietly is the shared helper that
 * closes the GZIP streams while swallowing checked exceptions.
 */
package cn.valmeno.xrb.base.service.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;

/**
 * 压缩工具类
 */
public class CompressUtils {
    /**
     * Gives the whole array to the inflater at once, then pulls output in chunks into a list of
     * boxed bytes, which is copied to a primitive array when the loop stops. outByte is assigned
     * only on the normal exit, so a DataFormatException returns null. An empty input makes
     * needsInput true at once and yields an empty array.
     */
    public static byte[] inflate(byte[] data) {
        Inflater decompresser = new Inflater();
        decompresser.setInput(data, 0, data.length);
        byte[] outByte = null;
        List<Byte> bs = new ArrayList<Byte>();
        while (true) {
            try {
                // The loop ends once the inflater has consumed all input, reached the end of the
                // stream or needs a dictionary, and everything collected so far becomes the result.
                if (decompresser.needsInput() || decompresser.finished() || decompresser.needsDictionary()) {
                    outByte = new byte[bs.size()];
                    for (int i = 0; i < outByte.length; i++) {
                        outByte[i] = (byte) bs.get(i);
                    }
                    break;
                } else {
                    // Each pass allocates a buffer as large as the compressed input; inflate
                    // reports how many bytes it wrote, and only that many are copied.
                    byte[] data2 = new byte[data.length];
                    int currentCount = decompresser.inflate(data2);
                    for (int i = 0; i < currentCount; i++) {
                        bs.add(data2[i]);
                    }
                }
            } catch (DataFormatException e) {
                e.printStackTrace();
                // 数据格式错误时返回 null
                break;
            }
        }
        // end() frees the inflater's native memory and runs on both the normal exit and the
        // DataFormatException exit.
        decompresser.end();
        return outByte;
    }

    /**
     * Returns null when inflation fails, and also when the charset name is not supported, after
     * printing that exception.
     */
    public static String inflateToString(byte[] data, String charset) {
        byte[] decompress = inflate(data);
        if (decompress == null) {
            return null;
        }
        String retVal = null;
        try {
            retVal = new String(decompress, 0, decompress.length, charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * 将GZip byte[]数据,解码成字符串
     */
    public static String gunzipToString(byte[] bs, String unicode) {
        // The stream buffer and the read chunk are both sized to the compressed length, and each
        // read appends len bytes until read returns -1 at the end of the GZIP data. Any
        // IOException, including a bad header thrown from the constructor or an unsupported
        // charset name, leaves result null. The finally closes gis before the array stream it
        // wraps.
        ByteArrayInputStream in = null;
        GZIPInputStream gis = null;
        String result = null;
        try {
            in = new ByteArrayInputStream(bs);
            gis = new GZIPInputStream(in, bs.length);
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            byte[] data = new byte[bs.length];
            int len;
            while ((len = gis.read(data)) != -1) {
                sb.write(data, 0, len);
            }
            result = new String(sb.toByteArray(), unicode);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(gis);
            closeQuietly(in);
        }
        return result;
    }

    /**
     * 关闭流
     */
    public static void closeQuietly(Closeable closeable) {
        // Null is ignored, so this can be called on a stream that was never constructed. Runtime
        // exceptions from close propagate; only checked exceptions are swallowed.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }
}
