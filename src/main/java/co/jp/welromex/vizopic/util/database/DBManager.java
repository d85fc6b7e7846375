package co.jp.welromex.vizopic.util.database;

import android.content.ContentValues;

import co.jp.welromex.vizopic.camera.CameraInfo;
import co.jp.welromex.vizopic.util.database.entry.Adjust;
import co.jp.welromex.vizopic.util.database.entry.Caches;
import co.jp.welromex.vizopic.util.database.entry.ChannelItem;
import co.jp.welromex.vizopic.util.database.entry.Country;
import co.jp.welromex.vizopic.util.database.entry.Effects;
import co.jp.welromex.vizopic.util.database.entry.Generic;
import co.jp.welromex.vizopic.util.database.entry.ImageFolder;
import co.jp.welromex.vizopic.util.database.entry.Thumbnail;
import co.jp.welromex.vizopic.util.database.entry.Upload;
import co.jp.welromex.vizopic.util.log.Log;

import java.util.List;

/**
 * Table-level operations on the app database. Most WHERE clauses are built by concatenation:
 * string values go through escape and are quoted, and numeric values are placed unquoted.
 * deleteAllEffect, updatedEffect and updateUpload pass their values as selectionArgs.
 */
public class DBManager {
  private DBService mDbService;

  public DBManager() {
    mDbService = new DBService();
  }

  /**
   * Constructor
   *
   * @param listener : DB listener
   */
  public DBManager(DBService.OnDatabaseOperationListener listener) {
    mDbService = new DBService();
    mDbService.setOnDatabaseOperationListener(listener);
  }

  public void setOnDatabaseOperationListener(DBService.OnDatabaseOperationListener listener) {
    mDbService.setOnDatabaseOperationListener(listener);
  }

  // Doubles single quotes so the value can be placed inside a quoted SQL literal
  private static String escape(String value) {
    // Example: O'Neil becomes O''Neil. A null value becomes the text "null" through
    // String.valueOf, so it compares with the literal 'null', not with SQL NULL.
    return String.valueOf(value).replace("'", "''");
  }

  /**
   * Inserts a FILE row. CAMERA_ID is added here because the converter leaves it out. If conversion
   * returns null, nothing is inserted and no error reaches the caller.
   */
  public void insert(ImageFolder imageFolder) {
    if (imageFolder == null) {
      throw new IllegalArgumentException("ImageFolder is requested");
    }
    ContentValues values = ConvertCursor.contentValuesFromObject(imageFolder);
    if (values != null) {
      CameraInfo cameraInfo = imageFolder.getCameraInfo();
      if (cameraInfo != null) {
        values.put("CAMERA_ID", cameraInfo.getCameraId());
        values.put("SCREEN_ORIENTATION", cameraInfo.getScreenOrientation());
      }
      mDbService.insert("FILE", values);
    }
  }

  /**
   * Overwrites every converted column of the FILE row with this folder's id. CAMERA_ID is not
   * among those columns.
   */
  public void updateImageFolder(ImageFolder imageFolder) {
    if (imageFolder == null) {
      throw new IllegalArgumentException("ImageFolder is requested");
    }
    ContentValues values = ConvertCursor.contentValuesFromObject(imageFolder);
    values.put("UPLOADED", imageFolder.isUploaded());
    mDbService.update("FILE", values, "ID" + " = " + imageFolder.getId());
  }

  /**
   * Deletes the folder row and its UPLOAD and THUMBNAIL rows by numeric id, then its effects
   * through the effects' folder id. If effects is null, that last step only logs.
   */
  public void deleteImageFolder(long id, Effects effects) {
    // delete folder
    mDbService.delete("FILE", "ID" + " =" + id);
    // delete upload
    mDbService.delete("UPLOAD", "FOLDER_ID" + "=" + id);
    // delete Thumbnail
    mDbService.delete("THUMBNAIL", "FILE_ID" + "=" + id);
    // delete all Effect
    deleteAllEffect(effects);
  }

  /**
   * Only ImageFolder, Effects and Adjust rows are deleted. Any other Generic is ignored without
   * error, and a null or non-Generic object throws.
   */
  public void delete(Object object) {
    if ((object instanceof Generic)) {
      Generic generic = (Generic) object;
      if (object instanceof ImageFolder) {
        mDbService.delete("FILE", "ID" + " =" + generic.getId());
      } else if (object instanceof Effects) {
        mDbService.delete("EFFECT", "ID" + " =" + generic.getId());
      } else if (object instanceof Adjust) {
        mDbService.delete("ADJUST", "ID" + " =" + generic.getId());
      }
    } else {
      throw new IllegalArgumentException("Not supported class.");
    }
  }

  public void deleteAllEffect(Effects effects) {
    if (effects != null) {
      // Only rows of exactly this folder id whose CURRENT is not true are removed.
      mDbService.delete("EFFECT",
          "FILE_ID" + "=? and " + "CURRENT" + "!= true", String.valueOf(effects.getFolderId()));
    } else {
      Log.e(">>>", "Effect is null");
    }
  }

