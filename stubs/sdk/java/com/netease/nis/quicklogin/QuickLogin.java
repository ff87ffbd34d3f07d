// Stand-in for the Netease one-tap login SDK's QuickLogin (com.netease.nis.quicklogin).
// A plain stand-in: own code written from the app's callers, not the SDK's code.
// The operator comes from the SIM (TelephonyManager.getSimOperator): mobile 1, unicom 2, telecom 3,
// else 5. The number prefetch succeeds when the SIM reports a line number (getLine1Number).
// onePass plays the operator gateway: it posts that number to {server}quicklogin/token, where server is
// the system property locationguard.server, and hands back the token pair from which the stub backend's
// getphonebytoken recovers the number. Work runs in the background; answers come on the main thread.
// There is no login page, so quitActivity has nothing to close.
package com.netease.nis.quicklogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class QuickLogin {
    public static final String SERVER_PROPERTY = "locationguard.server";

    private static QuickLogin instance;

    private final Context context;
    private final String businessId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private QuickLogin(Context context, String businessId) {
        this.context = context;
        this.businessId = businessId;
    }

    public static synchronized QuickLogin getInstance(Context context, String businessId) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app || !String.valueOf(businessId).equals(instance.businessId)) {
            instance = new QuickLogin(app, businessId);
        }
        return instance;
    }

    public int getOperatorType(Context context) {
        String operator = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                operator = tm.getSimOperator();
            }
        } catch (RuntimeException e) {
            operator = null;
        }
        if (operator == null) {
            return 5;
        }
        switch (operator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return 1;
            case "46001":
            case "46006":
            case "46009":
                return 2;
            case "46003":
            case "46005":
            case "46011":
                return 3;
            default:
                return 5;
        }
    }

    public void prefetchMobileNumber(final QuickLoginPreMobileListener listener) {
        // The number is read on the calling thread, and the prefetch token passed back is fixed
        // text built from the business id rather than a token issued by the service.
        final String number = lineNumber();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (number.isEmpty()) {
                    listener.onGetMobileNumberError("", "预取号失败：SIM 卡未提供本机号码");
                } else {
                    listener.onGetMobileNumberSuccess("prefetch-" + businessId, mask(number));
                }
            }
        });
    }

    public void onePass(final QuickLoginTokenListener listener) {
        // Unlike the SDK, which gets its token through the operator's gateway, this stub takes the
        // number from the SIM itself; a SIM that reports no line number fails at once, without any
        // request.
        final String number = lineNumber();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = null;
                String accessToken = null;
                String error = null;
                if (number.isEmpty()) {
                    error = "取号失败：SIM 卡未提供本机号码";
                } else {
                    try {
                        JSONObject answer = postMobile(number);
                        JSONObject data = answer.optJSONObject("data");
                        if ("1001".equals(answer.optString("status")) && data != null
                                && !data.optString("token").isEmpty()) {
                            token = data.optString("token");
                            accessToken = data.optString("accessToken");
                        } else {
                            error = answer.optString("message", "取号失败");
                        }
                    } catch (Exception e) {
                        error = "取号失败：" + e.getMessage();
                    }
                }
                final String t = token;
                final String a = accessToken;
                final String message = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (message == null) {
                            listener.onGetTokenSuccess(t, a);
                        } else {
                            // The first argument is always empty text in this stub, whatever the
                            // failure.
                            listener.onGetTokenError("", message);
                        }
                    }
                });
            }
        }, "quicklogin-token").start();
    }

    public void quitActivity() {
    }

    /** The SIM's line number, digits only, without a leading +86; empty when there is none. */
    @SuppressWarnings("deprecation")
    private String lineNumber() {
        String number = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                number = tm.getLine1Number();
            }
        } catch (RuntimeException e) {
            number = null;
        }
        if (number == null) {
            return "";
        }
        number = number.replaceAll("[^0-9+]", "");
        if (number.startsWith("+86")) {
            number = number.substring(3);
        }
        return number.replace("+", "");
    }

    /**
     * The SDK gets the masked number from the operator; here it is masked locally to the first
     * three and last four digits, so 12345678901 gives 123****8901, and a number shorter than 8
     * digits is returned unmasked.
     */
    private static String mask(String number) {
        if (number.length() < 8) {
            return number;
        }
        return number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }

    private static JSONObject postMobile(String mobile) throws Exception {
        String base = System.getProperty(SERVER_PROPERTY);
        if (base == null || base.trim().isEmpty()) {
            throw new IllegalStateException("no gateway server set (" + SERVER_PROPERTY + ")");
        }
        base = base.trim();
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "quicklogin/token").openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(("mobile=" + URLEncoder.encode(mobile, "UTF-8")).getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IllegalStateException("gateway answered HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                text.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(text.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
