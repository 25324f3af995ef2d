package com.velnemex.prosehat.app;

import java.util.Calendar;

/**
 * Indonesian month names and the date texts of the patient and vaccine forms, which keep dates
 * as "year-month-day" without padding, e.g. "2001-3-5" (padded "2001-03-05" reads the same).
 */
public class MonthString {
    private static final String[] MONTHS = {
            "Januari", "Februari", "Maret", "April", "Mei", "Juni",
            "Juli", "Agustus", "September", "Oktober", "November", "Desember"
    };

    /**
     * Name of the month 1 to 12, e.g. 3 gives "Maret".
     */
    public String MonthString(int month) {
        return MONTHS[month - 1];
    }

    /**
     * "2001-3-5" (a time after the date is ignored) gives "5 Maret 2001". Text that is not such a
     * date is returned as it is.
     */
    public String SplitDate(String date) {
        int[] ymd = parse(date);
        if (ymd == null) return date;
        return ymd[2] + " " + MonthString(ymd[1]) + " " + ymd[0];
    }

    /**
     * The vaccine form's date as SplitDate writes it.
     */
    public String SplitDate2(String date) {
        return SplitDate(date);
    }

    /**
     * The date as a Calendar at its start of day, for opening a date picker on it; today when the
     * text is not a date.
     */
    public Calendar getLongAsDate(String date) {
        Calendar cal = Calendar.getInstance();
        int[] ymd = parse(date);
        if (ymd != null) {
            cal.clear();
            cal.set(ymd[0], ymd[1] - 1, ymd[2]);
        }
        return cal;
    }

    private static int[] parse(String date) {
        if (date == null) return null;
        String[] parts = date.trim().split(" ")[0].split("-");
        if (parts.length != 3) return null;
        try {
            int year = Integer.parseInt(parts[0]);
            int month = Integer.parseInt(parts[1]);
            int day = Integer.parseInt(parts[2]);
            if (month < 1 || month > 12) return null;
            return new int[]{year, month, day};
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
