/*
 * Builds ad requests and derives an uppercase hex MD5 of the device's ANDROID_ID. getAdsDevicesId
 * chains getDeviceId into MD5 and falls back to a fixed constant when either step yields nothing.
 */
package co.jp.welromex.vizopic.view.ads;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class VizoAdsHelper {

    public static AdRequest.Builder createRequest(Context context) {
        AdRequest.Builder builder = new AdRequest.Builder();
        // Every request built here registers the same fixed test device identifier.
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        return builder;
    }

    public static String getAdsDevicesId(Context context) {
        String adsDeviceId = MD5(getDeviceId(context));
        // MD5 returns null for an empty id or a digest failure, and isEmpty treats null as empty,
        // so both cases end in the constant below.
        if (!TextUtils.isEmpty(adsDeviceId)) return adsDeviceId.toUpperCase();
        return "B3EEABB8EE11C2BE770B684D95219ECB";
    }

    private static String MD5(String value) {
        if (TextUtils.isEmpty(value)) return null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] byteArray = digest.digest(value.getBytes("UTF-8"));
            StringBuilder hexString = new StringBuilder();
            for (byte aByteArray : byteArray) {
                // The OR with 0x100 forces three hex digits and substring keeps the last two,
                // which zero-pads each byte: 0x0A becomes 0x10A, then "10a", then "0a".
                hexString.append(Integer.toHexString(0xFF & aByteArray | 0x100).substring(1, 3));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return null;
        }
    }

    private static String getDeviceId(Context context){
        try {
            // Any exception here becomes an empty string, which MD5 then turns into null.
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return "";
        }
    }

}
