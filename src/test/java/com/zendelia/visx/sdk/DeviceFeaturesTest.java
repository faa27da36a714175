/*
 * Loads unit "d" through AdTestHost and drives the JavaScript bridge's device features directly.
 * One test stores a picture, using dialog answers and a local image server; another creates a
 * calendar event and checks the Intent it starts; a third calls CalendarParser on its own. Results
 * reach the creative as mraid.fireEvent scripts, and fired looks for them among those
 * RecordingWebView recorded. setUp and tearDown, and the locale test itself, save and restore the
 * process-wide defaults they change, because other tests share them.
 */
package com.zendelia.visx.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;
import com.zendelia.visx.sdk.util.AdSize;
import com.zendelia.visx.sdk.util.CalendarParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdTestHost.RecordingWebView.class)
public class DeviceFeaturesTest {

    // A 1x1 PNG.
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    private AdTestHost host;
    private TimeZone timeZone;

    @Before
    public void setUp() throws Exception {
        host = new AdTestHost();
        host.server.register("d", "<html><body>features</body></html>", null, null);
        timeZone = TimeZone.getDefault();
        // A device zone with summer time.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
    }

    @After
    public void tearDown() {
        host.close();
        TimeZone.setDefault(timeZone);
    }

    /**
     * Recorded scripts accumulate, so a match can come from any earlier call on the same ad view;
     * each check below therefore pairs an event with a distinct text.
     */
    private static boolean fired(VisxAdSDKManager manager, String event, String text) {
        return AdTestHost.scripts(manager.adView).stream()
                .anyMatch(s -> s.startsWith("mraid.fireEvent('" + event + "'") && s.contains(text));
    }

    private static void answer(String button) {
        // Any answer other than "yes" clicks the negative button; idling afterwards runs what the
        // click posted.
        int which = button.equals("yes") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE;
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The device's media store: Robolectric's image decoder can't read a file. Like the real one,
     * it answers null for a file it can't decode as an image.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class DeviceMediaStore {
        static final List<byte[]> stored = new ArrayList<>();

        @Implementation
        protected static String insertImage(ContentResolver resolver, String imagePath, String name, String description)
                throws IOException {
            byte[] bytes = Files.readAllBytes(Paths.get(imagePath));
            // Bytes 1 to 3 must read "PNG"; for "not a picture" they read "ot ", so the broken
            // download gets null.
            if (!new String(bytes, 1, 3, StandardCharsets.ISO_8859_1).equals("PNG")) {
                return null;
            }
            stored.add(bytes);
            // The URI ends in the count of stored images, so the first store gives ".../media/1".
            return "content://media/external/images/media/" + stored.size();
        }
    }

