/*
 * Displays a calendar event whose text arrives in the "result" extra, splitting its KEY:VALUE
 * lines into a title, location, description and start and end date-times, each shown in its own
 * labelled text view. onCreate starts an interstitial ad load, reads the extras, builds the
 * toolbar and views, parses and shows the event, then requests a native ad. The parsed strings are
 * fields that onClick reuses to open a calendar edit screen, start an email chooser, or copy the
 * raw text to the clipboard. Leaving through the back key or the toolbar up arrow shows the
 * interstitial if it is ready and otherwise finishes at once.
 */
package com.caldanor.qrtypes;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ShareCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import qrcodereader.barcodereader.qrcodescanner.barcodescanner.R;

public class CalenderActivity extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;
    /**
     * Labelled result rows; showResult hides any row whose parsed value stays empty.
     */
    TextView subject, location, description, startDate, endDate;
    Button copytoclip;
    /**
     * result holds the raw scanned text from the "result" extra; it is parsed by showResult and
     * copied verbatim by the clipboard action.
     */
    String result, type;
    SharedPreferences clipboardPref;
    CardView addEventsContainer, emailContainer;
    /**
     * These start empty, so an empty string means the key was never found; every display and
     * intent branch tests length() > 0 on them.
     */
    String subjectString = "", locationString = "", descriptionString = "";
    /**
     * The date fields hold day/month/year text and the time fields hold a 12-hour clock string;
     * both are filled only from DTSTART and DTEND lines.
     */
    String startDateString = "", startTimeString = "", endDateString = "", endTimeString = "";

    private InterstitialAd interstitialAds;
    /**
     * Static, so the flag is shared by every instance and by any class that reads it; it is set
     * when an interstitial is shown or closed.
     */
    public static boolean isInterstitialAdsShown = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar up arrow is handled here; every item still reaches super at the end.
        if (item.getItemId() == android.R.id.home) {
            // The listener is attached before show() so that closing or failing the ad finishes
            // this screen.
            interstitialAds.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    isInterstitialAdsShown = true;
                    System.out.println("Drawer Activity : onAdClosed ");
                    finish();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    System.out.println("Drawer Activity : onAdFailedToLoad ");
                    finish();
                }
            });

            // If the ad is not ready, a new request is started for the next use and the screen
            // closes at once without waiting.
            if (interstitialAds.isLoaded()) {
                interstitialAds.show();
                isInterstitialAdsShown = true;
            } else {
                setUpInterstitialAds();
                finish();
            }
        }
        // Runs for every item, including home after the ad logic above, so default handling still
        // happens.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calender);

        // Started first so the interstitial has the whole visit to load before the user leaves.
        setUpInterstitialAds();

        parseCallingIntent();
        setupToolbar();
        initViews();
        // Must follow initViews, because it writes to or hides the text views those calls look up.
        showResult();

        setUpNativeAd();
    }

    private void parseCallingIntent() {
        // Either extra may be absent; showResult splits result directly, so this screen expects
        // the caller to supply it.
        result = getIntent().getStringExtra("result");
        type = getIntent().getStringExtra("type");
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
        String title = getResources().getString(R.string.activity_result);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        // Turns on the up arrow whose android.R.id.home click is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initViews() {
        subject = findViewById(R.id.subject);
        startDate = findViewById(R.id.startDate);
        endDate = findViewById(R.id.endDate);
        location = findViewById(R.id.location);
        description = findViewById(R.id.description);

        // When CLIPBOARD_ENABLED is true the button gets a check icon and no click listener is set
        // here, so only the false case makes it copy on tap.
        clipboardPref = getSharedPreferences("CLIPBOARD_PREF", MODE_PRIVATE);
        copytoclip = findViewById(R.id.copytoclip);
        if (clipboardPref.getBoolean("CLIPBOARD_ENABLED", false)) {
            copytoclip.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_white, 0, 0, 0);
        } else {
            copytoclip.setOnClickListener(this);
        }
        // Both cards route to onClick, which switches on the view id.
        addEventsContainer = findViewById(R.id.addEventsContainer);
        addEventsContainer.setOnClickListener(this);
        emailContainer = findViewById(R.id.emailContainer);
        emailContainer.setOnClickListener(this);
    }

    private void showResult() {
        // Accepts both CRLF and LF line endings, so the raw text from either source splits the
        // same way.
        String[] lines = result.split("\\r?\\n");

        // First and last lines are the BEGIN/END markers of the event
        for (int i = 1; i < lines.length - 1; ++i) {
            // The loop skips index 0 and the last index, so a single-line result has no lines to
            // parse and every row ends up hidden.
            String line = lines[i];
            // The key ends at the first ':', and the value is the rest of the line, so a value
            // that itself contains a colon is kept whole.
            StringTokenizer tokens = new StringTokenizer(line, ":");
            if (tokens.countTokens() >= 2) {
                String leftString = tokens.nextToken();
                String rightString = line.substring(line.indexOf(':') + 1);
                System.out.println("leftString : " + leftString);

                // contains() matches the key anywhere in the left part, so parameterised keys like
                // "SUMMARY;LANGUAGE=x" still count; if a key repeats, the last one wins.
                if (leftString.contains("SUMMARY") || leftString.contains("summary")) {
                    subjectString = rightString;
                }

                if (leftString.contains("LOCATION") || leftString.contains("location")) {
                    locationString = rightString;
                }

                if (leftString.contains("DESCRIPTION") || leftString.contains("description")) {
                    descriptionString = rightString;
                }

                // A DTSTART key also contains the text "START", but no other branch looks for
                // that, so the start branch runs only here.
                if (leftString.contains("DTSTART") || leftString.contains("dtstart")) {

                    // The value is an eight-digit date, then the letter T and the time; an
                    // all-day event's value is the date alone, and leaves the time empty.
                    StringTokenizer ts = new StringTokenizer(rightString, "T");
                    String dateString = ts.nextToken();
                    String timeString = ts.hasMoreTokens() ? ts.nextToken() : "";

                    // The first four characters are the year, the next two the month, and the rest
                    // the day; the parts are then joined as day/month/year.
                    String year = dateString.substring(0, 4);
                    String month = dateString.substring(4, 6);
                    String day = dateString.substring(6, dateString.length());

                    System.out.println("year : " + year);
                    System.out.println("month : " + month);
                    System.out.println("day : " + day);
                    startDateString = day + "/" + month + "/" + year;

                    // For a time part of 143005: hour "14", min "30", sec "05"; sec keeps
                    // everything after the fourth character, so a trailing zone letter stays in
                    // it.
                    if (timeString.length() > 0) {
                        String hour = timeString.substring(0, 2);
                        String min = timeString.substring(2, 4);
                        String sec = timeString.substring(4, timeString.length());

                        String AMPM = "AM";
                        // 14 becomes PM and hour "2", giving "2:30:05 PM"; 12 stays "12 PM"; 00
                        // and 09 stay unpadded-as-given with AM.
                        if (Integer.parseInt(hour) >= 12) {
                            AMPM = "PM";
                            if (Integer.parseInt(hour) > 12)
                                hour = String.valueOf(Integer.parseInt(hour) - 12);
                        }
                        startTimeString = hour + ":" + min + ":" + sec + " " + AMPM;
                    }
                }

                // Same steps as DTSTART, filling the end date and time fields instead.
                if (leftString.contains("DTEND") || leftString.contains("dtend")) {

                    StringTokenizer ts = new StringTokenizer(rightString, "T");
                    String dateString = ts.nextToken();
                    String timeString = ts.hasMoreTokens() ? ts.nextToken() : "";

                    String year = dateString.substring(0, 4);
                    String month = dateString.substring(4, 6);
                    String day = dateString.substring(6, dateString.length());

                    System.out.println("year : " + year);
                    System.out.println("month : " + month);
                    System.out.println("day : " + day);
                    endDateString = day + "/" + month + "/" + year;

                    if (timeString.length() > 0) {
                        String hour = timeString.substring(0, 2);
                        String min = timeString.substring(2, 4);
                        String sec = timeString.substring(4, timeString.length());

                        String AMPM = "AM";
                        if (Integer.parseInt(hour) >= 12) {
                            AMPM = "PM";
                            if (Integer.parseInt(hour) > 12)
                                hour = String.valueOf(Integer.parseInt(hour) - 12);
                        }
                        endTimeString = hour + ":" + min + ":" + sec + " " + AMPM;
                    }
                }
            }
        }

        // Each row is shown with a label only when its value was found; otherwise it is removed
        // from the layout with GONE.
        if (subjectString.length() > 0)
            subject.setText("Event Title : " + subjectString);
        else
            subject.setVisibility(View.GONE);

        if (locationString.length() > 0)
            location.setText("Location : " + locationString);
        else
            location.setVisibility(View.GONE);

        if (descriptionString.length() > 0)
            description.setText("Description : " + descriptionString);
        else
            description.setVisibility(View.GONE);

        // The time is appended only when the value had one; an all-day event shows the date alone.
        if (startDateString.length() > 0)
            startDate.setText("Start Date : " + startDateString + (startTimeString.length() > 0 ? " at " + startTimeString : ""));
        else
            startDate.setVisibility(View.GONE);

        if (endDateString.length() > 0)
            endDate.setText("End Date : " + endDateString + (endTimeString.length() > 0 ? " at " + endTimeString : ""));
        else
            endDate.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addEventsContainer:
                // ACTION_EDIT with the event item MIME type asks a calendar app to open a
                // prefilled event editor.
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                if (subjectString.length() > 0)
                    intent.putExtra("title", subjectString);

                if (startDateString.length() > 0) {
                    // The date and the shown time are read back in the default time zone, or in
                    // UTC when the time ends in Z; a date with no time gives midnight of that day.
                    SimpleDateFormat formatted = new SimpleDateFormat(startTimeString.length() > 0 ? "dd/MM/yyyy h:mm:ss a" : "dd/MM/yyyy", Locale.US);
                    if (startTimeString.contains("Z"))
                        formatted.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date formattedDate = null;
                    try {
                        formattedDate = formatted.parse(startDateString + " " + startTimeString.replace("Z", ""));
                        // beginTime and endTime are milliseconds since the epoch from
                        // Date.getTime(); on a ParseException the extra is just left out.
                        intent.putExtra("beginTime", formattedDate.getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                if (endDateString.length() > 0) {
                    SimpleDateFormat formatted = new SimpleDateFormat(endTimeString.length() > 0 ? "dd/MM/yyyy h:mm:ss a" : "dd/MM/yyyy", Locale.US);
                    if (endTimeString.contains("Z"))
                        formatted.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date formattedDate = null;
                    try {
                        formattedDate = formatted.parse(endDateString + " " + endTimeString.replace("Z", ""));
                        intent.putExtra("endTime", formattedDate.getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // An event whose start has a date and no time is an all-day event.
                intent.putExtra("allDay", startDateString.length() > 0 && startTimeString.length() == 0);
                if (descriptionString.length() > 0)
                    intent.putExtra("description", descriptionString);
                startActivity(intent);
                break;
            case R.id.emailContainer:
                // Because of its fixed labels this text is never empty, so the branch below
                // depends only on whether a title was found.
                String emailText = "Location : " + locationString + "\n" +
                        "Description : " + descriptionString + "\n" +
                        "Start Date : " + startDateString + " at " + startTimeString + "\n" +
                        "End Date : " + endDateString + " at " + endTimeString;
                // With a title the email subject is the title; otherwise the same chooser opens
                // with an empty subject.
                if (subjectString.length() > 0 && emailText.length() > 0) {
                    ShareCompat.IntentBuilder.from(this)
                            .setType("message/rfc822")
                            .addEmailTo("")
                            .setSubject(subjectString)
                            .setText(emailText)
                            .setChooserTitle("Email using : ")
                            .startChooser();
                } else {
                    ShareCompat.IntentBuilder.from(this)
                            .setType("message/rfc822")
                            .addEmailTo("")
                            .setSubject("")
                            .setText(emailText)
                            .setChooserTitle("Email using : ")
                            .startChooser();
                }

                break;
            // Reached only when initViews set this listener, which happens only while
            // CLIPBOARD_ENABLED is false.
            case R.id.copytoclip:
                ClipboardManager cm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the whole raw result, including the BEGIN/END lines, not the formatted
                // rows.
                cm.setText(result);
                Toast toast = Toast.makeText(this, "Copy to Clipboard", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                break;
        }
    }

    /**
     * Requests one native app-install ad and places its inflated view inside the ad_layout
     * container.
     */
    private void setUpNativeAd() {
        final RelativeLayout adLayout = findViewById(R.id.ad_layout);
        String adId = getResources().getString(R.string.native_ads_unit_id);

        AdLoader.Builder builder = new AdLoader.Builder(this, adId);

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                LayoutInflater layoutInflater = getLayoutInflater();
                NativeAppInstallAdView adView = (NativeAppInstallAdView) layoutInflater
                        .inflate(R.layout.ad_app_install, null);

                // Every asset view is registered before setNativeAd so the SDK can track clicks
                // and impressions on each one.
                adView.setMediaView(adView.findViewById(R.id.appinstall_media));

                // Register the view used for each individual asset.
                adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
                adView.setBodyView(adView.findViewById(R.id.appinstall_body));
                adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
                adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
                adView.setPriceView(adView.findViewById(R.id.appinstall_price));
                adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
                adView.setStoreView(adView.findViewById(R.id.appinstall_store));

                // A missing icon is removed with GONE; the other missing assets below use
                // INVISIBLE and keep their space in the layout.
                if (ad.getIcon() == null) {
                    adView.getIconView().setVisibility(View.GONE);
                } else {
                    ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
                    adView.getIconView().setVisibility(View.VISIBLE);
                }

                ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());

                if (ad.getBody() == null) {
                    adView.getBodyView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getBodyView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getBodyView()).setText(ad.getBody());
                }

                if (ad.getCallToAction() == null) {
                    adView.getCallToActionView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getCallToActionView().setVisibility(View.VISIBLE);
                    ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
                }

                if (ad.getPrice() == null) {
                    adView.getPriceView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getPriceView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getPriceView()).setText(ad.getPrice());
                }

                if (ad.getStore() == null) {
                    adView.getStoreView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getStoreView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getStoreView()).setText(ad.getStore());
                }

                if (ad.getStarRating() == null) {
                    adView.getStarRatingView().setVisibility(View.INVISIBLE);
                } else {
                    ((RatingBar) adView.getStarRatingView())
                            .setRating(ad.getStarRating().floatValue());
                    adView.getStarRatingView().setVisibility(View.VISIBLE);
                }
                // Binds the ad to the view after all assets are filled in.
                adView.setNativeAd(ad);
                // Clears the container first, so only the latest loaded ad is shown.
                adLayout.removeAllViews();
                adLayout.addView(adView);
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                System.out.println();
            }
        });
        AdLoader adLoader = builder.build();
        // The listed test devices receive test ads; other devices get live ads for the unit id.
        adLoader.loadAd(new AdRequest.Builder()
                .addTestDevice("F6B4C8BAA88DEB5E5BC1AD9418DC10D6")
                .addTestDevice("5A83E5DDF3755BEB2439D836026373FB")
                .addTestDevice("B35CA3E8C7F64D15C34A100578C87D90")
                .build());
    }

    /**
     * Each call replaces the interstitialAds field with a fresh instance and starts loading it; a
     * listener set on an older instance does not carry over.
     */
    private void setUpInterstitialAds() {
        interstitialAds = new InterstitialAd(CalenderActivity.this);
        interstitialAds.setAdUnitId(getResources().getString(R.string.interstitial_ads));
        AdRequest interstitialRequest = new AdRequest.Builder()
                .addTestDevice("5A83E5DDF3755BEB2439D836026373FB")
                .addTestDevice("B35CA3E8C7F64D15C34A100578C87D90")
                .build();
        interstitialAds.loadAd(interstitialRequest);
    }

    @Override
    public void onBackPressed() {
        // Same flow as the up arrow: the listener finishes the screen once the shown ad closes or
        // fails.
        interstitialAds.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                isInterstitialAdsShown = true;
                System.out.println("Drawer Activity : onAdClosed ");
                finish();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                System.out.println("Drawer Activity : onAdFailedToLoad ");
                finish();
            }
        });

        // super.onBackPressed is never called; the screen closes only through finish(), here or in
        // the listener.
        if (interstitialAds.isLoaded()) {
            interstitialAds.show();
            isInterstitialAdsShown = true;
        } else {
            // A new ad is requested even though the screen finishes right after, so it cannot be
            // shown from this visit.
            setUpInterstitialAds();
            finish();
        }
    }
}
