/*
 * Robolectric tests of the main screen's history and settings pages. Each test seeds HISTORY_PREF
 * or BEEP_PREF with a synchronous commit before launching, so the pages read the data as they are
 * built. The tests then act on the list, the menu, the confirmation dialogs and the switches. They
 * check the stored JSON, the started intents (through nextStarted), the latest toast and which
 * views are visible.
 */
package com.caldanor.fragments;

import android.content.Intent;
import android.support.v14.preference.SwitchPreference;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.caldanor.qrcodescanner.TabActivity;
import com.caldanor.qrtypes.BooksActivity;
import com.caldanor.qrtypes.UrlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import qrcodereader.barcodereader.qrcodescanner.barcodescanner.R;

import static com.caldanor.TestSupport.app;
import static com.caldanor.TestSupport.launchMain;
import static com.caldanor.TestSupport.nextStarted;
import static com.caldanor.TestSupport.page;
import static com.caldanor.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistorySettingsTest {

    /**
     * Index 0 is the Book scan and index 1 the URL scan. The tests compare the stored string to
     * this text exactly, so the saved form must keep "type" before "result" and add no fields.
     */
    private static final String TWO_SCANS = "[{\"type\":\"Book\",\"result\":\"9780306406157\"},"
            + "{\"type\":\"URL\",\"result\":\"https://example.org\"}]";

    /**
     * showPage or the last test sets this, and the tests use it afterwards for menu clicks and
     * view lookups.
     */
    private TabActivity activity;

    /**
     * Launches a new main screen on each call. Page 1 is history and page 2 is settings. Idling
     * lets the pager build the page before historyList is looked up.
     */
    private ListView showPage(int page) {
        activity = launchMain();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(page);
        ShadowLooper.idleMainLooper();
        return activity.findViewById(R.id.historyList);
    }

    /**
     * Null when no history has been stored.
     */
    private static String stored() {
        return prefs("HISTORY_PREF").getString("HISTORY_DATA", null);
    }

    private static MaterialDialog confirm() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void historyRowsShowTypeLabelAndIcon() {
        prefs("HISTORY_PREF").edit().putString("HISTORY_DATA", TWO_SCANS).commit();
        ListView list = showPage(1);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // Passing a null convertView builds a new row for position 1, the URL scan.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("URL", ((TextView) row.findViewById(R.id.typeLabel)).getText().toString());
        assertEquals("https://example.org", ((TextView) row.findViewById(R.id.resultLabel)).getText().toString());
        ImageView logo = row.findViewById(R.id.logo);
        assertEquals(R.drawable.ic_url, shadowOf(logo.getBackground()).getCreatedFromResId());
        // a recycled row takes the new row's label and icon
        row = list.getAdapter().getView(0, row, list);
        assertEquals("Book", ((TextView) row.findViewById(R.id.typeLabel)).getText().toString());
        // logo is still the first row's ImageView, so its icon turning to ic_book shows that the
        // adapter rebinds the icon on a reused row.
        assertEquals(R.drawable.ic_book, shadowOf(logo.getBackground()).getCreatedFromResId());

        // Tapping row 0 opens BooksActivity with the scan's result and type as the "result" and
        // "type" extras.
        list.performItemClick(row, 0, 0);
        Intent opened = nextStarted();
        assertEquals(BooksActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("9780306406157", opened.getStringExtra("result"));
        assertEquals("Book", opened.getStringExtra("type"));
    }

    @Test
    public void noHistoryShowsTheLabelAndNothingToDelete() {
        // Nothing is seeded here, so the history is empty.
        ListView list = showPage(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noHistoryLabel).getVisibility());
        // The empty list is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, list.getVisibility());
        shadowOf(activity).clickMenuItem(R.id.deleteAll);
        assertEquals("No History Found to Delete.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressDeletesOnlyThatScanOnceConfirmed() {
        prefs("HISTORY_PREF").edit().putString("HISTORY_DATA", TWO_SCANS).commit();
        ListView list = showPage(1);
        // A long press on position 0 asks for confirmation. Choosing the negative button leaves
        // the stored JSON unchanged to the character.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        confirm().getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(TWO_SCANS, stored());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // Once confirmed, only position 0 is removed and the URL scan moves up to position 0. The
        // tap below opening UrlActivity shows that the list and the stored data agree after the
        // delete.
        confirm().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("[{\"type\":\"URL\",\"result\":\"https://example.org\"}]", stored());
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        assertEquals(UrlActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void deleteAllEmptiesTheHistoryOnceConfirmed() {
        prefs("HISTORY_PREF").edit().putString("HISTORY_DATA", TWO_SCANS).commit();
        showPage(1);
        shadowOf(activity).clickMenuItem(R.id.deleteAll);
        confirm().getActionButton(DialogAction.POSITIVE).performClick();
        // Delete all stores an empty JSON array rather than removing the key.
        assertEquals("[]", stored());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noHistoryLabel).getVisibility());
    }

    @Test
    public void switchesShowAndStoreTheSettingsAndRateOpensTheListing() {
        // The clipboard switch is not seeded, so it shows unchecked when its preference is absent.
        prefs("BEEP_PREF").edit().putBoolean("BEEP_ENABLED", false).commit();
        showPage(2);
        SettingsFragment settings = page(activity, SettingsFragment.class);
        SwitchPreference beep = (SwitchPreference) settings.findPreference("beep");
        SwitchPreference clipboard = (SwitchPreference) settings.findPreference("clipboard");
        assertFalse(beep.isChecked());
        assertFalse(clipboard.isChecked());

        // Each tap flips a switch, and each switch writes to its own preferences file.
        beep.performClick();
        clipboard.performClick();
        assertTrue(beep.isChecked() && clipboard.isChecked());
        assertTrue(prefs("BEEP_PREF").getBoolean("BEEP_ENABLED", false));
        assertTrue(prefs("CLIPBOARD_PREF").getBoolean("CLIPBOARD_ENABLED", false));

        settings.findPreference("rate").performClick();
        assertEquals("market://details?id=" + app().getPackageName(), nextStarted().getDataString());
        // no app can show the listing: the page stays
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities(true), a start that no app can handle throws. The second tap must
        // not crash the page or finish it.
        settings.findPreference("rate").performClick();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void historyMadePrimaryBeforeItsViewShowsTheScansOnceItIsCreated() {
        prefs("HISTORY_PREF").edit().putString("HISTORY_DATA", TWO_SCANS).commit();
        activity = launchMain();
        // This new history page becomes the only page of a new adapter, so the pager can make it
        // primary before its view exists.
        final HistoryFragment history = new HistoryFragment();
        // a pager host whose first page is a new history page
        ((ViewPager) activity.findViewById(R.id.viewpager)).setAdapter(
                new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
                    @Override
                    public Fragment getItem(int position) {
                        return history;
                    }

                    @Override
                    public long getItemId(int position) {
                        // Id 7 differs from the ids of the main screen's own pages.
                        // FragmentPagerAdapter tags fragments by item id, so this keeps it from
                        // reusing a fragment that is already added.
                        return 7;
                    }

                    @Override
                    public int getCount() {
                        return 1;
                    }
                });
        // Idling commits the pager's fragment transaction, which creates the page's view before it
        // is read.
        ShadowLooper.idleMainLooper();
        ListView list = history.getView().findViewById(R.id.historyList);
        assertEquals(2, list.getAdapter().getCount());
    }
}
