/*
 * Snapshot of stream details, built key by key through Builder and turned into a JSON string by
 * toString. Builder keeps a LinkedHashMap, so JSON keys appear in the order they were first set,
 * and setting a key again replaces its value in place. Builder(Resource) seeds a builder from an
 * earlier snapshot, so new details are layered on top of the old ones.
 */
package metadata;

import com.google.android.exoplayer2.metadata.id3.Id3Frame;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The playing stream's details (selected video and audio format, ID3 frames) as reported to the
 * page; toString gives the JSON the page takes.
 */
public final class Resource {
    private final Map<String, Object> values;

    private Resource(Map<String, Object> values) {
        this.values = values;
    }

    @Override
    public String toString() {
        // A new JSONObject is built from the stored map on each call, so repeated calls give equal
        // strings.
        return new JSONObject(values).toString();
    }

    public static final class Builder {
        private final Map<String, Object> values = new LinkedHashMap<>();

        public Builder() {
        }

        /**
         * Starts from an earlier report, so details accumulate.
         */
        public Builder(Resource resource) {
            values.putAll(resource.values);
        }

        public Builder videoBitrate(int bitrate) {
            values.put("videoBitrate", bitrate);
            return this;
        }

        public Builder frameRate(float frameRate) {
            // Stored widened to double, so the JSON gets a double value.
            values.put("frameRate", (double) frameRate);
            return this;
        }

        public Builder height(int height) {
            values.put("height", height);
            return this;
        }

        public Builder width(int width) {
            values.put("width", width);
            return this;
        }

        public Builder videoId(String id) {
            values.put("videoId", id);
            return this;
        }

        public Builder videoMimeType(String mimeType) {
            values.put("videoMimeType", mimeType);
            return this;
        }

        public Builder audioChannels(int channels) {
            values.put("audioChannels", channels);
            return this;
        }

        public Builder audioSampleRate(int sampleRate) {
            values.put("audioSampleRate", sampleRate);
            return this;
        }

        public Builder audioBitrate(int bitrate) {
            values.put("audioBitrate", bitrate);
            return this;
        }

        public Builder audioLanguage(String language) {
            values.put("audioLanguage", language);
            return this;
        }

        public Builder audioMimeType(String mimeType) {
            values.put("audioMimeType", mimeType);
            return this;
        }

        public Builder id3Frames(List<Id3Frame> frames) {
            JSONArray list = new JSONArray();
            // Each frame is stored as its toString text; an empty list stores an empty "id3"
            // array, and a null list throws NullPointerException.
            for (Id3Frame frame : frames) {
                list.put(frame.toString());
            }
            values.put("id3", list);
            return this;
        }

        public Resource build() {
            // The map is copied, so later Builder calls do not reach a Resource already built:
            // build, then videoBitrate(800), leaves the first Resource with its earlier value or
            // none.
            return new Resource(new LinkedHashMap<>(values));
        }
    }
}
