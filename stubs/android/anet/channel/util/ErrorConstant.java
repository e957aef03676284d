// Stand-in for the network SDK's error codes (anet, not served by any registry).
package anet.channel.util;

public class ErrorConstant {
    public static String getErrMsg(int code) {
        return code == -202 ? "request timed out" : "error " + code;
    }
}
