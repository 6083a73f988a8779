/*
 * Orders strings as dates written like "05 March 2020", using the pattern "dd MMMM yyyy" in the
 * default locale. Dates that parse sort by time and come before strings that do not parse. Two
 * unparseable strings fall back to plain string order, and a null on either side compares equal to
 * anything.
 */
package com.calretec.link4k;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class DateStringComparator implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        // These casts are outside the try, so a non-String argument throws ClassCastException to
        // the caller.
        String stringA = (String) a;
        String stringB = (String) b;
        int result = 0;
        if (stringB != null && stringA != null) {
            try {
                DateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
                Date dateA = parseDate(sdf, stringA);
                Date dateB = parseDate(sdf, stringB);
                if (dateA != null && dateB != null) {
                    result = dateA.compareTo(dateB);
                } else if (dateA != null) {
                    result = -1;
                } else if (dateB != null) {
                    result = 1;
                } else {
                    result = stringA.compareTo(stringB);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private static Date parseDate(DateFormat sdf, String s) {
        try {
            return sdf.parse(s);
        } catch (ParseException e) {
            return null;
        }
    }
}