  public List<ImageFolder> getImageFoldertLists() {
    return mDbService.getObject("FILE", ImageFolder.class, null, null, null,
        "NAME" + " DESC", null);
  }

  /**
   * limit is passed to getAll unchanged.
   */
  public List<ImageFolder> getImageFoldertLists(String limit) {
    return mDbService.getAll("FILE", ImageFolder.class, limit);
  }

  public ImageFolder getImageFolder(String name) {
    List<ImageFolder> list = mDbService.getObject("FILE", ImageFolder.class,
        "NAME" + "=" + "'" + escape(name) + "'");
    if (list.size() > 0) {
      return list.get(0);
    } else {
      return null;
    }
  }

  /**
   * Find Effects of folder if exit
   *
   * @param fileId : id in DB
   * @param code : effect code
   * @return Effect object if exit or null
   */
  public Effects getEffect(String fileId, String code) {
    List<Effects> list = mDbService.getObject("EFFECT", Effects.class,
        "FILE_ID" + "=" + "'" + escape(fileId) + "'" + " and " + "EFFECT_CODE" + "=" + "'" + escape(code) + "'");
    if (list.size() > 0) {
      return list.get(0);
    } else {
      return null;
    }
  }

  // Effects

  /**
   * Get current Effect of file
   *
   * @param fileId : file id (file name)
   * @param effectId : effect id
   * @return Object current Effect
   */
  public Effects getCurrentEffect(String fileId, int effectId) {
    List<Effects> list = mDbService.getObject("EFFECT", Effects.class,
        "FILE_ID" + "=" + "'" + escape(fileId) + "'" + " and " + "CURRENT" + "=" + 1 + " and "
            + "EFFECT_ID" + "= " + effectId);
    if (list.size() > 0) {
      return list.get(0);
    } else {
      return null;
    }
  }

  /**
   * Returns the first EFFECT row for fileId, whatever its CURRENT value. With no row, it returns
   * an unsaved "original" effect with id 99999, EFFECT_ID -1 and CURRENT true.
   */
  public Effects getCurrentEffect(String fileId) {
    List<Effects> list = mDbService.getObject("EFFECT", Effects.class,
        "FILE_ID" + "=" + "'" + escape(fileId) + "'");
    if (list.size() > 0) {
      return list.get(0);
    } else {
      Effects effects = new Effects();
      effects.setId(99999);
      effects.setFolderId(fileId);
      effects.setCurrent(true);
      effects.setEffectId(-1);
      effects.setEffectCode("original");
      return effects;
    }
  }

  public void insertEffect(Effects effects) {
    if (effects == null) {
      throw new IllegalArgumentException("ImageFolder is requested");
    }
    ContentValues values = ConvertCursor.contentValuesFromObject(effects);
    if (values != null) {
      mDbService.insert("EFFECT", values);
    }
  }

  /**
   * Only the EFFECT row with this effect's ID is overwritten; the folder's other rows stay.
   */
  public void updatedEffect(Effects effects) {
    if (effects == null) {
      throw new IllegalArgumentException("ImageFolder is requested");
    }
    ContentValues values = ConvertCursor.contentValuesFromObject(effects);
    if (values != null) {
      mDbService.update("EFFECT", values, "ID" + "=?", String.valueOf(effects.getId()));
    }
  }

  public void insertAdjust(Adjust adjust) {
    if (adjust == null) {
      throw new IllegalArgumentException("Adjust is requested");
    }
    ContentValues values = ConvertCursor.contentValuesFromObject(adjust);
    if (values != null) {
      mDbService.insert("ADJUST", values);
    }
  }

  public Adjust getAdjust(String id) {
    // EFFECT_ID is compared with a quoted text value here, while other queries compare it
    // unquoted.
    List<Adjust> list = mDbService.getObject("ADJUST", Adjust.class,
        "EFFECT_ID" + "=" + "'" + escape(id) + "'");
    if (list.size() > 0) {
      return list.get(0);
    } else {
      return null;
    }
  }

  /**
   * Inset upload action to DB
   *
   * @param upload : Upload object need save
   */
  public void insertUpload(Upload upload) {
    if (upload == null) {
      throw new IllegalArgumentException("ImageFolder is requested");
    }
    ContentValues values = ConvertCursor.contentValuesFromObject(upload);
    if (values != null) {
      mDbService.insert("UPLOAD", values);
    }
  }

  /**
   * Check if current effect was uploaded
   *
   * @param folderID : ID of the folder
   * @param effectId : ID of the current effect
   * @return null if no upload is found for the folder and effect,
   *         otherwise the Upload object
   */
  public Upload checkUploaded(long folderID, int effectId) {
    List<Upload> list = mDbService.getObject("UPLOAD", Upload.class,
        "EFFECT_ID" + "=" + effectId + " and " + "FOLDER_ID" + "=" + folderID);
    if (list.size() > 0) {
      // return upload contain Url and social net work share to
      return list.get(0);
    } else {
      return null;
    }
  }

