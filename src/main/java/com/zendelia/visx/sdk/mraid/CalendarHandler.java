/*
 * Turns an ad's createCalendarEvent request into Android's calendar edit screen. The constructor
 * stores the raw strings and at once calls addEventToCalendar, so building an instance is what
 * launches the editor. That method fills an ACTION_EDIT intent for a calendar event item with
 * whichever fields are non-empty, converting times and recurrence through CalendarParser. Invalid
 * dates are reported to the ad view through fireError, and nothing is launched.
 */
package com.zendelia.visx.sdk.mraid;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;

import com.zendelia.visx.sdk.VisxAdSDKManager;
import com.zendelia.visx.sdk.adview.VisxAdView;
import com.zendelia.visx.sdk.util.CalendarParser;

import java.text.ParseException;
import java.util.List;

public class CalendarHandler {

    public final VisxAdSDKManager mVisxAdManager;
    public final VisxAdView mVisxAdView;
    /**
     * Any of these may be null or empty; addEventToCalendar checks each with TextUtils.isEmpty and
     * skips it when empty.
     */
    public final String description;
    public final String location;
    public final String summary;
    public final String startTime;
    public final String endTime;
    public final String status;
    public final String transparency;
    public final String recurrence;
    public final String reminder;

    /**
     * eventId is accepted but not stored.
     */
    public CalendarHandler(final VisxAdSDKManager visxAdManager, final String eventId,
                           final String description, final String location, final String summary,
                           final String startTime, final String endTime, final String status,
                           final String transparency, final String recurrence,
                           final String reminder, final VisxAdView mVisxAdView) {
        this.mVisxAdManager = visxAdManager;
        this.mVisxAdView = mVisxAdView;

        this.description = description;
        this.location = location;
        this.summary = summary;
        this.startTime = startTime;
        this.endTime = endTime;
        this.status = status;
        this.transparency = transparency;
        this.recurrence = recurrence;
        this.reminder = reminder;

        // Every field is assigned above this call, since addEventToCalendar reads them all.
        addEventToCalendar();
    }

    public final void addEventToCalendar() {
        final Intent intent = new Intent(Intent.ACTION_EDIT);

        intent.setType("vnd.android.cursor.item/event");

        final PackageManager packageManager = mVisxAdManager.context.getPackageManager();
        // Setting the MIME type first makes this query look for apps that handle editing a
        // calendar event item; with no match, only a warning is logged and no error reaches the
        // ad.
        final List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);

        if (!list.isEmpty()) {

            if (!TextUtils.isEmpty(location)) {
                intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
            }
            if (!TextUtils.isEmpty(summary)) {
                intent.putExtra(CalendarContract.Events.TITLE, summary);
            }
            if (!TextUtils.isEmpty(description)) {
                intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
            }
            // A start time is required: an empty one ends the method silently, while an unparsable
            // one fires an error; either way no calendar screen opens.
            if (!TextUtils.isEmpty(startTime)) {
                try {
                    // CalendarContract reads this extra as milliseconds since the epoch.
                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, CalendarParser.parseExpiryDate(startTime).getTime());
                } catch (final ParseException e) {
                    mVisxAdView.fireError("Date format for start time is invalid.", "createCalendarEvent");
                    return;
                }
            } else {
                return;
            }
            // The end time is optional; only a parse failure here aborts the method.
            if (!TextUtils.isEmpty(endTime)) {
                try {
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, CalendarParser.parseExpiryDate(endTime).getTime());
                } catch (final ParseException e) {
                    mVisxAdView.fireError("Date format for end time is invalid.", "createCalendarEvent");
                    return;
                }
            }
            // Only the exact lowercase strings map to a status, e.g. "confirmed" gives
            // STATUS_CONFIRMED; "pending", "Confirmed" or any other value adds no status extra.
            if (!TextUtils.isEmpty(status) && !status.equals("pending")) {
                if (status.equals("tentative")) {
                    intent.putExtra(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_TENTATIVE);
                } else if (status.equals("confirmed")) {
                    intent.putExtra(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED);
                } else if (status.equals("cancelled")) {
                    intent.putExtra(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CANCELED);
                }
            }
            // Only "transparent" adds an extra (the event shows as free). Any other value adds
            // nothing.
            if (!TextUtils.isEmpty(transparency) && transparency.equals("transparent")) {
                intent.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_FREE);
            }
            if (!TextUtils.isEmpty(recurrence)) {
                try {
                    // CalendarParser.toRRule turns the ad's recurrence string into an RRULE; its
                    // ParseException is reported as an invalid expiration date.
                    intent.putExtra(CalendarContract.Events.RRULE, CalendarParser.toRRule(recurrence));
                } catch (final ParseException e) {
                    mVisxAdView.fireError("Date format for recurrence expiration date is invalid.", "createCalendarEvent");
                    return;
                }
            }
            if (!TextUtils.isEmpty(reminder)) {
                // The reminder is not applied to the event
            }

            // Reached only after every present field was added without a parse error.
            mVisxAdManager.context.startActivity(intent);
        } else {
            Log.w("VISX_SDK", "Calendar Application NOT found on device!");
        }
    }
}
