package co.jp.welromex.vizopic.util.database.entry;

import android.provider.BaseColumns;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * The type Generic.
 */
public abstract class Generic implements BaseColumns {
  /**
   * Gson writes and reads this field under the key "id". Subclass fields keep their own names.
   */
  @SerializedName("id")
  protected long id;

  /**
   * Instantiates a new Generic.
   */
  public Generic() {

  }

  /**
   * Instantiates a new Generic.
   *
   * @param id the id
   */
  public Generic(long id) {
    this.id = id;
  }

  /**
   * Gets id.
   *
   * @return the id
   */
  public long getId() {
    return id;
  }

  /**
   * Sets id.
   *
   * @param id the id
   */
  public void setId(long id) {
    this.id = id;
  }

  /**
   * Gets json.
   *
   * @return the json
   */
  protected String getJson() {
    // Serializes the runtime object, so subclass fields are included. toString relies on this for
    // its output.
    return new Gson().toJson(this);
  }

  /**
   * Gets object from json.
   *
   * @param json the json
   * @return the object from json
   */
  protected ChannelItem getObjectFromJSON(String json) {
    // Always parses as ChannelItem, whichever subclass makes the call.
    return new Gson().fromJson(json, ChannelItem.class);
  }

  /*********************************************
   *          Override Super Class             *
   *********************************************/

  @Override
  public String toString() {
    return this.getJson();
  }
}
