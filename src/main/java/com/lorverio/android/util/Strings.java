package com.lorverio.android.util;

public final class Strings {

    private Strings() {
    }

    /** True when the string is null or blank. */
    public static boolean isNull(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static String ifNull(String s, String other) {
        return isNull(s) ? other : s;
    }

    /** A byte count for people: "512 B", "1.2 KB", "3.4 MB", "1.0 GB". */
    public static String getSizeString(long bytes) {
        String[] units = { "KB", "MB", "GB", "TB" };
        if (bytes < 1024) {
            return bytes + " B";
        }
        double value = bytes / 1024d;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        long tenths = Math.round(value * 10);
        return tenths / 10 + "." + tenths % 10 + " " + units[unit];
    }

    public static String getFileName(String url, String ext) {
        return getFileName(url, false, ext);
    }

    /**
     * A safe file name from a URL: its last path segment, or with wholePath its whole path (so that
     * URLs ending alike, e.g. ".../123/4.jpg" and ".../456/4.jpg", give different names); the query is
     * dropped, unsafe characters become '_', and ext (e.g. ".jpg", may be null) is added when the name
     * has no extension.
     */
    public static String getFileName(String url, boolean wholePath, String ext) {
        String path = url.replaceFirst("^[a-zA-Z]+://[^/]*", "").replaceFirst("[?#].*$", "");
        path = path.replaceAll("^/+|/+$", "");
        if (!wholePath) {
            path = path.substring(path.lastIndexOf('/') + 1);
        }
        String name = path.replaceAll("[^A-Za-z0-9._-]", "_");
        if (ext != null && !name.matches(".*[^.]\\.[A-Za-z0-9]{1,4}")) {
            name += ext;
        }
        return name;
    }

    /** sep-joined values[from] .. values[to - 1]. */
    public static String join(String[] values, int from, int to, String sep) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < to; i++) {
            if (i > from) {
                sb.append(sep);
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }

    /** A folder name from a title: letters, digits and ". _ -" kept, the rest '_'; spaces kept if asked. */
    public static String safeName(String name, boolean spaces) {
        String safe = name.trim().replaceAll(spaces ? "[^\\p{L}\\p{N} ._-]+" : "[^\\p{L}\\p{N}._-]+", "_");
        safe = safe.replaceAll("^[._ ]+|[._ ]+$", "");
        return safe.length() == 0 ? "_" : safe;
    }
}
