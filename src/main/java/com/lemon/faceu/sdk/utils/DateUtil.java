package com.lemon.faceu.sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates in file names.
 */
public class DateUtil {
    /** The day part of a log file name, as {@link FileLogWriter} writes it. */
    public static final String FILE_DATE_PATTERN = "yyyyMMdd";

    /**
     * The day in a file name made of prefix, yyyyMMdd and an extension ("Fu20240131.flog"),
     * or null when the name doesn't start with the prefix followed by a date.
     */
    public static Date parseFileDate(String prefix, String fileName) {
        if (fileName == null || prefix == null || !fileName.startsWith(prefix)) {
            return null;
        }
        String rest = fileName.substring(prefix.length());
        while (rest.startsWith("_") || rest.startsWith("-")) {
            rest = rest.substring(1);
        }
        if (rest.length() < FILE_DATE_PATTERN.length()) {
            return null;
        }
        String day = rest.substring(0, FILE_DATE_PATTERN.length());
        for (int i = 0; i < day.length(); i++) {
            if (!Character.isDigit(day.charAt(i))) {
                return null;
            }
        }
        SimpleDateFormat format = new SimpleDateFormat(FILE_DATE_PATTERN, Locale.US);
        format.setLenient(false);
        try {
            return format.parse(day);
        } catch (ParseException e) {
            return null;
        }
    }
}
