package com.obrivia.communityconnect.objects.lankanflix;

import q8.c_2;

/**
 * Outer holder; lankanFlix is null until set, so check before use.
 */
public class LankanFlixWrapper {
    @c_2("lankanFlix") public LankanFlix lankanFlix;
}
