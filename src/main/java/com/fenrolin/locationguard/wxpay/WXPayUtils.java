/*
 * Starts a WeChat payment from an order number and nonce. Pay fills a PayReq with the app id and
 * merchant id from SharePManager and a timestamp in seconds. It signs six fields with the merchant
 * key through sign, then registers the app id and sends the request through a fresh IWXAPI.
 */
package com.fenrolin.locationguard.wxpay;

import android.content.Context;

import com.fenrolin.locationguard.base.MyApp;
import com.fenrolin.locationguard.utils.commonutil.SharePManager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 微信支付：用服务端下发的商户配置（SharePManager）组装并签名支付请求，交给微信。
 * The answer comes back through wxapi.WXPayEntryActivity.
 */
public class WXPayUtils {

    /**
     * orderNo goes into prepayId, so callers must pass the prepay id the server issued, together
     * with its nonce.
     */
    public static void Pay(String orderNo, String nonceStr) {
        Context context = MyApp.getContext();
        String appId = SharePManager.getWX_APP_ID();

        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = SharePManager.getWX_SHANGHU_ID();
        req.prepayId = orderNo;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = nonceStr;
        // The timestamp is in whole seconds, for example 1700000000123 ms becomes "1700000000".
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

        // These six lower-case keys are the names that get signed. The TreeMap keeps them in key
        // order: appid, noncestr, package, partnerid, prepayid, timestamp.
        Map<String, String> fields = new TreeMap<>();
        fields.put("appid", req.appId);
        fields.put("partnerid", req.partnerId);
        fields.put("prepayid", req.prepayId);
        fields.put("package", req.packageValue);
        fields.put("noncestr", req.nonceStr);
        fields.put("timestamp", req.timeStamp);
        req.sign = sign(fields, SharePManager.getWX_ZHIFU_KEY());

        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        // The app id is registered before sendReq on every call.
        api.registerApp(appId);
        api.sendReq(req);
    }

    /**
     * Upper-case hex MD5 of the fields sorted by key as "k=v&...", followed by "&key=" and the merchant key.
     */
    public static String sign(Map<String, String> fields, String key) {
        StringBuilder text = new StringBuilder();
        // Copying into a TreeMap sorts the keys whatever map type the caller passes. A null value
        // is written as an empty value, as in "k=".
        for (Map.Entry<String, String> entry : new TreeMap<>(fields).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        text.append("&key=").append(key == null ? "" : key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The & 0xff mask turns each byte into 0–255, so every byte prints as exactly two
                // upper-case hex digits. For example, byte -1 prints as "FF" and byte 10 as "0A".
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // If the digest cannot be computed, the signature is an empty string and no exception
            // reaches the caller.
            return "";
        }
    }
}
