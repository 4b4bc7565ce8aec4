/*
 * Reads typed values out of an org.json JSONObject with a fallback. Each getter starts from
 * defValue and replaces it only when the key is present and holds a value of a type that getter
 * converts. A null object, a missing key or a failed conversion all keep the default, and each
 * getter catches exceptions so that none of them throws one.
 */
package com.drabetro.mobile.util;

import org.json.JSONObject;

public class JsonValues {


    /**
     * Booleans are used as they are; strings go through Boolean.valueOf, so only the text true, in
     * any case, gives true, while yes or 1 give false. A numeric value keeps the default.
     */
    public static Boolean getBoolean(JSONObject json, String key, boolean defValue) {
        Boolean v = defValue;
        try {
            if (json != null && json.has(key)) {
                Object o = json.get(key);
                if (o != null) {
                    if (o instanceof Boolean) {
                        v = (Boolean) o;
                    } else if (o instanceof String) {
                        v = Boolean.valueOf(o.toString());
                    }
                }
            }
        } catch (Exception e) {
        }
        return v;
    }

    /**
     * Float, Double and Long are narrowed with intValue, so 3.9 gives 3 and a long outside int
     * range wraps around.
     */
    public static Integer getInteger(JSONObject json, String key, int defValue) {
        int v = defValue;
        try {
            if (json != null && json.has(key)) {
                Object o = json.get(key);
                if (o != null) {
                    if (o instanceof Float) {
                        v = ((Float) o).intValue();
                    } else if (o instanceof Integer) {
                        v = ((Integer) o);
                    } else if (o instanceof Double) {
                        v = ((Double) o).intValue();
                    } else if (o instanceof Long) {
                        v = ((Long) o).intValue();
                    }else if (o instanceof String) {
                        String s = ((String) o);
                        // Cuts from the last dot on before parsing, so "12.7" gives 12, while
                        // "1.2.3" leaves "1.2", which fails to parse and keeps defValue.
                        if(s.contains(".")){
                            s= s.substring(0,s.lastIndexOf("."));
                        }
                        v = Integer.parseInt(s);
                    }
                }
            }
        } catch (Exception e) {
        }
        return v;
    }

    /**
     * Fractional values are truncated toward zero. For strings, the text from the last dot on is
     * dropped. Any parse failure keeps defValue.
     */
    public static Long getLong(JSONObject json, String key, long defValue) {
        long v = defValue;
        try {
            if (json != null && json.has(key)) {
                Object o = json.get(key);
                if (o != null) {
                    if (o instanceof Float) {
                        v = ((Float) o).longValue();
                    } else if (o instanceof Double) {
                        v = ((Double) o).longValue();
                    } else if (o instanceof Long) {
                        v = ((Long) o).longValue();
                    } else if (o instanceof Integer) {
                        v = ((Integer) o);
                    } else if (o instanceof String) {
                        String s = ((String) o);
                        if(s.contains(".")){
                            s= s.substring(0,s.lastIndexOf("."));
                        }
                        v = Long.parseLong(s);
                    }
                }
            }
        } catch (Exception e) {
        }
        return v;
    }

    /**
     * Non-string values are turned into text with String.valueOf, so the number 5 gives "5" and an
     * explicit JSON null comes back as the text null. Unlike the other getters, this one prints
     * any exception it catches.
     */
    public static String getString(JSONObject json, String key, String defValue) {
        String v = defValue;
        try {
            if (json != null && json.has(key)) {
                Object o = json.get(key);
                if (o != null) {
                    if (o instanceof String) {
                        v = ((String) o);
                    } else {
                        v = String.valueOf(o);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }

}
