/*
 * Gson root object whose lankanFlix key holds the LankanFlix payload.
 */
package com.obrivia.communityconnect.objects.lankanflix;

import com.google.gson.annotations.SerializedName;

public class LankanFlixWrapper {
    @SerializedName("lankanFlix") public LankanFlix lankanFlix;
}
