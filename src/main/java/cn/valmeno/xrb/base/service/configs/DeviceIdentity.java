/*
 * Creates a random installation id on first use, stores it in private preferences, and serves it
 * from one shared instance afterwards.
 */
package cn.valmeno.xrb.base.service.configs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The id of this installation: made once on this device and kept in its preferences.
 */
public class DeviceIdentity {

    private static final String PREFS = "device_identity";
    private static final String KEY_DEVICE_ID = "device_id";

    private static volatile DeviceIdentity instance;

    private final String deviceId;

    private DeviceIdentity(String deviceId) {
        this.deviceId = deviceId;
    }

    public static DeviceIdentity getInstance(Context context) {
        // Double-checked locking on the volatile field: only the first caller reads or writes the
        // preferences, and the context of later calls is ignored.
        if (instance == null) {
            synchronized (DeviceIdentity.class) {
                if (instance == null) {
                    SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                    String id = prefs.getString(KEY_DEVICE_ID, null);
                    if (id == null) {
                        // A UUID with its four dashes removed: 32 hex characters.
                        id = UUID.randomUUID().toString().replace("-", "");
                        // apply writes in the background; the id is already held in memory for
                        // this process.
                        prefs.edit().putString(KEY_DEVICE_ID, id).apply();
                    }
                    instance = new DeviceIdentity(id);
                }
            }
        }
        return instance;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
