// Stand-in for the analytics SDK's StatConfig (not served here): there is no remote configuration
// here, so a custom property answers the default it is given unless a test has put one in values.
package com.tencent.stat;

import java.util.HashMap;
import java.util.Map;

public class StatConfig {
    /** Test switch: key -> value answered instead of the default. */
    public static final Map<String, String> values = new HashMap<>();

    public static String getCustomProperty(String key, String defaultValue) {
        return values.containsKey(key) ? values.get(key) : defaultValue;
    }
}
