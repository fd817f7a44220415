/*
 * Stand-in for the PLDroid player's AVOptions (com.pili.pldroid.player): named integer options for the player.
 */
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {
    private final Map<String, Integer> values = new HashMap<>();

    public void setInteger(String key, int value) {
        values.put(key, value);
    }

    public int getInteger(String key, int def) {
        Integer v = values.get(key);
        return v == null ? def : v;
    }
}