  /**
   * Update flag upload action to DB
   *
   * @param upload : Upload object need save
   */
  public void updateUpload(Upload upload) {
    if (upload == null) {
      throw new IllegalArgumentException("Upload is requested");
    }
    ContentValues values = ConvertCursor.contentValuesFromObject(upload);
    if (values != null) {
      // Only the row of this folder and effect is matched.
      mDbService.update("UPLOAD", values, "EFFECT_ID" + "=? and " + "FOLDER_ID" + "=?",
          String.valueOf(upload.getEffectID()), String.valueOf(upload.getFolderID()));
    }
  }

  /**
   * Insert new thumbnail.
   *
   * @param thumbnail : Thumbnail object
   */
  public void insertThumbnail(Thumbnail thumbnail) {
    if (thumbnail == null) {
      throw new IllegalArgumentException("Thumbnail is requested");
    }
    ContentValues values = ConvertCursor.contentValuesFromObject(thumbnail);
    if (values != null) {
      mDbService.insert("THUMBNAIL", values);
    }
  }

  /**
   * Find Thumbnail if exit
   *
   * @param fileid : file id in table file
   * @param effectId : effect id
   * @param code : thumbnail code
   * @param socialId : social network id
   * @return Thumbnail object have a link of thumbnail
   */
  public Thumbnail findThumbnail(long fileid, long effectId, long socialId, String code) {
    List<Thumbnail> list = mDbService.getObject("THUMBNAIL", Thumbnail.class,
        "FILE_ID" + "=" + fileid + " and " + "EFFECT_ID" + "=" + effectId + " and "
            + "SNS_ID" + "=" + socialId + " and " + "CODE" + "='" + escape(code) + "'");
    if (list.size() > 0) {
      return list.get(0);
    } else {
      return null;
    }
  }

  /**
   * Update Thumbnail
   *
   * @param thumbnail : Thumbnail object
   */
  public void updateThumbnail(Thumbnail thumbnail) {
    if (thumbnail == null) {
      throw new IllegalArgumentException("Thumbnail is requested");
    }
    ContentValues values = ConvertCursor.contentValuesFromObject(thumbnail);
    if (values != null) {
      mDbService.update("THUMBNAIL", values, "ID" + "=" + thumbnail.getId());
    }
  }

  /**
   * Save Caches to DB
   *
   * @param caches : Caches object
   */
  public void insertCache(Caches caches) {
    if (caches == null) {
      throw new IllegalArgumentException("Cache can't be null");
    }
    ContentValues values = ConvertCursor.contentValuesFromObject(caches);
    if (values != null) {
      mDbService.insert("CACHES", values);
    }
  }

  /**
   * find Caches if exit
   *
   * @param channelId : id of channel
   * @return Caches obj if exit
   */
  public Caches findCache(int channelId) {
    List<Caches> list = mDbService.getObject("CACHES", Caches.class,
        "CHANNEL_ID" + "=" + channelId);
    if (list.size() > 0) {
      return list.get(0);
    } else {
      return null;
    }
  }

  /**
   * Save channel item
   *
   * @param item : ChannelItem Object
   */
  public void insertChannelItem(ChannelItem item) {
    if (item == null) {
      throw new IllegalArgumentException("ChannelItem can't be null");
    }
    ContentValues values = ConvertCursor.contentValuesFromObject(item);
    if (values != null) {
      mDbService.insert("CHANNEL", values);
    }
  }

  /**
   * Find Channel item if exit
   *
   * @param id : id in DB
   * @return ChannelItem if exist or null
   */
  public ChannelItem findChannelItem(long id) {
    List<ChannelItem> list = mDbService.getObject("CHANNEL", ChannelItem.class,
        "ID" + "=" + id);
    if (list.size() > 0) {
      return list.get(0);
    } else {
      return null;
    }
  }

  /**
   * Get all channel Items
   *
   * @return list of object
   */
  public List<ChannelItem> getChannelItems() {
    return mDbService.getObject("CHANNEL", ChannelItem.class, null);
  }

  /**
   * Get list object all.
   *
   * @param limit : max item
   * @return list of limit item
   */
  public List<ChannelItem> getChannelItems(int limit) {
    // Newest first by ID, with at most limit rows.
    return mDbService.getObject("CHANNEL", ChannelItem.class, null, null, null,
        "ID" + " DESC", String.valueOf(limit));
  }

  /**
   * Delete channel item
   *
   * @param item object
   */
  public void deleteChannel(ChannelItem item) {
    if (item == null) {
      throw new IllegalArgumentException("Channel item can't be null");
    }
    mDbService.delete("CHANNEL", "ID" + "=" + item.getId());
  }

  /**
   * Save information of country
   *
   * @param item : Country object
   */
  public void insertCountry(Country item) {
    if (item == null) {
      throw new IllegalArgumentException("Country can't be null");
    }
    ContentValues values = ConvertCursor.contentValuesFromObject(item);
    if (values != null) {
      mDbService.insert("COUNTRY", values);
    }
  }

  // delete information of country
  public void deleteCountry(Country country) {
    if (country == null) {
      throw new IllegalArgumentException("Country item can't be null");
    }
    mDbService.delete("COUNTRY", "ID" + "=" + country.getId());
  }

  public List<Country> getCountries() {
    return mDbService.getObject("COUNTRY", Country.class, null);
  }
}
