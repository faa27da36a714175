package com.zendelia.visx.sdk.util;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts a repeating rule given in JSON into an RRULE string.
 * The array of day abbreviations maps the week day numbers 0 (Sunday) to 6 (Saturday).
 */
public final class CalendarParser {

    public static final String[] weekDayCodes = { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };
    /**
     * Shared static state: toRRule replaces both, and the append methods read them, so they must
     * run after it.
     */
    public static JSONObject rule;
    public static StringBuilder ruleBuilder;

    /**
     * Parses a String expressed as an expiry date in ISO 8601 to a Date object representing the same date but adjusted to GMT.
     * @param isoExpiryDate An ISO 8601 datetime, as yyyy-MM-dd'T'HH:mm:ss+00:00
     * @return A datetime object representing isoExpiryDate but GMT 0
     */
    public static Date parseExpiryDate(String isoExpiryDate) throws ParseException {
        // Extract time zone
        int indexOfTimeZoneOffsetSign = isoExpiryDate.length() - 6;
        // Takes the last six characters as the offset, e.g. for "+02:00" the sign is at length
        // minus 6, "02:00" follows it and the date part precedes it.
        String timezoneOffsetSign = isoExpiryDate.substring(indexOfTimeZoneOffsetSign, indexOfTimeZoneOffsetSign + 1);
        String timezone = isoExpiryDate.substring(indexOfTimeZoneOffsetSign + 1);
        isoExpiryDate = isoExpiryDate.substring(0, indexOfTimeZoneOffsetSign);

        // Parse expiry date
        Date ed = null;
        // Tried in order; the first that parses wins, and only the failure of the last one is
        // rethrown.
        DateFormat[] dateFormats = new DateFormat[] {
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()),
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault()),
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()),
                new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        };
        for (int i = 0; i < dateFormats.length; i++) {
            try {
                ed = dateFormats[i].parse(isoExpiryDate);
                break;
            } catch (ParseException pe) {
                if (i == dateFormats.length - 1) {
                    throw pe;
                }
            }
        }

        // Parse time zone
        Date tz = null;
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // The offset is parsed as a time of day; its hours and minutes are used below.
        tz = timeFormat.parse(timezone);

        // Convert to GMT
        Calendar expiryCal = Calendar.getInstance();
        expiryCal.setTime(ed);
        Calendar tzCal = Calendar.getInstance();
        tzCal.setTime(tz);

        // A plus offset is subtracted to reach GMT, e.g. 17:25 at +02:00 becomes 15:25; the device
        // zone's offset at the parsed time, summer time included, is then added to the millis.
        int offset = timezoneOffsetSign.equals("+") ? -1 : 1;
        expiryCal.add(Calendar.HOUR_OF_DAY, offset * tzCal.get(Calendar.HOUR_OF_DAY));
        expiryCal.add(Calendar.MINUTE, offset * tzCal.get(Calendar.MINUTE));

        // Return date in GMT 0
        return new Date(expiryCal.getTimeInMillis() + expiryCal.getTimeZone().getOffset(ed.getTime()));
    }

    /**
     * Builds a repeating rule (using RRULE syntax as defined by RFC 5545 when possible) that lists all the relevant
     * dates on which an ad may be played.
     *
     * @param intervalJson A rule defined in JSON, e.g.
     *         {
     *              expires: '2022-03-17T17:25:45+00:00',
     *              frequency: 'WEEKLY',
     *              interval: 1,
     *              daysInWeek: [1, 2],
     *              monthsInYear: [1, 2, 3]
     *         }
     * @return The repeating rule, or null if the JSON could not be parsed.
     */
    public static String toRRule(String intervalJson) throws ParseException {
        // Invalid JSON returns null; otherwise both static fields are replaced before any
        // appending.
        try {
            rule = new JSONObject(intervalJson);
            ruleBuilder = new StringBuilder();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        try {
            // e.g. daily
            String frequency = rule.getString("frequency");
            // A missing frequency is only logged, and the rule then starts without FREQ.
            ruleBuilder.append("FREQ=").append(frequency.toUpperCase());
        } catch (JSONException e) {
            Log.w("VISX_SDK", e.getMessage());
        }

        // Part order is FREQ, INTERVAL, BYMONTHDAY, BYDAY, BYYEARDAY, UNTIL, BYMONTH, each joined
        // by ';', e.g. FREQ=WEEKLY;INTERVAL=1;BYDAY=MO,TU;UNTIL=...;BYMONTH=1,2,3.
        appendDayRules();
        appendUntilAndMonths();

        return ruleBuilder.toString();
    }

    public static void appendDayRules() {
        try {
            // e.g. 1 for every day, 2 for every second day
            int interval = rule.getInt("interval");
            if (!ruleBuilder.toString().equals("")) ruleBuilder.append(";");
            ruleBuilder.append("INTERVAL=").append(interval);
        } catch (JSONException e) {
            Log.w("VISX_SDK", e.getMessage());
        }

        // The numbers are days of the month, e.g. 1 = first day; 10 = tenth day
        String daysInMonth = buildIntList(rule, "daysInMonth", "BYMONTHDAY");
        if (!daysInMonth.equals("")) {
            if (!ruleBuilder.toString().equals("")) ruleBuilder.append(";");
            ruleBuilder.append(daysInMonth);
        }

        // Week day numbers are mapped to their abbreviations, out of range numbers become "null"
        try {
            JSONArray daysInWeek = rule.getJSONArray("daysInWeek");
            // BYDAY= is written as soon as the key exists, so an empty array leaves just "BYDAY=",
            // and a non-integer entry ends the list where it stands.
            if (!ruleBuilder.toString().equals("")) ruleBuilder.append(";");
            ruleBuilder.append("BYDAY=");
            for (int i = 0; i < daysInWeek.length(); i++) {
                if (i > 0) ruleBuilder.append(",");

                int number = daysInWeek.getInt(i);
                String day = (number >= 0 && number <= weekDayCodes.length - 1) ? weekDayCodes[number] : null;
                ruleBuilder.append(day);
            }
        } catch (JSONException e) {
        }

        // The numbers are days of the year, e.g. 1 = first day of the year; 10 = tenth day
        String daysInYear = buildIntList(rule, "daysInYear", "BYYEARDAY");
        if (!daysInYear.equals("")) {
            if (!ruleBuilder.toString().equals("")) ruleBuilder.append(";");
            ruleBuilder.append(daysInYear);
        }
    }

    public static void appendUntilAndMonths() throws ParseException {
        try {
            // e.g. 2022-03-17T17:25:45+00:00
            String expiryDate = rule.getString("expires");
            if (!ruleBuilder.toString().equals("")) ruleBuilder.append(";");
            // Formatted with ASCII digits in the device zone. A malformed expires value throws
            // ParseException out of toRRule, while a missing key is ignored.
            ruleBuilder.append("UNTIL=").append(new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US).format(CalendarParser.parseExpiryDate(expiryDate)));
        } catch (JSONException e) { }

        // e.g. [1, 3, 5]
        String monthsInYear = buildIntList(rule, "monthsInYear", "BYMONTH");
        if (!monthsInYear.equals("")) {
            if (!ruleBuilder.toString().equals("")) ruleBuilder.append(";");
            ruleBuilder.append(monthsInYear);
        }
    }

    /**
     * Returns "" when the key is missing or not an array; otherwise the rule key and the integers,
     * e.g. [1, 3] gives "BYMONTH=1,3" and [] gives "BYMONTH=".
     */
    public static String buildIntList(JSONObject valueObject, String valueKey, String ruleKey) {
        StringBuilder listBuilder = new StringBuilder();
        try {
            JSONArray array = valueObject.getJSONArray(valueKey);
            listBuilder.append(ruleKey).append("=");
            for (int i = 0; i < array.length(); i++) {
                if (i > 0) listBuilder.append(",");
                listBuilder.append(array.getInt(i));
            }
        } catch (JSONException e) { }
        return listBuilder.toString();
    }

}
