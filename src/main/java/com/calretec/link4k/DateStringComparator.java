package com.calretec.link4k;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class DateStringComparator implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        String stringA = (String) a;
        String stringB = (String) b;
        int result = 0;
        if (stringB != null && stringA != null) {
            try {
                DateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
                Date dateA = sdf.parse(stringA);
                Date dateB = sdf.parse(stringB);
                result = dateA.compareTo(dateB);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
