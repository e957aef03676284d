// Stand-in for the network SDK's request finish event (anetwork, not served by any registry).
package anetwork.channel.aidl;

public class DefaultFinishEvent {
    public final int code;
    public final String desc;
    public final Object request;

    public DefaultFinishEvent(int code, String desc, Object request) {
        this.code = code;
        this.desc = desc;
        this.request = request;
    }
}
