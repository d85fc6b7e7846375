/*
 * Converts between the app's database entry objects and SQLite rows, in both directions. getObject
 * reads the cursor's current row into a new instance of the requested entry class. It picks the
 * branch by instantiating the class and testing its type, then looks up each column by name.
 * contentValuesFromObject does the reverse, building ContentValues keyed by the same column names,
 * which DBManager passes to its insert and update calls. Neither method moves the cursor, so the
 * caller must place it on a row first.
 */
package co.jp.welromex.vizopic.util.database;

import android.content.ContentValues;
import android.database.Cursor;

import co.jp.welromex.vizopic.camera.CameraInfo;
import co.jp.welromex.vizopic.extract.VideoExtractor;
import co.jp.welromex.vizopic.player.PlayerInfo;
import co.jp.welromex.vizopic.util.database.entry.Adjust;
import co.jp.welromex.vizopic.util.database.entry.Caches;
import co.jp.welromex.vizopic.util.database.entry.ChannelItem;
import co.jp.welromex.vizopic.util.database.entry.Country;
import co.jp.welromex.vizopic.util.database.entry.Effects;
import co.jp.welromex.vizopic.util.database.entry.ImageFolder;
import co.jp.welromex.vizopic.util.database.entry.Location;
import co.jp.welromex.vizopic.util.database.entry.SocialNetwork;
import co.jp.welromex.vizopic.util.database.entry.Thumbnail;
import co.jp.welromex.vizopic.util.database.entry.Upload;
import co.jp.welromex.vizopic.util.log.Log;

import com.google.gson.Gson;

