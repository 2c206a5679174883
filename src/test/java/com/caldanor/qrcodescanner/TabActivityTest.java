/*
 * Robolectric tests of the main tabbed screen: its tab labels and icons, its first page and native
 * ad, the rating prompt shown on back, and the interstitial shown on back from result screens.
 * Each rating choice is judged by three things: the locked flag in default shared preferences,
 * whether the screen finishes, and which activity it starts.
 */
package com.caldanor.qrcodescanner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.caldanor.qrtypes.BooksActivity;
import com.caldanor.qrtypes.CalenderActivity;
import com.caldanor.qrtypes.ContactsActivity;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import qrcodereader.barcodereader.qrcodescanner.barcodescanner.R;

import static com.caldanor.TestSupport.app;
import static com.caldanor.TestSupport.launchMain;
import static com.caldanor.TestSupport.nextStarted;
import static com.caldanor.TestSupport.startBookPages;
import static com.caldanor.TestSupport.startScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabActivityTest {

    @Test
    public void opensOnScanWithThreeLabelledTabsAndTheAd() {
        TabActivity activity = launchMain();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Exactly three tabs, each a custom TextView whose top compound drawable, index 1, must be
        // set.
        assertEquals(3, tabs.getTabCount());
        String[] labels = {"Scan", "History", "Settings"};
        for (int i = 0; i < labels.length; i++) {
            TextView tab = (TextView) tabs.getTabAt(i).getCustomView();
            assertEquals(labels[i], tab.getText().toString());
            assertTrue(tab.getCompoundDrawables()[1] != null);
        }
        // The Scan page, index 0, is the one shown at launch.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());

        ViewGroup adLayout = activity.findViewById(R.id.ad_layout);
        NativeAppInstallAdView ad = (NativeAppInstallAdView) adLayout.getChildAt(0);
        // The first child of ad_layout is expected to be the app install ad, with this test
        // headline.
        assertEquals("Test ad: test-native-ad-unit", ((TextView) ad.getHeadlineView()).getText().toString());
    }

    private static boolean locked() {
        // The locked flag defaults to false when nothing has been saved.
        return PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("locked", false);
    }

    private static Dialog backToPrompt(TabActivity activity) {
        // Clearing the preferences resets locked to false, so back shows the prompt instead of
        // closing directly.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().clear().commit();
        activity.onBackPressed();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof AlertDialog && prompt.isShowing());
        return prompt;
    }

    @Test
    public void ratingPromptChoices() {
        // 3.5 rounds to 4: the store listing of this app opens
        TabActivity activity = launchMain();
        ((RatingBar) backToPrompt(activity).findViewById(R.id.ratingBar1)).setRating(3.5f);
        // A rating of 3.5 is expected to open the market listing for this package, then set locked
        // and finish.
        Intent market = nextStarted();
        assertEquals("market://details?id=" + app().getPackageName(), market.getDataString());
        assertTrue(locked() && activity.isFinishing());

        // 3 is low: locked and closed, no listing
        activity = launchMain();
        ((RatingBar) backToPrompt(activity).findViewById(R.id.ratingBar1)).setRating(3f);
        // Nothing started means no listing was opened for a rating of 3.
        assertNull(nextStarted());
        assertTrue(locked() && activity.isFinishing());

        activity = launchMain();
        // The not-now choice locks and closes. The maybe choice below closes without locking, so
        // the prompt can appear again.
        backToPrompt(activity).findViewById(R.id.notInlay).performClick();
        assertTrue(locked() && activity.isFinishing());

        activity = launchMain();
        backToPrompt(activity).findViewById(R.id.maybelay).performClick();
        assertTrue(!locked() && activity.isFinishing());

        // no app can show the listing: a high rating still locks and closes
        activity = launchMain();
        // With checkActivities on, starting an intent that no activity resolves fails. The market
        // link therefore cannot open, yet the screen must still lock and finish.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ((RatingBar) backToPrompt(activity).findViewById(R.id.ratingBar1)).setRating(5f);
        assertTrue(locked() && activity.isFinishing());
    }

    @Test
    public void backWhenLockedClosesWithoutPrompt() {
        // With locked already saved before launch, back must close at once and show no dialog.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("locked", true).commit();
        TabActivity activity = launchMain();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backOnAResultScreenShowsTheLoadedInterstitialThenCloses() throws Exception {
        startBookPages();
        // The shown flag is static, so it is reset before each screen to make the check apply to
        // that screen alone.
        BooksActivity.isInterstitialAdsShown = false;
        BooksActivity books = startScreen(BooksActivity.class, "9780306406157", "Book");
        books.onBackPressed();
        assertTrue(BooksActivity.isInterstitialAdsShown && books.isFinishing());

        CalenderActivity.isInterstitialAdsShown = false;
        CalenderActivity calender = startScreen(CalenderActivity.class,
                "BEGIN:VEVENT\nSUMMARY:Talk\nEND:VEVENT", "CalenderActivity");
        calender.onBackPressed();
        assertTrue(CalenderActivity.isInterstitialAdsShown && calender.isFinishing());

        ContactsActivity.isInterstitialAdsShown = false;
        ContactsActivity contacts = startScreen(ContactsActivity.class, "MECARD:N:Doe,John;TEL:5551234;;", "Contact");
        // The contact screen is still open before back, so finishing can only come from the back
        // press.
        assertFalse(contacts.isFinishing());
        contacts.onBackPressed();
        assertTrue(ContactsActivity.isInterstitialAdsShown && contacts.isFinishing());
    }
}
