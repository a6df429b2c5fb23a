package de.qualatra.android.generic.util;

import android.text.TextUtils;

import de.velbefen.android.generic.util.Log;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Utility class for date formatting We use this to unify date formatting
 *
 */
public class DateFormatUtil {

    /*
     * output date should be similar to either
     *
     * 23.04.1981 or 03.10.2012, 17:30 Uhr or
     *
     * 23. April 1981 or 03. Oktober 2012, 17:30 Uhr
     *
     * however we use a RFC 3339 formatted date with timezone as default input
     */

    private static final String DATE_INPUT_FORMAT = "yyyy-MM-dd,HH:mm:ssZZZZZ";

    /**
     * The 'T' between date and time is replaced by ',' so the input matches DATE_INPUT_FORMAT.
     */
    private static final char INPUT_SPLITTER = 'T';

    private static final char INPUT_SPLITTER_REPLACEMENT = ',';

    /**
     * Formats the date - we use non-numeric months (Oktober,
     * Januar etc.)
     *
     * @param inputDate the input date in ISO-8601 format (plus optional timezone)
     *
     * @return the formatted date or the input date if can't be parsed
     */
    public static String formatDate(final String inputDate) {
        // Public variants never include time; the splitter and suffix only matter when includeTime
        // is true.
        return formatDate(inputDate, false, false, ",", ""); //$NON-NLS-1$
    }

    /**
     * Formats the date.
     *
     * We use numeric months (March = 03) instead of words
     *
     * @param inputDate the non-null input date
     * @return the formatted date or the input date if can't be parsed
     */
    public static String formatDateNumbersOnly(final String inputDate) {
        return formatDate(inputDate, false, true, ",", ""); //$NON-NLS-1$
    }

    /**
     * Formats a date and optionally a time string according to the German Rechtschreibung
     * rules, i.e. such as
     *
     * 23. April 1981, 21:10 Uhr
     *
     * and
     *
     * 21.06.2013, 18:15 Uhr
     *
     * Numeric vs. non-numeric months can be specified.
     *
     * @param inputDate the input date string
     * @param includeTime whether the time should be appended
     * @param numericOnly whether numeric replacements for months should be used
     * @param splitter a string that is used to split date from time
     * @param timeSuffix an optional suffix (e.g. space + UHR)
     * @return the formatted date or the input date if can't be parsed
     */
    private static String formatDate(final String inputDate, final boolean includeTime, final boolean numericOnly,
            final String splitter, final String timeSuffix) {
        // Null yields an empty string; unparsable input comes back as the T-replaced string rather
        // than the original.
        if (inputDate == null) {
            return ""; //$NON-NLS-1$
        }
        String dateString = inputDate.replace(INPUT_SPLITTER, INPUT_SPLITTER_REPLACEMENT);
        // A new formatter per call, since SimpleDateFormat is not thread-safe.
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_INPUT_FORMAT);
        String result;

        try {
            Date parsedDate = formatter.parse(dateString);

            // The calendar uses the device's default time zone, so the day shown can differ from
            // the day written with the input offset.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(parsedDate);

            // day with leading zero
            String d = addZero("" + calendar.get(Calendar.DATE)); //$NON-NLS-1$

            // create the output date, with numeric month if required
            String datePart;
            if (numericOnly) {
                // Calendar.MONTH is zero-based; +1 turns March into "03".
                String month = addZero(String.valueOf(calendar.get(Calendar.MONTH) + 1));

                datePart = d + "." + month + "."; //$NON-NLS-2$
            } else {
                // Produces e.g. "03. Oktober " before the year.
                datePart = d + ". " + getLocalizedMonth(calendar.get(Calendar.MONTH)) + " "; //$NON-NLS-2$
            }

            result = datePart + calendar.get(Calendar.YEAR); //$NON-NLS-1$

            // add time to the end if required
            if (includeTime) {
                // Appends e.g. ", 17:30" followed by timeSuffix.
                String min = addZero("" + calendar.get(Calendar.MINUTE)); //$NON-NLS-1$
                result += splitter
                        + " " + addZero("" + calendar.get(Calendar.HOUR_OF_DAY)) //$NON-NLS-2$ NON-NLS-3$
                        + ":" + min + timeSuffix; //$NON-NLS-1$
            }

            Log.debug(String.format("Timestamp '%s' converted to date: '%s'", dateString, result)); //$NON-NLS-1$
        } catch (ParseException e) {
            Log.error(String.format("Could not parse timestamp '%s'", dateString), e); //$NON-NLS-1$
            result = dateString;
        }

        return result;
    }

    /**
     * inputDate must be non-null. On a parse failure the T-replaced string is returned instead of
     * a year.
     */
    public static String getYear(final String inputDate) {

        String dateString = inputDate.replace(INPUT_SPLITTER, INPUT_SPLITTER_REPLACEMENT);
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_INPUT_FORMAT);

        try {
            Date parsedDate = formatter.parse(dateString);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(parsedDate);
            return String.valueOf(calendar.get(Calendar.YEAR));
        } catch (ParseException e) {
            Log.error(String.format("Could not parse timestamp '%s'", dateString), e); //$NON-NLS-1$
        }

        return dateString;
    }

    /**
     * Age in whole years, or -1 for an empty or unparsable date.
     */
    public static int getAge(final String dateOfBirth) {
        if (TextUtils.isEmpty(dateOfBirth)) {
            return -1;
        }
        String dateString = dateOfBirth.replace(INPUT_SPLITTER, INPUT_SPLITTER_REPLACEMENT);
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_INPUT_FORMAT);

        try {
            Date parsedDate = formatter.parse(dateString);

            Calendar dobCalendar = Calendar.getInstance();
            dobCalendar.setTime(parsedDate);

            Calendar currentCalendar = Calendar.getInstance();
            int current = currentCalendar.get(Calendar.YEAR) - dobCalendar.get(Calendar.YEAR);
            // One year less while today's month and day are still before the birth month and
            // day.
            if (currentCalendar.get(Calendar.MONTH) < dobCalendar.get(Calendar.MONTH)
                    || (currentCalendar.get(Calendar.MONTH) == dobCalendar.get(Calendar.MONTH)
                    && currentCalendar.get(Calendar.DATE) < dobCalendar.get(Calendar.DATE)))
                return current - 1;
            return current;
        } catch (ParseException e) {
            Log.error(String.format("Could not parse timestamp '%s'", dateString), e); //$NON-NLS-1$
        }

        return -1;
    }

    /**
     * Pads single digits: "7" becomes "07"; longer strings pass unchanged.
     */
    private static String addZero(String date) {
        if (date.length() == 1) {
            date = "0" + date; //$NON-NLS-1$
        }
        return date;
    }

    /**
     * Return the month name in German (GERMAN locale)
     *
     * @param i the integer passed
     * @return the String in German
     */
    private static String getLocalizedMonth(final int i) {

        // The index is Calendar.MONTH, so 0 gives "Januar".
        DateFormatSymbols symbols = DateFormatSymbols.getInstance(Locale.GERMAN);
        String[] monthNames = symbols.getMonths();

        return monthNames[i];
    }

	/**
	 * Create a string date in format "yyyy-MM-dd" from a time in millis 
	 */
	public static String getTimeInMillisAsString(long time){
		Date date = new Date(time);
        // Formats in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(
        "yyyy-MM-dd");
        String dateAsString= sdf.format(date);
        
        return dateAsString;
	}
	
}