public class ConvertCursor {
  /**
   * Needs clazz to have an accessible no-argument constructor, because each branch test builds a
   * throwaway instance with newInstance. The first matching instanceof wins, so the order of the
   * chain decides which conversion a subclass gets. Null comes back for a class outside the chain
   * and when instantiation fails.
   */
  @SuppressWarnings({"unchecked", "ConstantConditions"}) public static <T> T getObject(Cursor cursor, Class<T> clazz) {
    if (cursor == null) {
      throw new IllegalArgumentException("Cursor is null");
    }

    try {
      if (clazz.newInstance() instanceof ImageFolder) {
        final ImageFolder imageFolder = new ImageFolder();
        // Columns are looked up by name, so the query behind the cursor must include every column
        // read in the chosen branch.
        imageFolder.setId(cursor.getLong(cursor.getColumnIndex("ID")));
        imageFolder.setName(cursor.getString(cursor.getColumnIndex("NAME")));
        imageFolder.setFormat(cursor.getString(cursor.getColumnIndex("FORMAT")));
        imageFolder.setAngle(cursor.getInt(cursor.getColumnIndex("ANGLE")));
        imageFolder.setRotate(cursor.getInt(cursor.getColumnIndex("ROTATE")));
        imageFolder.setDirection(
            cursor.getInt(cursor.getColumnIndex("DIRECTION")));
        imageFolder.setPath(cursor.getString(cursor.getColumnIndex("PATH")));
        // Only a stored 1 maps to PANORAMA, and any other value maps to OBJECT, for example 0 or
        // 2. contentValuesFromObject writes getType().getCode(), so a panorama folder reads back
        // as one only while PANORAMA's code is 1.
        imageFolder.setType(cursor.getInt(cursor.getColumnIndex("TYPE")) == 1
            ? VideoExtractor.ExtractType.PANORAMA : VideoExtractor.ExtractType.OBJECT);
        // The boolean put by contentValuesFromObject is stored as 1 or 0, so exactly 1 is needed
        // for true.
        imageFolder.setUploaded(cursor.getInt(cursor.getColumnIndex("UPLOADED")) == 1);
        imageFolder.setCount(cursor.getInt(cursor.getColumnIndex("COUNT")));
        // CONTENT_ID is read as a string here, while the ChannelItem branch reads its CONTENT_ID
        // as a long.
        imageFolder.setContentId(cursor.getString(cursor.getColumnIndex("CONTENT_ID")));
        // Add CameraInfo
        CameraInfo cameraInfo = new CameraInfo();
        // CAMERA_ID is read here but contentValuesFromObject never writes it. DBManager.insert adds
        // it on insert.
        cameraInfo.setCameraId(cursor.getInt(cursor.getColumnIndex("CAMERA_ID")));
        // The camera values live in the same FILE row and are nested into a fresh CameraInfo, so a
        // folder read back always has a non-null CameraInfo.
        cameraInfo.setScreenOrientation(cursor.getInt(cursor.getColumnIndex("SCREEN_ORIENTATION")));
        imageFolder.setCameraInfo(cameraInfo);
        return (T) imageFolder;
      } else if (clazz.newInstance() instanceof Effects) {
        final Effects effects = new Effects();
        effects.setId(cursor.getLong(cursor.getColumnIndex("ID")));
        // FILE_ID is read as text into the folder id. DBManager's getEffect and getCurrentEffect
        // match this column against quoted strings.
        effects.setFolderId(cursor.getString(cursor.getColumnIndex("FILE_ID")));
        effects.setEffectId(cursor.getInt(cursor.getColumnIndex("EFFECT_ID")));
        effects.setEffectCode(cursor.getString(cursor.getColumnIndex("EFFECT_CODE")));
        // Any positive CURRENT counts as true here, for example 2, whereas UPLOADED above needs
        // exactly 1.
        effects.setCurrent(cursor.getInt(cursor.getColumnIndex("CURRENT")) > 0);
        // Trim option
        effects.setTrimMin(cursor.getInt(cursor.getColumnIndex("TRIM_MIN")));
        effects.setTrimMax(cursor.getInt(cursor.getColumnIndex("TRIM_MAX")));
        return (T) effects;
      } else if (clazz.newInstance() instanceof Adjust) {
        final Adjust adjust = new Adjust();
        adjust.setId(cursor.getLong(cursor.getColumnIndex("ID")));
        // EFFECT_ID is read as a long here, while the Effects branch reads its EFFECT_ID as an
        // int.
        adjust.setEffectId(cursor.getLong(cursor.getColumnIndex("EFFECT_ID")));
        adjust.setBrightness(cursor.getFloat(cursor.getColumnIndex("BRIGHTNESS")));
        adjust.setContrast(cursor.getFloat(cursor.getColumnIndex("CONTRAST")));
        adjust.setExposure(cursor.getFloat(cursor.getColumnIndex("EXPOSURE")));
        adjust.setSharpen(cursor.getFloat(cursor.getColumnIndex("SHARPEN")));
        return (T) adjust;
      } else if (clazz.newInstance() instanceof Upload) {
        final Upload upload = new Upload();
        upload.setId(cursor.getLong(cursor.getColumnIndex("ID")));
        upload.setFolderID(cursor.getLong(cursor.getColumnIndex("FOLDER_ID")));
        upload.setEffectID(cursor.getLong(cursor.getColumnIndex("EFFECT_ID")));
        upload.setUrl(cursor.getString(cursor.getColumnIndex("URL")));
        // The URL_THUMBNAIL column fills the Upload's thumbnail field, mirroring getThumbnail in
        // contentValuesFromObject.
        upload.setThumbnail(cursor.getString(cursor.getColumnIndex("URL_THUMBNAIL")));
        upload.setPostTo(cursor.getString(cursor.getColumnIndex("POST_TO")));
        return (T) upload;
      } else if (clazz.newInstance() instanceof Thumbnail) {
        final Thumbnail thumbnail = new Thumbnail();
        thumbnail.setId(cursor.getLong(cursor.getColumnIndex("ID")));
        thumbnail.setCode(cursor.getString(cursor.getColumnIndex("CODE")));
        thumbnail.setFolderId(cursor.getLong(cursor.getColumnIndex("FILE_ID")));
        thumbnail.setEffectId(cursor.getLong(cursor.getColumnIndex("EFFECT_ID")));
        // SNS_ID is the social network id that findThumbnail matches along with file, effect and
        // code.
        thumbnail.setSnsId(cursor.getInt(cursor.getColumnIndex("SNS_ID")));
        thumbnail.setUrl(cursor.getString(cursor.getColumnIndex("URL")));
        thumbnail.setUrlThumbnail(cursor.getString(cursor.getColumnIndex("URL_THUMBNAIL")));
        return (T) thumbnail;
      } else if (clazz.newInstance() instanceof SocialNetwork) {
        final SocialNetwork socialNetwork = new SocialNetwork();
        socialNetwork.setId(cursor.getLong(cursor.getColumnIndex("ID")));
        socialNetwork.setCode(cursor.getString(cursor.getColumnIndex("CODE")));
        socialNetwork.setName(cursor.getString(cursor.getColumnIndex("NAME")));
        return (T) socialNetwork;
      } else if (clazz.newInstance() instanceof ChannelItem) {
        final ChannelItem item = new ChannelItem();
        item.setId(cursor.getLong(cursor.getColumnIndex("ID")));
        // ORG_* columns describe the original images and THUMB_* columns the thumbnails. Each path
        // has its own image count.
        item.setContentId(cursor.getLong(cursor.getColumnIndex("CONTENT_ID")));
        item.setImageFormat(cursor.getString(cursor.getColumnIndex("IMG_NAME_FORMAT")));
        item.setImagePath(cursor.getString(cursor.getColumnIndex("ORG_PATH")));
        item.setImagesNumber(cursor.getInt(cursor.getColumnIndex("ORG_NUMS")));
        item.setThumbnailPath(cursor.getString(cursor.getColumnIndex("THUMB_PATH")));
        item.setImageThumbnailNumber(cursor.getInt(cursor.getColumnIndex("THUMB_NUMS")));
        item.setNumberViews(cursor.getInt(cursor.getColumnIndex("NUMBER_VIEWS")));
        item.setOrientation(cursor.getInt(cursor.getColumnIndex("ORIENTATION")));
        // INFO holds PlayerInfo as JSON. Malformed JSON is caught and only logged, so the item is
        // still returned with its info left unset.
        try {
          PlayerInfo info =
              new Gson().fromJson(cursor.getString(cursor.getColumnIndex("INFO")), PlayerInfo.class);
          item.setInfo(info);
        } catch (Exception e) {
          Log.e(">>>Convert", " Can't convert JSON to ChannelItem object.");
        }
        return (T) item;
      } else if (clazz.newInstance() instanceof Caches) {
        final Caches caches = new Caches();
        caches.setId(cursor.getLong(cursor.getColumnIndex("ID")));
        caches.setChannelID(cursor.getInt(cursor.getColumnIndex("CHANNEL_ID")));
        caches.setPendingNumber(cursor.getInt(cursor.getColumnIndex("PENDING_NUMBER")));
        // PENDING_LIST is kept as the raw stored string; any structure inside it is handled by the
        // Caches user, not here.
        caches.setPendingList(cursor.getString(cursor.getColumnIndex("PENDING_LIST")));
        return (T) caches;
      } else if (clazz.newInstance() instanceof Country) {
        final Country country = new Country();
        country.setId(cursor.getLong(cursor.getColumnIndex("ID")));
        country.setCode(cursor.getString(cursor.getColumnIndex("CODE")));
        country.setName(cursor.getString(cursor.getColumnIndex("NAME")));
        country.setLocalName(cursor.getString(cursor.getColumnIndex("LOCAL_NAME")));
        // LAT and LON are split out into a new Location object. The reverse conversion reads them
        // back from country.getLocation().
        Location location = new Location();
        location.setLat(cursor.getDouble(cursor.getColumnIndex("LAT")));
        location.setLon(cursor.getDouble(cursor.getColumnIndex("LON")));
        country.setLocation(location);
        return (T) country;
      }
    } catch (InstantiationException e) {
      // The exception is only printed, and control falls through to the null return below.
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    // Reached for any class with no branch above, and after a failed instantiation.
    return null;
  }

  /**
   * Throws only for a null object. Any other failure while reading fields is caught and printed,
   * and null is returned; DBManager's insert methods then skip the write. An object of an
   * unmatched type yields an empty ContentValues. Only the ChannelItem branch writes ID, so the
   * other rows take their ID from the database.
   */
  public static ContentValues contentValuesFromObject(Object object) {
    ContentValues values = new ContentValues();
    if (object == null) {
      throw new IllegalArgumentException("Object is null");
    }
    try {
      if (object instanceof ImageFolder) {
        ImageFolder imageFolder = (ImageFolder) object;
        values.put("NAME", imageFolder.getName());
        // FORMAT is always written as "jpg" whatever the folder's own format is, so a folder read
        // back by getObject reports "jpg".
        values.put("FORMAT", "jpg");
        values.put("ANGLE", imageFolder.getAngle());
        values.put("ROTATE", imageFolder.getRotate());
        values.put("COUNT", imageFolder.getCount());
        values.put("DIRECTION", imageFolder.getDirection());
        // A folder with a null type throws here. The exception is caught below, so the method
        // returns null.
        values.put("TYPE", imageFolder.getType().getCode());
        values.put("PATH", imageFolder.getPath());
        // Stored as 1 or 0, which getObject turns back into a boolean by comparing with 1.
        values.put("UPLOADED", imageFolder.isUploaded());
        values.put("CONTENT_ID", imageFolder.getContentId());
        // getCameraInfo() must be non-null here, or the method returns null and DBManager.insert
        // stores nothing.
        values.put("SCREEN_ORIENTATION", imageFolder.getCameraInfo().getScreenOrientation());
      } else if (object instanceof Effects) {
        Effects effects = (Effects) object;
        values.put("FILE_ID", effects.getFolderId());
        values.put("EFFECT_ID", effects.getEffectId());
        values.put("EFFECT_CODE", effects.getEffectCode());
        // Written as 1 or 0. getObject treats any positive value as current, and deleteAllEffect
        // keeps rows whose CURRENT is true.
        values.put("CURRENT", effects.isCurrent());
        // Trim option
        values.put("TRIM_MIN", effects.getTrimMin());
        values.put("TRIM_MAX", effects.getTrimMax());
      } else if (object instanceof Adjust) {
        Adjust adjust = (Adjust) object;
        // EFFECT_ID links the adjustment to an effect row. DBManager.getAdjust looks adjustments
        // up by this column.
        values.put("EFFECT_ID", adjust.getEffectId());
        values.put("BRIGHTNESS", adjust.getBrightness());
        values.put("CONTRAST", adjust.getContrast());
        values.put("EXPOSURE", adjust.getExposure());
        values.put("SHARPEN", adjust.getSharpen());
      } else if (object instanceof Upload) {
        Upload upload = (Upload) object;
        // FOLDER_ID and EFFECT_ID together identify the upload. updateUpload matches on both
        // columns.
        values.put("FOLDER_ID", upload.getFolderID());
        values.put("EFFECT_ID", upload.getEffectID());
        values.put("URL", upload.getUrl());
        values.put("URL_THUMBNAIL", upload.getThumbnail());
        values.put("POST_TO", upload.getPostTo());
      } else if (object instanceof Thumbnail) {
        Thumbnail thumbnail = (Thumbnail) object;
        values.put("CODE", thumbnail.getCode());
        // The thumbnail's folder id is stored under FILE_ID, the same column name used in the
        // EFFECT rows.
        values.put("FILE_ID", thumbnail.getFolderId());
        values.put("EFFECT_ID", thumbnail.getEffectId());
        values.put("SNS_ID", thumbnail.getSnsId());
        values.put("URL", thumbnail.getUrl());
        values.put("URL_THUMBNAIL", thumbnail.getUrlThumbnail());
      } else if (object instanceof SocialNetwork) {
        SocialNetwork socialNetwork = (SocialNetwork) object;
        values.put("CODE", socialNetwork.getCode());
        values.put("NAME", socialNetwork.getName());
      } else if (object instanceof ChannelItem) {
        final ChannelItem item = (ChannelItem) object;
        // ChannelItem is the only type here whose ID is written, so insertChannelItem stores the
        // row under the item's own id.
        values.put("ID", item.getId());
        values.put("CONTENT_ID", item.getContentId());
        values.put("IMG_NAME_FORMAT", item.getImageFormat());
        values.put("ORG_PATH", item.getImagePath());
        values.put("ORG_NUMS", item.getImagesNumber());
        values.put("THUMB_PATH", item.getThumbnailPath());
        values.put("THUMB_NUMS", item.getImageThumbnailNumber());
        values.put("NUMBER_VIEWS", item.getNumberViews());
        values.put("ORIENTATION", item.getOrientation());
        // INFO holds the item's PlayerInfo JSON, which getObject parses back.
        values.put("INFO", new Gson().toJson(item.getInfo()));
      } else if (object instanceof Caches) {
        final Caches caches = (Caches) object;
        // CHANNEL_ID is the key findCache searches on.
        values.put("CHANNEL_ID", caches.getChannelID());
        values.put("PENDING_NUMBER", caches.getPendingNumber());
        values.put("PENDING_LIST", caches.getPendingList());
      } else if (object instanceof Country) {
        final Country country = (Country) object;
        values.put("CODE", country.getCode());
        values.put("NAME", country.getName());
        values.put("LOCAL_NAME", country.getLocalName());
        // A country without a Location throws here. The exception is caught, null is returned, and
        // insertCountry then stores nothing.
        values.put("LAT", country.getLocation().getLat());
        values.put("LON", country.getLocation().getLon());
      }
      // An unmatched type reaches here with no keys put, so the caller gets an empty ContentValues
      // rather than null.
      return values;
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Reached only after an exception inside the conversion above.
    return null;
  }
}
