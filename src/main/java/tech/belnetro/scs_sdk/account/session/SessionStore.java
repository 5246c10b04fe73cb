/*
 * Holds the session in static fields, so it lasts only while the process lives. AuthCodeTask
 * writes the same values to SessionPrefs, which keeps them across restarts.
 */
package tech.belnetro.scs_sdk.account.session;

/**
 * The signed-in session of this process: phone, token and device id. Null until sign-in fills it.
 */
public class SessionStore {

    private static String phone;
    private static String token;
    private static String deviceId;

    public static String getPhone() {
        return phone;
    }

    public static void setPhone(String phone) {
        SessionStore.phone = phone;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        SessionStore.token = token;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setDeviceId(String deviceId) {
        SessionStore.deviceId = deviceId;
    }
}
