/*
 * Holds one ad break's item number, break id, tags and offset, filled either from given values or
 * from a JSON object. Both constructors end in populate.
 */
package app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdBreak {
    private int item;
    private String breakId;
    private ArrayList<String> tags;
    private String offset;

    public AdBreak(int item, String breakId, ArrayList<String> tags, String offset) {
        populate(item, breakId, tags, offset);
    }

    /**
     * Defaults are item -1, an empty break id and offset, and an empty tag list. On a
     * JSONException the stack trace is printed and keys read before the failing one are kept.
     * Offset is read before the tags are copied, so a missing "offset" leaves tags empty even when
     * the array exists.
     */
    public AdBreak(JSONObject ad) {
        String breakId = "";
        int item = -1;
        ArrayList<String> tags = new ArrayList<String>();
        String offset = "";
        try {
            item = ad.getInt("item");
            breakId = ad.getString("breakid");
            JSONArray array = ad.getJSONArray("tags");
            offset = ad.getString("offset");
            for (int i = 0 ; i < array.length() ; i++) {
                tags.add(array.getString(i));
            }
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }

        populate(item, breakId, tags, offset);
    }

    /**
     * The tags list is stored as passed in, not copied.
     */
    private  void populate(int item, String breakId, ArrayList<String> tags, String offset) {
        this.item = item;
        this.breakId = breakId;
        this.tags = tags;
        this.offset = offset;
    }
}
