// Stand-in for the hosted back end's Android SDK, written for this app: it keeps the data in
// memory in the app's own process (see stubs/ in the README).
package com.avos.avoscloud;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/** Set-up and SMS verification: a code "sent" to a phone is written to the log and kept. */
public class AVOSCloud {
    private static final SecureRandom random = new SecureRandom();
    /** phone -> {code, expiry time in ms} */
    private static final Map<String, Object[]> smsCodes = new HashMap<String, Object[]>();

    /** Any keys are accepted. */
    public static void initialize(Context context, String applicationId, String clientKey) {
    }

    /** Makes a random 6-digit code for phone, valid ttlMinutes, logs it (tag "SMS") and keeps it. */
    public static void requestSMSCode(String phone, String applicationName, String operation, int ttlMinutes) throws AVException {
        String code = String.format("%06d", random.nextInt(1000000));
        synchronized (smsCodes) {
            smsCodes.put(phone, new Object[]{code, System.currentTimeMillis() + ttlMinutes * 60000L});
        }
        Log.i("SMS", applicationName + " " + operation + ": code " + code + " to " + phone + ", valid " + ttlMinutes + " min");
    }

    /** Answers null for the code last sent to phone while it is valid, an AVException otherwise. */
    public static void verifySMSCodeInBackground(String code, String phone, final AVMobilePhoneVerifyCallback callback) {
        Object[] sent;
        synchronized (smsCodes) {
            sent = smsCodes.get(phone);
        }
        boolean ok = sent != null && sent[0].equals(code) && System.currentTimeMillis() <= (Long) sent[1];
        final AVException result = ok ? null : new AVException(AVException.INVALID_SMS_CODE, "Invalid SMS code.");
        AVStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(result);
            }
        });
    }

    /** The last code sent to phone (for a run or a test to read), null if none. */
    public static String getLastSMSCode(String phone) {
        synchronized (smsCodes) {
            Object[] sent = smsCodes.get(phone);
            return sent == null ? null : (String) sent[0];
        }
    }

    /** Empties the store, logs out and forgets the SMS codes (for tests). */
    public static void resetForTest() {
        AVStore.clear();
        AVUser.logOut();
        synchronized (smsCodes) {
            smsCodes.clear();
        }
    }
}
