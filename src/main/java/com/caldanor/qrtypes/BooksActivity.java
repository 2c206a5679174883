/*
 * Shows a scanned ISBN, looks up a book page title for it, and offers actions on it: open the book
 * page, run a web search or a shopping search, share it, or copy it to the clipboard. onCreate
 * starts loading an interstitial ad first, then reads the "result" and "type" extras, builds the
 * toolbar and views, fills in the result and loads a native ad. The title lookup runs on a
 * background thread and posts its text back through runOnUiThread. Leaving by the up arrow or by
 * back shows the interstitial if it has loaded and finishes when the ad closes; otherwise it
 * starts a new load and finishes at once.
 */
package com.caldanor.qrtypes;

import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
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

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import qrcodereader.barcodereader.qrcodescanner.barcodescanner.R;

public class BooksActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance and outlives this activity; set true here whenever
     * an interstitial is shown or closed.
     */
    public static boolean isInterstitialAdsShown;
    /**
     * Read once in initViews for CLIPBOARD_ENABLED.
     */
    SharedPreferences clipboardPref;
    Toolbar toolbar;
    /**
     * Scanned text from the "result" extra; it is the ISBN in the book URL and the text for the
     * searches, the share and the clipboard.
     */
    String result;
    TextView isbnNumber;
    Button copytoclip;
    TextView bookTitle;
    String type;
    CardView googleSearchContainer;
    CardView bookSearchContainer;
    CardView shareContainer;
    CardView productSearchContainer;

    /**
     * Replaced on every call to setUpInterstitialAds; the back and up handlers set its listener
     * just before they decide whether to show it.
     */
    private InterstitialAd interstitialAds;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {


            // The listener is set when the user is leaving, so finishing happens only then;
            // onAdFailedToLoad here covers a load still pending on this same instance.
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

            // If loaded, the ad is shown and onAdClosed finishes the activity; if not, a fresh
            // instance is loaded without this listener and the activity finishes at once.
            if (interstitialAds.isLoaded()) {
                interstitialAds.show();

                // Set when the ad is shown as well as when it closes.
                isInterstitialAdsShown = true;
            } else {

                setUpInterstitialAds();

                finish();
            }

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_books);

        // Started first so the interstitial has the whole visit to load before the user leaves.
        setUpInterstitialAds();

        // Must come before showResult, which reads result.
        parseCallingIntent();

        setupToolbar();

        initViews();

        showResult();

        setUpNativeAd();
    }

    /**
     * The book page address that the ISBN is appended to; the system property books.page.url
     * points it at another server, such as the replacement in stubs/.
     */
    static String bookPageAddress() {
        return System.getProperty("books.page.url", "https://books.google.co.in/books?vid=isbn");
    }

    private void parseCallingIntent() {

        // An absent extra leaves null, and string concatenation below turns null into the text
        // "null".
        result = getIntent().getStringExtra("result");

        type = getIntent().getStringExtra("type");
    }

    private void setupToolbar() {

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
        String title = getResources().getString(R.string.activity_result);

        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        // Shows the up arrow, whose click reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initViews() {

        isbnNumber = findViewById(R.id.isbnNumber);
        bookTitle = findViewById(R.id.bookTitle);
        clipboardPref = getSharedPreferences("CLIPBOARD_PREF", MODE_PRIVATE);
        copytoclip = findViewById(R.id.copytoclip);

        // When CLIPBOARD_ENABLED is true, the button only shows a check icon and gets no listener,
        // so taps do nothing; otherwise a tap copies the result.
        if (clipboardPref.getBoolean("CLIPBOARD_ENABLED", false)) {
            copytoclip.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_white, 0, 0, 0);
        } else {
            copytoclip.setOnClickListener(this);
        }

        googleSearchContainer = findViewById(R.id.googleSearchContainer);
        googleSearchContainer.setOnClickListener(this);

        bookSearchContainer = findViewById(R.id.bookSearchContainer);
        bookSearchContainer.setOnClickListener(this);

        shareContainer = findViewById(R.id.shareContainer);
        shareContainer.setOnClickListener(this);

        productSearchContainer = findViewById(R.id.productSearchContainer);
        productSearchContainer.setOnClickListener(this);
    }

    /**
     * Shows the number at once and fills the title later; every path sets the title, to the page
     * title on success and to empty when offline or when the fetch fails.
     */
    private void showResult() {

        isbnNumber.setText(result);

        if (isNetworkConnected()) {

            // Fetch the book page title off the main thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A blocking GET with a 6 * 1000 = 6000 ms timeout; the raw result is
                        // appended right after vid=isbn, so 9780306406157 becomes
                        // vid=isbn9780306406157.
                        final Document document = Jsoup.connect(bookPageAddress() + result + "&redir_esc=y").timeout(6 * 1000).get();
                        // The HTML page's title is what is shown as the book title.
                        final String title = document.title();

                        System.out.println("title : " + title);

                        // Views may only be changed on the UI thread, so the text is posted back
                        // there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BooksActivity.this.bookTitle.setText(title);
                            }
                        });
                    } catch (IOException e) {
                        // Jsoup reports timeouts and HTTP error statuses as IOExceptions, so both
                        // land here and clear the title.
                        e.printStackTrace();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BooksActivity.this.bookTitle.setText("");
                            }
                        });
                    }
                }
            }).start();
        } else {
            bookTitle.setText("");
        }

    }

    /**
     * True whenever the system reports an active network, even one not yet connected; the fetch's
     * timeout and catch cover that case.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        return (networkInfo != null);
    }

    @Override
    public void onClick(View view) {

        // Routes the five registered views by id; copytoclip reaches this method only when it got
        // the listener in initViews.
        switch (view.getId()) {

            case R.id.bookSearchContainer:

                // The same book URL as the title fetch, opened in a browser this time.
                String bookUrl = bookPageAddress() + result + "&redir_esc=y";

                if (!bookUrl.startsWith("http://") && !bookUrl.startsWith("https://"))
                    bookUrl = "http://" + bookUrl;

                Intent bookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(bookUrl));
                // With no app able to open the URI, startActivity throws
                // ActivityNotFoundException; it is only logged, so the tap has no effect.
                try {
                    startActivity(bookIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

                break;

            case R.id.copytoclip:

                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Uses the android.content ClipboardManager's plain-text setText.
                clipboard.setText(result);
                Toast toast = Toast.makeText(this, "Copy to Clipboard", Toast.LENGTH_SHORT);
                // Centers the toast vertically with no offset.
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();

                break;

            case R.id.googleSearchContainer:

                // Web search for the raw result text.
                String searchUrl = "https://www.google.com/search?q=" + result;

                if (!searchUrl.startsWith("http://") && !searchUrl.startsWith("https://"))
                    searchUrl = "http://" + searchUrl;

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(searchUrl));
                try {
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

                break;

            case R.id.productSearchContainer:

                // Shopping search for the same text, chosen by tbm=shop.
                String shoppingUrl = "https://www.google.com/m/search?tbm=shop&q=" + result;

                if (!shoppingUrl.startsWith("http://") && !shoppingUrl.startsWith("https://"))
                    shoppingUrl = "http://" + shoppingUrl;

                Intent checkItIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(shoppingUrl));
                try {
                    startActivity(checkItIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                
                break;
                
            case R.id.shareContainer:

                // Plain-text share; createChooser always shows the picker titled share_book, even
                // when a default app is set.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, result);
                startActivity(Intent.createChooser(share, getResources().getString(R.string.share_book)));

                break;
        }
    }

    /**
     * Same native ad flow as in TabActivity: one app-install ad is bound into a fresh view and
     * swapped into ad_layout, and a failed load leaves the layout unchanged.
     */
    private void setUpNativeAd() {
        final RelativeLayout adLayout = findViewById(R.id.ad_layout);

        String adUnitId = getResources().getString(R.string.native_ads_unit_id);

        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(this, adUnitId);

        adLoaderBuilder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {

                NativeAppInstallAdView installAdView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_app_install, null);
                installAdView.setMediaView(installAdView
                        .findViewById(R.id.appinstall_media));

                installAdView.setHeadlineView(installAdView.findViewById(R.id.appinstall_headline));
                installAdView.setBodyView(installAdView.findViewById(R.id.appinstall_body));
                installAdView.setCallToActionView(installAdView.findViewById(R.id.appinstall_call_to_action));
                installAdView.setIconView(installAdView.findViewById(R.id.appinstall_app_icon));
                installAdView.setPriceView(installAdView.findViewById(R.id.appinstall_price));
                installAdView.setStarRatingView(installAdView.findViewById(R.id.appinstall_stars));
                installAdView.setStoreView(installAdView.findViewById(R.id.appinstall_store));

                // The icon is hidden with GONE; the other assets use INVISIBLE and keep their
                // space.
                if (nativeAppInstallAd.getIcon() == null) {
                    installAdView.getIconView().setVisibility(View.GONE);
                } else {
                    ((ImageView) installAdView.getIconView()).setImageDrawable(nativeAppInstallAd
                            .getIcon().getDrawable());
                    installAdView.getIconView().setVisibility(View.VISIBLE);
                }
                ((TextView) installAdView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
                if (nativeAppInstallAd.getBody() == null) {

                    installAdView.getBodyView().setVisibility(View.INVISIBLE);

                } else {
                    installAdView.getBodyView().setVisibility(View.VISIBLE);
                    ((TextView) installAdView.getBodyView()).setText(nativeAppInstallAd.getBody());


                }
                if (nativeAppInstallAd.getCallToAction() == null) {
                    installAdView.getCallToActionView().setVisibility(View.INVISIBLE);
                } else {
                    installAdView.getCallToActionView().setVisibility(View.VISIBLE);
                    ((Button) installAdView.getCallToActionView()).setText(nativeAppInstallAd
                            .getCallToAction());


                }
                if (nativeAppInstallAd.getPrice() == null) {
                    installAdView.getPriceView().setVisibility(View.INVISIBLE);
                } else {

                    installAdView.getPriceView().setVisibility(View.VISIBLE);
                    ((TextView) installAdView.getPriceView()).setText(nativeAppInstallAd.getPrice());
                }

                if (nativeAppInstallAd.getStore() == null) {

                    installAdView.getStoreView().setVisibility(View.INVISIBLE);

                } else {
                    installAdView.getStoreView().setVisibility(View.VISIBLE);
                    ((TextView) installAdView.getStoreView()).setText(nativeAppInstallAd.getStore());
                }
                if (nativeAppInstallAd.getStarRating() == null) {
                    installAdView.getStarRatingView().setVisibility(View.INVISIBLE);
                } else {
                    ((RatingBar) installAdView.getStarRatingView()).setRating(nativeAppInstallAd
                            .getStarRating().floatValue());

                    installAdView.getStarRatingView().setVisibility(View.VISIBLE);
                }

                // Binds the ad after all assets are filled.
                installAdView.setNativeAd(nativeAppInstallAd);

                // Removes any earlier ad so the layout holds only the new one.
                adLayout.removeAllViews();
                adLayout.addView(installAdView);
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                System.out.println();
            }
        });

        AdLoader adLoader = adLoaderBuilder.build();
        // The request registers three device identifiers as test devices.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("F6B4C8BAA88DEB5E5BC1AD9418DC10D6")
                .addTestDevice("5A83E5DDF3755BEB2439D836026373FB")
                .addTestDevice("B35CA3E8C7F64D15C34A100578C87D90").build();
        adLoader.loadAd(adRequest);
    }

    /**
     * Creates a new InterstitialAd on every call, so the earlier instance and any listener set on
     * it are dropped, then starts loading it with two test device identifiers.
     */
    private void setUpInterstitialAds() {

        interstitialAds = new InterstitialAd(BooksActivity.this);
        interstitialAds.setAdUnitId(getResources().getString(R.string.interstitial_ads));

        AdRequest adRequest = new AdRequest.Builder().addTestDevice("5A83E5DDF3755BEB2439D836026373FB").addTestDevice("B35CA3E8C7F64D15C34A100578C87D90").build();
        interstitialAds.loadAd(adRequest);
    }

    /**
     * Same exit flow as the up arrow; super is not called, so the activity closes only through the
     * finish calls below.
     */
    @Override
    public void onBackPressed() {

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

        // If loaded, shows the ad and finishes in onAdClosed; otherwise reloads and finishes at
        // once, so back never waits for a load.
        if (interstitialAds.isLoaded()) {
            interstitialAds.show();

            isInterstitialAdsShown = true;
        } else {

            setUpInterstitialAds();

            finish();
        }

    }
}
