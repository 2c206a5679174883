/*
 * Hosts the main screen: a toolbar, a swipeable pager with scan, history and settings pages, a tab
 * strip bound to that pager, and a native install ad placed into ad_layout. onCreate initializes
 * the ads SDK with the app id before setUpNativeAd builds the ad request, then sets up the toolbar
 * and the pages. initViews must run setupViewPager before tabLayout.setupWithViewPager, because
 * the tabs are generated from the adapter's pages and setupTabIcons then reaches them by index 0
 * to 2. On back press the activity finishes straight away once the preference flag "locked" is
 * true; otherwise it shows the CustomDialog rating prompt, which finishes the activity when any
 * choice is made.
 */
package com.caldanor.qrcodescanner;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.fragments.HistoryFragment;
import com.caldanor.fragments.ScanFragment;
import com.caldanor.fragments.SettingsFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.util.ArrayList;
import java.util.List;

import qrcodereader.barcodereader.qrcodescanner.barcodescanner.R;

public class TabActivity extends AppCompatActivity {

    /**
     * Toolbar, tabs and pager are assigned by setupToolbar and initViews during onCreate;
     * setupTabIcons needs tabLayout to be set already.
     */
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tab);

        // Runs before setUpNativeAd so the SDK has the app id before the first ad load is built.
        MobileAds.initialize(this, getResources().getString(R.string.app_id));

        setUpNativeAd();
        setupToolbar();

        initViews();
    }

    /**
     * Requests one native app-install ad; when one arrives, it fills a fresh ad_app_install view
     * and swaps that view into ad_layout, and on failure the layout keeps what it held.
     */
    private void setUpNativeAd() {
        // Final so the anonymous load listener can reach it when the ad arrives.
        final RelativeLayout adLayout = findViewById(R.id.ad_layout);

        String adUnitId = getResources().getString(R.string.native_ads_unit_id);

        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(this, adUnitId);

        adLoaderBuilder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {

                // A new view for each loaded ad; the inflated root is itself the
                // NativeAppInstallAdView, so the cast relies on that layout keeping it as root.
                NativeAppInstallAdView installAdView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_app_install, null);
                installAdView.setMediaView(installAdView
                        .findViewById(R.id.appinstall_media));

                // Each asset view is registered with the ad view so the SDK knows which child
                // shows which asset; the getters below return these same views.
                installAdView.setHeadlineView(installAdView.findViewById(R.id.appinstall_headline));
                installAdView.setBodyView(installAdView.findViewById(R.id.appinstall_body));
                installAdView.setCallToActionView(installAdView.findViewById(R.id.appinstall_call_to_action));
                installAdView.setIconView(installAdView.findViewById(R.id.appinstall_app_icon));
                installAdView.setPriceView(installAdView.findViewById(R.id.appinstall_price));
                installAdView.setStarRatingView(installAdView.findViewById(R.id.appinstall_stars));
                installAdView.setStoreView(installAdView.findViewById(R.id.appinstall_store));

                // A missing icon uses GONE and frees its space; the other optional assets below
                // use INVISIBLE and keep their slot, so the layout around them does not shift.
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
                // The star rating comes as a Double and floatValue converts it for setRating; 4.5
                // shows four and a half stars.
                if (nativeAppInstallAd.getStarRating() == null) {
                    installAdView.getStarRatingView().setVisibility(View.INVISIBLE);
                } else {
                    ((RatingBar) installAdView.getStarRatingView()).setRating(nativeAppInstallAd
                            .getStarRating().floatValue());

                    installAdView.getStarRatingView().setVisibility(View.VISIBLE);
                }

                // Binds the ad only after every asset view is filled, so the registered views
                // already hold their final content.
                installAdView.setNativeAd(nativeAppInstallAd);

                // Clears any earlier ad or placeholder so the layout holds a single ad.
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
        // Loading is asynchronous; the listeners above run when it completes.
        adLoader.loadAd(adRequest);
    }

    private void setupToolbar() {

        toolbar = findViewById(R.id.toolbar);
        // White title text, set before the toolbar becomes the support action bar.
        toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
        setSupportActionBar(toolbar);
    }
    /**
     * The pager needs its adapter before setupWithViewPager, since the tab strip creates one tab
     * per adapter page, and setupTabIcons needs those tabs to exist.
     */
    private void initViews() {

        viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        setupTabIcons();
    }

    /**
     * Replaces each generated tab with a custom_tab TextView holding a label and an icon above it;
     * indexes 0, 1 and 2 match the order of pages in setupViewPager, and at least three pages are
     * required or getTabAt returns null.
     */
    private void setupTabIcons() {

        TextView tabOne = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabOne.setText("Scan");
        // Only the top drawable is set; the four arguments are left, top, right and bottom.
        tabOne.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_scanner_white, 0, 0);
        tabLayout.getTabAt(0).setCustomView(tabOne);

        TextView tabTwo = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabTwo.setText("History");
        tabTwo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_history_white, 0, 0);
        tabLayout.getTabAt(1).setCustomView(tabTwo);

        TextView tabThree = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabThree.setText("Settings");
        tabThree.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_settings_white, 0, 0);
        tabLayout.getTabAt(2).setCustomView(tabThree);
    }

    private void setupViewPager(ViewPager viewPager) {

        // Uses the support fragment manager so the pages are managed within this activity.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        Fragment scanFragment         = new ScanFragment();
        Fragment historyFragment      = new HistoryFragment();
        Fragment settingsFragment     = new SettingsFragment();

        // The order fixes page positions as 0 Scan, 1 History and 2 Settings, and setupTabIcons
        // depends on it.
        adapter.addFragment(scanFragment,"Scan");
        adapter.addFragment(historyFragment,"History");
        adapter.addFragment(settingsFragment,"Settings");

        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps two parallel lists in which position i holds page i's fragment and its title;
     * addFragment is the only writer, so both lists stay the same length.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) { super(manager);        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance created in setupViewPager instead of building a new one.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // These titles are the text TabLayout gives each tab before setupTabIcons replaces it
            // with a custom view.
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public void onBackPressed() {
        // "locked" is set once the rating dialog has been answered
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to false, so a user who has never answered sees the prompt.
        if (prefs.getBoolean("locked", false)) {
            finish();
        } else {

            // super is not called, so back never closes the activity here; the dialog's options
            // finish it, and cancelling the dialog leaves the activity open.
            new CustomDialog(this).showRatePopup(1);


        }
    }
}
