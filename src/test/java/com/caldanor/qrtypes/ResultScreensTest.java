/*
 * Exercises each scanned-code result screen under Robolectric. Each test starts a screen with
 * startScreen, passing a raw scanned string and a type label. It reads the labelled values back
 * with text and checks them. It then taps an action container with tap and checks the action, data
 * and extras of the Intent that comes back. The text and tap helpers are shared from
 * BookCalendarContactTest.
 */
package com.caldanor.qrtypes;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qrcodereader.barcodereader.qrcodescanner.barcodescanner.R;

import static com.caldanor.TestSupport.startScreen;
import static com.caldanor.qrtypes.BookCalendarContactTest.tap;
import static com.caldanor.qrtypes.BookCalendarContactTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs these activities on the JVM, so no device or emulator is needed.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {

    @Test
    public void product() {
        ProductsActivity screen = startScreen(ProductsActivity.class, "4006381333931", "Product");
        assertEquals("Product : 4006381333931", text(screen, R.id.productNumber));
        Intent search = tap(screen, R.id.productSearchContainer);
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        // The barcode digits go unchanged into the q parameter, and tbm=shop is fixed in the
        // query.
        assertEquals("https://www.google.com/m/search?tbm=shop&q=4006381333931", search.getDataString());
    }

    @Test
    public void phoneNumber() {
        // The scheme prefix is upper case here. The label drops it, while the dial Intent carries
        // it as lower-case "tel:".
        PhoneNumberActivity screen = startScreen(PhoneNumberActivity.class, "TEL:+15551234", "Phone Number");
        assertEquals("Tel : +15551234", text(screen, R.id.telNumber));
        Intent dial = tap(screen, R.id.callContainer);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15551234", dial.getDataString());
    }

    @Test
    public void geoLocation() {
        GeoLocationActivity screen = startScreen(GeoLocationActivity.class, "GEO:48.8584,2.2945?q=Tower", "GEO LOCATION");
        assertEquals("Latitude : 48.8584", text(screen, R.id.latitude));
        assertEquals("Longitude : 2.2945", text(screen, R.id.longitude));
        Intent map = tap(screen, R.id.mapContainer);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The "?q=Tower" part never appears in the latitude or longitude labels, yet it survives
        // into the map URI under a lower-case geo scheme.
        assertEquals("geo:48.8584,2.2945?q=Tower", map.getDataString());
    }

    @Test
    public void sms() {
        // The message itself holds a colon, as in "10:30". The checks below only pass if the
        // number ends at the second colon and everything after it is kept whole as the message.
        SmsActivity screen = startScreen(SmsActivity.class, "SMSTO:5551234:See you at 10:30", "SMS");
        assertEquals("Number : 5551234", text(screen, R.id.smsNumber));
        assertEquals("Message : See you at 10:30", text(screen, R.id.smsMessage));
        Intent send = tap(screen, R.id.sendContainer);
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertEquals("smsto:5551234", send.getDataString());
        // The message travels in the "sms_body" extra, not in the smsto URI.
        assertEquals("See you at 10:30", send.getStringExtra("sms_body"));
    }

    @Test
    public void wifiInAnyKeyOrderAndWithoutPassword() {
        // The keys come as T, P, S rather than S first, so the fields must be found by key, not by
        // position. The network name also keeps its inner space.
        WifiActivity screen = startScreen(WifiActivity.class, "WIFI:T:WPA;P:secret;S:home net;;", "WIFI");
        assertEquals("Network : home net", text(screen, R.id.networkName));
        assertEquals("Security : WPA", text(screen, R.id.securityType));
        assertEquals("Password : secret", text(screen, R.id.password));

        // With only S given, text is expected to give null for both the security and the password
        // views.
        WifiActivity open = startScreen(WifiActivity.class, "WIFI:S:cafe;;", "WIFI");
        assertEquals("Network : cafe", text(open, R.id.networkName));
        assertEquals(null, text(open, R.id.securityType));
        assertEquals(null, text(open, R.id.password));
    }

    /**
     * Tapping the email container yields a chooser, and the email Intent to check is nested in its
     * EXTRA_INTENT extra.
     */
    private static Intent emailOf(EmailActivity screen) {
        Intent chooser = tap(screen, R.id.emailContainer);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void emailAsMatmsgAndAsMailto() {
        // MATMSG fields are key:value pairs split by ';' and ended by ';;'.
        EmailActivity screen = startScreen(EmailActivity.class, "MATMSG:TO:a@b.org;SUB:Hello;BODY:Hi there;;", "EMAIL");
        assertEquals("To : a@b.org", text(screen, R.id.emailAddress));
        assertEquals("Subject : Hello", text(screen, R.id.emailSubject));
        assertEquals("Body : Hi there", text(screen, R.id.emailBody));
        Intent email = emailOf(screen);
        // EXTRA_EMAIL holds an array of recipients, and only the first one is checked.
        assertEquals("a@b.org", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hello", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hi there", email.getStringExtra(Intent.EXTRA_TEXT));

        // In the mailto form, %20 in the subject is decoded to a space. With no body parameter,
        // the body view is expected to give null.
        EmailActivity mailto = startScreen(EmailActivity.class, "mailto:c@d.org?subject=Good%20news", "EMAIL");
        assertEquals("To : c@d.org", text(mailto, R.id.emailAddress));
        assertEquals("Subject : Good news", text(mailto, R.id.emailSubject));
        assertEquals(null, text(mailto, R.id.emailBody));
        assertEquals("Good news", emailOf(mailto).getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void urlOpensAndUpArrowCloses() {
        UrlActivity screen = startScreen(UrlActivity.class, "https://example.org/a", "URL");
        assertEquals("Url : https://example.org/a", text(screen, R.id.url));
        Intent open = tap(screen, R.id.openContainer);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.org/a", open.getDataString());
        // Clicking android.R.id.home, the up arrow, must call finish, and isFinishing then reports
        // true.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void plainText() {
        TextActivity screen = startScreen(TextActivity.class, "hello world", "TEXT");
        assertEquals("Text : hello world", text(screen, R.id.text));
        // The query is not URL-encoded: the space in "hello world" stays a literal space in the
        // data string.
        assertEquals("https://www.google.com/search?q=hello world", tap(screen, R.id.googleSearchContainer).getDataString());
    }
}
