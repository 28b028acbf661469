/*
 * Caches compiled regular expressions by their source text, so each distinct expression is
 * compiled once and reused; matcher hands out a fresh Matcher on every call.
 */
package org.jalmelia.io.aprs.tnc;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TNC {
    private static final Map<String,Pattern> patternMap = new HashMap<String,Pattern>();

    public static Pattern pattern(String regexp) {
        Pattern p = patternMap.get(regexp);
        if (p == null) {
            p = Pattern.compile(regexp);
            patternMap.put(regexp, p);
        }
        return p;
    }

    public static Matcher matcher(String regexp, String data) {
        return TNC.pattern(regexp).matcher(data);
    }

}
