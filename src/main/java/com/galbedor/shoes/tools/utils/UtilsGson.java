/*
 * Builds a new default Gson on each call; nothing is shared.
 */
package com.galbedor.shoes.tools.utils;

import com.google.gson.Gson;

public class UtilsGson {

    public static Gson newGson() {
        return new Gson();
    }
}
