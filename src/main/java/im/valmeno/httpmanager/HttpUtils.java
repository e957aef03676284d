/*
 * Static helpers for the request code: a UUID derived from text, and Gson parsing that reports
 * JSON errors as IOException.
 */
package im.valmeno.httpmanager;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.util.UUID;

/**
 * 工具类
 *
 */
public class HttpUtils {

    /**
     * The same text always gives the same name-based UUID, which gives each URL a fixed download
     * file name; on any exception, such as null text, a random UUID is returned instead.
     */
    public static String toUuid(String text) {
        try{
            return UUID.nameUUIDFromBytes(text.getBytes()).toString();
        }catch (Exception e){
            return  UUID.randomUUID().toString();
        }
    }


    public static <T> T fromJson3(Reader in, Class<T> clazz) throws IOException {
        try {
            return  new Gson().fromJson(in, clazz);
        }catch (JsonSyntaxException|JsonIOException e){
            throw new IOException(e);
        }
    }

}