    /** Answers GET path with the bytes, labelled as a PNG image. */
    private static void servePng(HttpServer server, String path, byte[] bytes) {
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    @Test
    @Config(shadows = DeviceMediaStore.class)
    public void storePictureAsksDownloadsAndStores() throws Exception {
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the system pick a free loopback port, which is read back below for base.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        servePng(images, "/ad.png", PNG);
        servePng(images, "/broken.png", "not a picture".getBytes(StandardCharsets.ISO_8859_1));
        images.start();
        String base = "http://localhost:" + images.getAddress().getPort();
        try {
            VisxAdSDKManager manager = host.load("d", AdSize.SMARTPHONE_320x50);

            // The one-argument call asks with a default message; the four-argument calls below
            // supply their own texts.
            manager.javaScriptBridge.storePicture(base + "/ad.png");
            assertEquals("Do you want to save this picture to your device?",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            answer("yes");
            // The download runs off the main thread, so the test polls for the success event.
            AdTestHost.waitUntil(() -> fired(manager, "success", "storePicture"));
            assertArrayEquals(PNG, DeviceMediaStore.stored.get(0));

            // A malformed URL is refused before any dialog appears, so the error is checked at
            // once and no answer is given.
            manager.javaScriptBridge.storePicture("not a url", "Save?", "OK", "Cancel");
            assertTrue(fired(manager, "error", "Image URL is malformed."));

            manager.javaScriptBridge.storePicture(base + "/ad.png", "Save?", "OK", "Cancel");
            answer("no");
            assertTrue(fired(manager, "error", "User does not permit storing this picture."));

            // /missing.png has no context, so HttpServer answers 404 and the SDK reports a
            // connection error.
            manager.javaScriptBridge.storePicture(base + "/missing.png");
            answer("yes");
            AdTestHost.waitUntil(() -> fired(manager, "error", "Error while connecting."));

            // This download succeeds, but DeviceMediaStore returns null for it, and the SDK
            // reports that as a saving error.
            manager.javaScriptBridge.storePicture(base + "/broken.png");
            answer("yes");
            AdTestHost.waitUntil(() -> fired(manager, "error", "Error while saving image."));
        } finally {
            // stop(0) shuts the image server down without waiting, whether or not the test passed.
            images.stop(0);
        }
    }

    @Test
    public void createCalendarEventOpensTheCalendarWithTheEvent() {
        // Registers a calendar editor for ACTION_EDIT with the event MIME type, so the SDK finds
        // an activity to start.
        Intent edit = new Intent(Intent.ACTION_EDIT).setType("vnd.android.cursor.item/event");
        ResolveInfo calendar = new ResolveInfo();
        calendar.activityInfo = new ActivityInfo();
        calendar.activityInfo.packageName = "com.example.calendar";
        calendar.activityInfo.name = "Editor";
        shadowOf(host.activity.getPackageManager()).addResolveInfoForIntent(edit, calendar);
        VisxAdSDKManager manager = host.load("d", AdSize.SMARTPHONE_320x50);

        manager.javaScriptBridge.createCalendarEvent("1", "Launch", "Berlin", "Launch party",
                "2030-05-01T18:30:00+02:00", "2030-05-01T20:00+02:00", "confirmed", "transparent",
                "{\"frequency\":\"daily\",\"interval\":1}", null);

        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        assertEquals("Launch party", intent.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Berlin", intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // 18:30+02:00 on 1 May 2030 is 16:30 UTC, 1903883400000 ms; the end time, written without
        // seconds, is 90 minutes later at 1903888800000.
        assertEquals(1903883400000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(1903888800000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals(CalendarContract.Events.STATUS_CONFIRMED, intent.getIntExtra(CalendarContract.Events.STATUS, -1));
        // The recurrence JSON {"frequency":"daily","interval":1} becomes an uppercase RRULE.
        assertEquals("FREQ=DAILY;INTERVAL=1", intent.getStringExtra(CalendarContract.Events.RRULE));

        manager.javaScriptBridge.createCalendarEvent("2", null, null, "Bad", "May 1st", null, null, null, null, null);
        // getNextStartedActivity already removed the first Intent, so null here shows the bad
        // start date started nothing.
        assertNull(shadowOf(host.activity).getNextStartedActivity());
        assertTrue(fired(manager, "error", "Date format for start time is invalid."));
    }

    @Test
    public void calendarParserBuildsRRulesAndGmtDates() throws Exception {
        // weekly becomes FREQ=WEEKLY; daysInWeek 1 gives MO, and 9, which names no weekday, gives
        // null; UNTIL 16:25:45 is 17:25:45+02:00 in the Europe/Berlin default, which is on +01:00
        // on 17 March.
        assertEquals("FREQ=WEEKLY;INTERVAL=2;BYMONTHDAY=1,15;BYDAY=MO,null;BYYEARDAY=100;UNTIL=20220317T162545;BYMONTH=1,3",
                CalendarParser.toRRule("{frequency:'weekly', interval:2, daysInMonth:[1,15], daysInWeek:[1,9],"
                        + " daysInYear:[100], expires:'2022-03-17T17:25:45+02:00', monthsInYear:[1,3]}"));
        // Absent fields are left out, so only INTERVAL remains.
        assertEquals("INTERVAL=1", CalendarParser.toRRule("{interval:1}"));
        // A device whose locale writes other digits still gets an RRULE in ASCII digits.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            assertEquals("UNTIL=20220317T162545", CalendarParser.toRRule("{expires:'2022-03-17T17:25:45+02:00'}"));
        } finally {
            Locale.setDefault(locale);
        }
        // Text that doesn't parse as JSON gives null, while the bad expiry date below throws
        // ParseException.
        assertNull(CalendarParser.toRRule("not json"));
        // 22:55:45+05:30, written with a space before the time, is 17:25:45 UTC on 17 March 2022,
        // which is 1647537945000 ms.
        assertEquals(1647537945000L, CalendarParser.parseExpiryDate("2022-03-17 22:55:45+05:30").getTime());
        try {
            CalendarParser.toRRule("{frequency:'daily', expires:'someday'}");
            throw new AssertionError("A malformed expiry date is refused");
        } catch (ParseException expected) {
            // refused
        }
    }
}
