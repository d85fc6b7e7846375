/*
 * Row model for the CACHES table: a channel id, a count of pending items and a pending list kept
 * as one text value, plus the SQL that creates the table.
 */
package co.jp.welromex.vizopic.util.database.entry;

public class Caches extends Generic {

    public static final String TABLE_NAME = "CACHES";

    public static final String ID = "ID";
    public static final String CHANNEL_ID = "CHANNEL_ID";
    public static final String PENDING_NUMBER = "PENDING_NUMBER";
    public static final String PENDING_LIST = "PENDING_LIST";

    /**
     * Only PENDING_NUMBER has a default (0); CHANNEL_ID and PENDING_LIST accept null. ID is an
     * autoincrement key set by the database.
     */
    public static final String CREATE_TABLE = String.format(
            "CREATE TABLE %1$s (%2$s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, " +
                    "%3$s INTEGER , " +
                    "%4$s INTEGER DEFAULT 0, " +
                    "%5$s TEXT)",
            TABLE_NAME,
            ID,
            CHANNEL_ID,
            PENDING_NUMBER,
            PENDING_LIST
    );

    private int channelID;
    private int pendingNumber;
    private String pendingList;

    public int getChannelID() {
        return channelID;
    }

    public void setChannelID(int channelID) {
        this.channelID = channelID;
    }

    public int getPendingNumber() {
        return pendingNumber;
    }

    public void setPendingNumber(int pendingNumber) {
        this.pendingNumber = pendingNumber;
    }

    public String getPendingList() {
        return pendingList;
    }

    public void setPendingList(String pendingList) {
        this.pendingList = pendingList;
    }

    @Override
    public String toString() {
        // Prints just the three own fields; an unset pendingList shows as the text null.
        return "Caches{" +
                "channelID=" + channelID +
                ", pendingNumber=" + pendingNumber +
                ", pendingList=" + pendingList +
                '}';
    }
}
