/*
 * A mutable set of audio track fields, filled through setters and written out as one JSON object
 * for the page.
 */
package tracks;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One audio track as the page lists it.
 */
public final class AudioTrackInfo {
    private String name;
    private String language;
    private String mimeType;
    private boolean isDefault;
    private boolean autoSelect;

    public void setName(String name) {
        this.name = name;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setAutoSelect(boolean autoSelect) {
        this.autoSelect = autoSelect;
    }

    /**
     * The flags go out under the lowercase keys "defaulttrack" and "autoselect"; an unset name,
     * language or MIME type is null, which org.json's put drops, so that key is absent rather than
     * null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("name", name);
        object.put("language", language);
        object.put("mimeType", mimeType);
        object.put("defaulttrack", isDefault);
        object.put("autoselect", autoSelect);
        return object;
    }
}
