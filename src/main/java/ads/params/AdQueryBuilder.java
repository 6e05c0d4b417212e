/*
 * Stateless helper that turns a parameter map into form-encoded query text; it cannot be
 * instantiated.
 */
package ads.params;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Turns an ad break's custom parameters back into the query text a provider load carries.
 */
public final class AdQueryBuilder {

    private AdQueryBuilder() {
    }

    /**
     * Gives "key=value" pairs joined by '&', keys and values URL-encoded. Null parameters give null.
     */
    public static String build(Map<String, String> parameters) {
        if (parameters == null) {
            return null;
        }
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                // The separator goes before every pair except the first, so {a=1, b=2} gives
                // "a=1&b=2" with no trailing '&'.
                if (query.length() > 0) {
                    query.append('&');
                }
                // A null value is written as an empty string, so {k=null} gives "k=".
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // The checked exception must be handled even for UTF-8; here it gives null, the same
            // result as null input.
            return null;
        }
        return query.toString();
    }
}
