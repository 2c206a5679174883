/*
 * Robolectric tests of the book, calendar event, contact and text result screens. Each screen is
 * opened through startScreen with the scanned text and a type. Its rows are read through text,
 * which returns null for a hidden row, and its buttons are tapped through tap, which returns the
 * intent they start. The tests cover how fields are parsed and formatted, the intents built for
 * search, share, calendar, contacts, call, map and email, and how the copy button follows the
 * auto-copy setting.
 */
package com.caldanor.qrtypes;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import qrcodereader.barcodereader.qrcodescanner.barcodescanner.R;

import static com.caldanor.TestSupport.app;
import static com.caldanor.TestSupport.nextStarted;
import static com.caldanor.TestSupport.prefs;
import static com.caldanor.TestSupport.startBookPages;
import static com.caldanor.TestSupport.startScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookCalendarContactTest {

    /**
     * A row set to GONE reads as null, so a hidden row can be told apart from an empty one.
     */
    static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view.getVisibility() == View.GONE ? null : view.getText().toString();
    }

    /**
     * Returns the next started intent after the click, or null if the click started nothing.
     */
    static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return nextStarted();
    }

    /**
     * The title shows the lookup placeholder until the lookup ends. The loop polls up to 500
     * times, 20 ms apart (about 10 s), idling the main looper each time, and then returns whatever
     * text is shown.
     */
    private static String titleOnceLookedUp(BooksActivity books) throws InterruptedException {
        TextView title = books.findViewById(R.id.bookTitle);
        String lookingUp = app().getString(R.string.book_title_lookup);
        for (int i = 0; i < 500 && title.getText().toString().equals(lookingUp); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return title.getText().toString();
    }

    @Test
    public void bookShowsItsNumberAndTitleAndOpensItsPages() throws Exception {
        // The returned book pages address is the prefix the book search button is expected to open
        // with the ISBN appended.
        String bookPages = startBookPages();
        BooksActivity books = startScreen(BooksActivity.class, "9780306406157", "Book");
        assertEquals("9780306406157", text(books, R.id.isbnNumber));
        assertEquals("Example Book of Numbers", titleOnceLookedUp(books));

        assertEquals(bookPages + "9780306406157&redir_esc=y", tap(books, R.id.bookSearchContainer).getDataString());
        assertEquals("https://www.google.com/search?q=9780306406157", tap(books, R.id.googleSearchContainer).getDataString());
        assertEquals("https://www.google.com/m/search?tbm=shop&q=9780306406157",
                tap(books, R.id.productSearchContainer).getDataString());
        Intent chooser = tap(books, R.id.shareContainer);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("9780306406157", share.getStringExtra(Intent.EXTRA_TEXT));

        BooksActivity unknown = startScreen(BooksActivity.class, "9780000000002", "Book");
        // An ISBN the lookup does not know leaves an empty title rather than the placeholder.
        assertEquals("", titleOnceLookedUp(unknown));
    }

    @Test
    public void calendarEventShowsItsRowsAndGoesToTheCalendar() throws Exception {
        // CRLF line ends are used here, while the later events use bare LF, so both separators are
        // exercised.
        CalenderActivity event = startScreen(CalenderActivity.class, "BEGIN:VEVENT\r\nSUMMARY:Team meeting\r\n"
                + "LOCATION:Room 4\r\nDESCRIPTION:Plans\r\nDTSTART:20261218T143000\r\nDTEND:20261219T090000\r\n"
                + "END:VEVENT", "CalenderActivity");
        assertEquals("Event Title : Team meeting", text(event, R.id.subject));
        assertEquals("Location : Room 4", text(event, R.id.location));
        assertEquals("Description : Plans", text(event, R.id.description));
        assertEquals("Start Date : 18/12/2026 at 2:30:00 PM", text(event, R.id.startDate));
        assertEquals("End Date : 19/12/2026 at 09:00:00 AM", text(event, R.id.endDate));

        Intent add = tap(event, R.id.addEventsContainer);
        assertEquals(Intent.ACTION_EDIT, add.getAction());
        assertEquals("Team meeting", add.getStringExtra("title"));
        // The format uses the device's default zone, so a DTSTART without Z is expected to be read
        // as local time.
        SimpleDateFormat time = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        assertEquals(time.parse("18/12/2026 14:30").getTime(), add.getLongExtra("beginTime", 0));
        assertEquals(time.parse("19/12/2026 09:00").getTime(), add.getLongExtra("endTime", 0));
        // An event with a time of day is not marked all day.
        assertFalse(add.getBooleanExtra("allDay", true));

        Intent email = tap(event, R.id.emailContainer).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Team meeting", email.getStringExtra(Intent.EXTRA_SUBJECT));

        CalenderActivity bare = startScreen(CalenderActivity.class,
                "BEGIN:VEVENT\nSUMMARY:Lunch\nEND:VEVENT", "CalenderActivity");
        assertEquals("Event Title : Lunch", text(bare, R.id.subject));
        // An event with only a summary hides its location and date rows.
        assertEquals(null, text(bare, R.id.location));
        assertEquals(null, text(bare, R.id.startDate));

        // an all-day event has dates with no time
        CalenderActivity allDay = startScreen(CalenderActivity.class, "BEGIN:VEVENT\nSUMMARY:Holiday\n"
                + "DTSTART;VALUE=DATE:20261224\nDTEND;VALUE=DATE:20261225\nEND:VEVENT", "CalenderActivity");
        // A date-only value shows no time, begins at local midnight and is marked all day.
        assertEquals("Start Date : 24/12/2026", text(allDay, R.id.startDate));
        add = tap(allDay, R.id.addEventsContainer);
        assertEquals(time.parse("24/12/2026 00:00").getTime(), add.getLongExtra("beginTime", 0));
        assertTrue(add.getBooleanExtra("allDay", false));

        // a time in UTC, on a device in another zone
        TimeZone zone = TimeZone.getDefault();
        // A +05:30 default zone makes a Z time differ from local time. The expected value is
        // parsed in UTC, and finally restores the zone so other tests are unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        try {
            CalenderActivity utc = startScreen(CalenderActivity.class,
                    "BEGIN:VEVENT\nDTSTART:20261218T080000Z\nEND:VEVENT", "CalenderActivity");
            time.setTimeZone(TimeZone.getTimeZone("UTC"));
            assertEquals(time.parse("18/12/2026 08:00").getTime(), tap(utc, R.id.addEventsContainer).getLongExtra("beginTime", 0));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void mecardShowsItsRows() {
        ContactsActivity card = startScreen(ContactsActivity.class,
                "MECARD:N:Doe,John;TEL:5551234;EMAIL:john@hotel.example;;", "Contact");
        // The MECARD name is shown as written, comma included.
        assertEquals("Name : Doe,John", text(card, R.id.name));
        assertEquals("Tel : 5551234", text(card, R.id.telNumber));
        assertEquals("Email : john@hotel.example", text(card, R.id.email));
        // A card without an address hides both the address row and the map button.
        assertEquals(null, text(card, R.id.address));
        assertEquals(View.GONE, card.findViewById(R.id.mapContainer).getVisibility());
        assertEquals("tel:5551234", tap(card, R.id.callContainer).getDataString());
    }

    @Test
    public void vcardShowsItsRowsAndActions() {
        ContactsActivity card = startScreen(ContactsActivity.class, "BEGIN:VCARD\nVERSION:3.0\nN:Roe;Jane\n"
                + "FN:Jane Roe\nNOTE:Met at the fair\nORG:Acme\nTEL;TYPE=CELL:111\nTEL;TYPE=WORK:222\nEMAIL:jane@acme.test\n"
                + "ADR:;;12 Main St;Town\nURL:https://acme.test\nEND:VCARD\n", "Contact");
        assertEquals("Name : Jane Roe", text(card, R.id.name));
        // Several TEL lines are joined with a newline in the row, but the add-contact intent
        // carries only the first number, 111, and so does the call button.
        assertEquals("Tel : 111\n222", text(card, R.id.telNumber));
        assertEquals("Address : 12 Main St;Town", text(card, R.id.address));
        assertEquals("Org : Acme", text(card, R.id.org));
        assertEquals("Url : https://acme.test", text(card, R.id.url));

        Intent add = tap(card, R.id.addContactContainer);
        assertEquals(Intent.ACTION_INSERT, add.getAction());
        assertEquals("Jane Roe", add.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("111", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("jane@acme.test", add.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("tel:111", tap(card, R.id.callContainer).getDataString());
        // The map query URL-encodes the address: spaces become %20 and the semicolon becomes %3B.
        assertEquals("geo:0,0?q=12%20Main%20St%3BTown", tap(card, R.id.mapContainer).getDataString());
        Intent email = tap(card, R.id.emailContainer).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("jane@acme.test", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void copyButtonFollowsAutoCopy() throws Exception {
        startBookPages();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        Object[][] screens = {
                {BooksActivity.class, "9780306406157"},
                {CalenderActivity.class, "BEGIN:VEVENT\nSUMMARY:Lunch\nEND:VEVENT"},
                {ContactsActivity.class, "MECARD:N:Doe,John;;"},
                {TextActivity.class, "plain words"},
        };
        for (Object[] screen : screens) {
            // With auto-copy off, the copy button copies the scanned text on click and toasts. An
            // empty type is passed, since these checks do not depend on it.
            prefs("CLIPBOARD_PREF").edit().putBoolean("CLIPBOARD_ENABLED", false).commit();
            Activity activity = startScreen(((Class<?>) screen[0]).asSubclass(Activity.class), (String) screen[1], "");
            activity.findViewById(R.id.copytoclip).performClick();
            assertEquals(screen[1], clipboard.getText().toString());
            assertEquals("Copy to Clipboard", ShadowToast.getTextOfLatestToast());

            // With auto-copy on, the button is expected to show a left drawable and have no click
            // listener.
            prefs("CLIPBOARD_PREF").edit().putBoolean("CLIPBOARD_ENABLED", true).commit();
            activity = startScreen(((Class<?>) screen[0]).asSubclass(Activity.class), (String) screen[1], "");
            Button copy = activity.findViewById(R.id.copytoclip);
            assertNotNull(copy.getCompoundDrawables()[0]);
            assertFalse(copy.hasOnClickListeners());
        }
    }
}
