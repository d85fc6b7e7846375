package co.jp.welromex.vizopic.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import co.jp.welromex.vizopic.common.Config;
import co.jp.welromex.vizopic.player.LocationContent;
import co.jp.welromex.vizopic.util.database.entry.Effects;
import co.jp.welromex.vizopic.util.database.entry.ImageFolder;
import co.jp.welromex.vizopic.util.log.Log;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers: paths of a content's effect folders and frames, cache keys, screen size, time
 * texts, and places (reverse geocoding, map).
 */
public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    private Utils() {
    }

    /**
     * The folder of an effect of the content: <folder path>/<effect code>. A null effect gives the
     * original folder.
     */
    public static String getFullPathEffect(Effects effects, ImageFolder folder) {
        String code = (effects == null || effects.getEffectCode() == null)
                ? Config.IMAGE_FOLDER_ORIGIN : effects.getEffectCode();
        return String.format(Config.IMAGE_FULL_EFFECT, folder.getPath(), code);
    }

    /**
     * The frame file of an effect: <folder path>/<effect code>/frame_0007.jpg for index 7.
     */
    public static String getFullPath(Effects effects, ImageFolder folder, int index) {
        return getFullPathEffect(effects, folder) + File.separator
                + String.format(Locale.US, Config.IN_FRAME_FORMAT, index);
    }

    /**
     * The folder of the content's thumbnails, <folder path>/thumbnail, created when missing.
     *
     * @return the folder, or null when it cannot be created
     */
    public static File getThumbnailFolder(ImageFolder folder) {
        if (folder == null || folder.getPath() == null) {
            return null;
        }
        File dir = new File(folder.getPath(), Config.IMAGE_THUMBNAIL_FOLDER);
        if (dir.isDirectory() || dir.mkdirs()) {
            return dir;
        }
        return null;
    }

    /**
     * A key that is safe as a file name: the MD5 of the key in hex, or its hash code when MD5 is
     * missing.
     */
    public static String hashKeyForDisk(String key) {
        String cacheKey;
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(key.getBytes());
            cacheKey = bytesToHexString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            String hex = Integer.toHexString(0xFF & b);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * The disk-cache key of one frame of an effect: "<folder id>_<effect code>_<0007>", the key
     * CacheManger reads the frame with.
     */
    public static String getKeyImage(int index, Effects effects) {
        return String.format(Locale.US, Config.FORMAT_CACHE, effects.getFolderId(),
                effects.getEffectCode(), getKeyFromIndex(index));
    }

    /**
     * The index as at least four digits: 7 gives "0007".
     */
    public static String getKeyFromIndex(int index) {
        return String.format(Locale.US, Config.FORMAT_NAME, index);
    }

    /**
     * Size of the screen in pixels.
     */
    public static Size getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Seconds as "mm:ss": 75 gives "01:15".
     */
    public static String getTimeFormat(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The date part of a folder name shown as a date: "20170321" gives "2017/03/21". A text that
     * is no date is returned as it is.
     */
    public static String getDate(String date) {
        return reformat(date, "yyyyMMdd", "yyyy/MM/dd");
    }

    /**
     * The time part of a folder name shown as a time: "142305" gives "14:23". A text that is no
     * time is returned as it is.
     */
    public static String getTime(String time) {
        return reformat(time, "HHmmss", "HH:mm");
    }

    private static String reformat(String value, String from, String to) {
        if (value == null) {
            return "";
        }
        try {
            SimpleDateFormat in = new SimpleDateFormat(from, Locale.US);
            in.setLenient(false);
            return new SimpleDateFormat(to, Locale.US).format(in.parse(value));
        } catch (ParseException e) {
            return value;
        }
    }

    public static boolean hasM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * The place at the coordinates: the coordinates with the name, address and country the
     * Geocoder finds for them in the locale's language (left empty when it finds nothing).
     *
     * @return the place, or null for null coordinates
     */
    public static LocationContent getLocationContent(Context context, Locale locale, LatLng latLng) {
        if (latLng == null) {
            return null;
        }
        LocationContent content = new LocationContent(latLng.latitude, latLng.longitude);
        if (!Geocoder.isPresent()) {
            return content;
        }
        try {
            List<Address> addresses = new Geocoder(context, locale)
                    .getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                content.setName(address.getFeatureName());
                content.setCountry(address.getCountryName());
                StringBuilder lines = new StringBuilder();
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    if (lines.length() > 0) {
                        lines.append(", ");
                    }
                    lines.append(address.getAddressLine(i));
                }
                content.setAddress(lines.toString());
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "Geocoder failed", e);
        }
        return content;
    }

    /**
     * The picked place: its coordinates, name and address, with the country the Geocoder finds.
     */
    public static LocationContent getLocationContent(Context context, Locale locale, Place place) {
        if (place == null) {
            return null;
        }
        LocationContent content = getLocationContent(context, locale, place.getLatLng());
        if (content == null) {
            content = new LocationContent();
        }
        if (place.getName() != null) {
            content.setName(place.getName().toString());
        }
        if (place.getAddress() != null) {
            content.setAddress(place.getAddress().toString());
        }
        return content;
    }

    /**
     * Shows the place in a map application (Google Maps when there is one), else in the browser.
     */
    public static void openGoogleMap(Context context, LocationContent location) {
        String latLon = location.getLatitude() + "," + location.getLongitude();
        String label = location.getName() != null ? location.getName() : location.getAddress();
        Uri uri = Uri.parse("geo:" + latLon + "?q=" + Uri.encode(latLon + (label != null ? "(" + label + ")" : "")));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.google.com/maps/search/?api=1&query=" + Uri.encode(latLon)));
            if (!(context instanceof Activity)) {
                web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(web);
        }
    }
}
