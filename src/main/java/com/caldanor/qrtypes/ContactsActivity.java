package com.caldanor.qrtypes;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.ShareCompat;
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

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import qrcodereader.barcodereader.qrcodescanner.barcodescanner.R;

/**
 * Shows the fields of a scanned contact code, which arrives as a MECARD or vCard string, and
 * offers actions on them (add contact, dial, email, map, copy). The native ad slot is filled on
 * load, and back or up navigation shows an interstitial before the screen finishes.
 */
public class ContactsActivity extends AppCompatActivity implements View.OnClickListener{

    String type;
    Toolbar toolbar;
    TextView name;
    TextView telNumber;
    TextView email;
    TextView address;
    TextView org;
    TextView url;
    /**
     * Each parsed field starts empty, so when the payload has no matching entry the length checks
     * in initViews hide that row and its action card.
     */
    String nameString = "";
    String emailString = "";
    String addressString ="";
    String orgString ="";
    String urlString ="";
    String telString ="";

    CardView mapContainer,emailContainer,callContainer,addContactContainer;
    Button copytoclip;
    /**
     * The trimmed raw payload from the "result" extra, kept whole so the copy button puts the
     * unparsed text on the clipboard.
     */
    String result;
    /**
     * Every phone number parsed, in payload order; the dial and add-contact actions only ever use
     * index 0, while telString holds all of them for display.
     */
    List<String> phoneNumberArr;
    private InterstitialAd interstitialAds;
    /**
     * Static, so it is shared across instances and outlives this activity; it is set once an
     * interstitial is shown or closed here.
     */
    public static boolean isInterstitialAdsShown;
    /**
     * Read once in initViews to decide whether the copy button gets a click listener.
     */
    SharedPreferences clipboardPref;

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {


        // Up navigation gets the same interstitial flow as onBackPressed; both replace the
        // listener each time so the finish callbacks point at this activity.
        if(item.getItemId()==android.R.id.home){



            interstitialAds.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    isInterstitialAdsShown=true;
                    System.out.println("Drawer Activity : onAdClosed ");
                    // Finishing only after the ad is closed keeps the activity alive behind the
                    // full-screen ad.
                    ContactsActivity.this.finish();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    System.out.println("Drawer Activity : onAdFailedToLoad ");
                    ContactsActivity.this.finish();
                }
            });


            // If no ad is ready the screen closes at once; a new request is started first, though
            // this activity finishes right after.
            if(interstitialAds.isLoaded()) {
                interstitialAds.show();
                isInterstitialAdsShown=true;
            }
            else
            {
                setUpInterstitialAds();
                finish();
            }



        }



        // Reached after both branches, so the default handling still runs for the home item and
        // for every other item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: parseCallingIntent must fill the field strings before initViews reads
        // them to set text and visibility. The interstitial request goes out first so it has the
        // whole visit to load before back or up asks for it.
        setContentView(R.layout.activity_contacts);
        setUpInterstitialAds();
        parseCallingIntent();
        setupToolbar();
        initViews();
        setUpNativeAd();

    }

    private void parseCallingIntent() {
        phoneNumberArr = new ArrayList<>();
        // The "result" extra must be present; trim drops surrounding whitespace, so a trailing
        // newline does not add an extra line in the vCard branch.
        result = getIntent().getStringExtra("result").trim();
        type = getIntent().getStringExtra("type");

        if (result.contains("MECARD") || result.contains("mecard")) {
            StringTokenizer tokens = new StringTokenizer(result, ";");
            System.out.println("tokens.countTokens() : "+tokens.countTokens());
            int countTokens = tokens.countTokens();
            // countTokens is taken once up front because each nextToken call lowers what
            // countTokens would return.
            for (int icounter = 0; icounter < countTokens; icounter++) {
                System.out.println("icounter : "+icounter);
                String text = tokens.nextToken();
                System.out.println("text : "+text);
                // The first entry carries the "MECARD:" prefix, so its name value is the third
                // colon-separated piece rather than the second.
                if (text.contains("MECARD") || text.contains("mecard")) {
                    StringTokenizer tokenizer = new StringTokenizer(text, ":");

                    String strLeftString = tokenizer.nextToken();
                    String strRightString = tokenizer.nextToken();
                    String strRightRightString = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : null;

                    if (strRightRightString != null) {
                        nameString = strRightRightString;
                    } else {
                        nameString = strRightString;
                    }

                }
                else if(text.startsWith("TEL")||text.startsWith("tel"))
                {
                    StringTokenizer tokenizer = new StringTokenizer(text, ":");
                    String strLeftString = tokenizer.nextToken();
                    telString = tokenizer.nextToken();
                    // In a MECARD each TEL entry replaces telString, so the text shows only the
                    // last number, while the list keeps them all.
                    phoneNumberArr.add(telString);
                }
                else if(text.startsWith("EMAIL")||text.startsWith("email"))
                {
                    StringTokenizer tokenizer = new StringTokenizer(text, ":");
                    String strLeftString = tokenizer.nextToken();
                    emailString = tokenizer.nextToken();
                }

            }

        } else {
            // Splits on LF or CRLF so vCards with either line ending give the same lines.
            String[] values = result.split("\\r?\\n");

            // Skip the first two lines and the last line of the vCard
            for (int i = 2; i < values.length-1; i++)
            {
                String text = values[i];
                StringTokenizer tokenizer = new StringTokenizer(text, ":");
                // Lines are split on ":" and handled by token count: two tokens are a plain key
                // and value. Example "TEL;TYPE=CELL:555" gives key "TEL;TYPE=CELL" and value
                // "555". A line whose value holds a further colon falls to the three-token branch
                // below, and other counts are ignored.
                if(tokenizer.countTokens()==2){
                    String leftString = tokenizer.nextToken();
                    String rightString = tokenizer.nextToken();
                    System.out.println("leftString : "+leftString);
                    if(leftString.equals("N")||leftString.startsWith("N;"))
                    {
                        if(!leftString.contains("EMAIL"))
                            nameString = rightString;
                    }
                    // This check comes after the "N" check, so a full-name line overrides the name
                    // whenever it follows the N line.
                    if(leftString.contains("FN"))
                    {
                        nameString = rightString;
                    }
                    if(leftString.contains("ORG"))
                    {
                        orgString = rightString;
                    }
                    if(leftString.contains("EMAIL"))
                    {
                        emailString = rightString;
                    }
                    if(leftString.contains("TEL"))
                    {
                        // Repeated TEL lines are joined with newlines for display, e.g. "111" then
                        // "222" gives "111\n222", and each number is also added to the list.
                        if(telString.length()>0)
                            telString = telString+"\n"+rightString;
                        else
                            telString = rightString;
                        phoneNumberArr.add(rightString);
                    }
                    if(leftString.contains("ADR"))
                    {
                        addressString = rightString;
                        // Empty leading address parts (such as the unused post-box and extended
                        // fields) leave leading semicolons. For example ";;12 Main St;Town"
                        // becomes "12 Main St;Town".
                        while(addressString.startsWith(";"))
                            addressString = addressString.substring(1,addressString.length());
                    }
                }
                else if(tokenizer.countTokens()==3){
                    String leftString = tokenizer.nextToken();
                    String rightString1 = tokenizer.nextToken();
                    String rightString2 = tokenizer.nextToken();
                    // Only URL lines are taken from the three-token case; the two value pieces are
                    // joined again with the colon that split them.
                    if(leftString.contains("URL"))
                    {
                        urlString = rightString1+":"+rightString2;
                    }


                }
            }
        }

        System.out.println("Name : "+nameString);
        System.out.println("Email : "+emailString);
        System.out.println("Address : "+addressString);
        System.out.println("Organisation : "+orgString);
        System.out.println("Url : "+urlString);
        System.out.println("tel : "+telString);

    }

    private void setupToolbar() {

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
        String toolbarTitle = getResources().getString(R.string.activity_result);
        toolbar.setTitle(toolbarTitle);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null only after setSupportActionBar, so these two calls must
        // stay in this order; the up arrow this shows is handled as android.R.id.home in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Binds the views and shows each parsed field with a label, or hides it when the field is
     * empty. Hiding the telephone, email and address rows also hides the call, email and map
     * cards, so those actions are reachable only when their data exists. The add-contact card is
     * always shown.
     */
    private void initViews() {
        addContactContainer = findViewById(R.id.addContactContainer);
        addContactContainer.setOnClickListener(this);
        mapContainer = findViewById(R.id.mapContainer);
        mapContainer.setOnClickListener(this);
        callContainer = findViewById(R.id.callContainer);
        callContainer.setOnClickListener(this);
        emailContainer = findViewById(R.id.emailContainer);
        emailContainer.setOnClickListener(this);
        clipboardPref = getSharedPreferences("CLIPBOARD_PREF",MODE_PRIVATE);
        copytoclip = findViewById(R.id.copytoclip);
        // When the preference is on, the button only gets a check icon and no click listener, so
        // tapping it does nothing.
        if(clipboardPref.getBoolean("CLIPBOARD_ENABLED",false))
        {
            copytoclip.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_white,0,0,0);
        }
        else
            copytoclip.setOnClickListener(this);
        name = findViewById(R.id.name);
        if(nameString.length()>0)
        {
            name.setText("Name : "+nameString);
        }else{
            name.setVisibility(View.GONE);
        }

        telNumber = findViewById(R.id.telNumber);
        if(telString.length()>0)
        {
            // Centered because telString may hold several newline-separated numbers.
            telNumber.setGravity(Gravity.CENTER);
            telNumber.setText("Tel : "+telString);
        }else{
            telNumber.setVisibility(View.GONE);
            callContainer.setVisibility(View.GONE);
        }
        email = findViewById(R.id.email);
        if(emailString.length()>0)
        {
            email.setText("Email : "+emailString);
        }else{
            email.setVisibility(View.GONE);
            emailContainer.setVisibility(View.GONE);
        }
        address = findViewById(R.id.address);
        if(addressString.length()>0)
        {
            address.setText("Address : "+addressString);
        }else{
            address.setVisibility(View.GONE);
            mapContainer.setVisibility(View.GONE);
        }
        org = findViewById(R.id.org);
        if(orgString.length()>0)
        {
            org.setText("Org : "+orgString);
        }else{
            org.setVisibility(View.GONE);
        }
        url = findViewById(R.id.url);
        if(urlString.length()>0)
        {
            url.setText("Url : "+urlString);
        }else{
            url.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {

            case R.id.addContactContainer:
                // ACTION_INSERT on the contacts type opens the system editor prefilled with
                // whatever extras were added. Only the first phone number is passed, and empty
                // name or email extras are left out.
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                if(nameString.length()>0)
                    intent.putExtra(ContactsContract.Intents.Insert.NAME, nameString);
                if(phoneNumberArr!=null&&phoneNumberArr.size()>0)
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumberArr.get(0));
                if(emailString.length()>0)
                    intent.putExtra(ContactsContract.Intents.Insert.EMAIL, emailString);
                startActivity(intent);
                break;
            case R.id.callContainer:
                Intent intentCall = new Intent();
                intentCall.setAction(Intent.ACTION_DIAL);
                // Reached only when the call card is visible, which needs a non-empty telString.
                // Both parsing branches add to the list whenever they set telString, so index 0
                // exists. ACTION_DIAL opens the dialer without placing the call.
                intentCall.setData(Uri.parse("tel:" + phoneNumberArr.get(0)));
                startActivity(intentCall);
                break;
            case R.id.emailContainer:
                // The "message/rfc822" type limits the chooser to apps that handle email; subject
                // and body are left empty.
                ShareCompat.IntentBuilder.from(this)
                        .setType("message/rfc822")
                        .addEmailTo(emailString)
                        .setSubject("")
                        .setText("")
                        .setChooserTitle("Email using : ")
                        .startChooser();
                break;
            case R.id.mapContainer:
                // The "geo:0,0?q=" form asks the maps app to search for the address text. The
                // package restriction sends the intent only to Google Maps.
                Uri gmmIntentUri = Uri.parse("geo:0,0?q="+Uri.encode(addressString));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
                break;

            case R.id.copytoclip:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the whole raw payload, not the formatted fields.
                clipboard.setText(result);

                Toast toast = Toast.makeText(this, "Copy to Clipboard",Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
                toast.show();

                break;

        }

    }

    /**
     * Requests one native app-install ad for the ad_layout container. When it loads, the
     * ad_app_install layout is inflated, each asset view is registered with the ad view, and it is
     * filled from the ad.
     */
    private void setUpNativeAd()
    {
        final RelativeLayout adLayout = findViewById(R.id.ad_layout);

        String admobNativeAdsId = getResources().getString(R.string.native_ads_unit_id);
        AdLoader adLoader = new AdLoader.Builder(this, admobNativeAdsId)
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {

                        NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_app_install, null);

                        adView.setMediaView(adView.findViewById(R.id.appinstall_media));

// Set other ad assets.
                        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
                        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
                        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
                        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
                        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
                        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
                        adView.setStoreView(adView.findViewById(R.id.appinstall_store));


                        // A missing icon uses GONE so it takes no space. The other optional assets
                        // below use INVISIBLE, which keeps the layout's spacing fixed.
                        if(appInstallAd.getIcon() == null)
                        {
                            adView.getIconView().setVisibility(View.GONE);
                        }else {
                            ((ImageView)adView.getIconView()).setImageDrawable(appInstallAd.getIcon().getDrawable());
                            adView.getIconView().setVisibility(View.VISIBLE);
                        }

                        ((TextView) adView.getHeadlineView()).setText(appInstallAd.getHeadline());

                        if (appInstallAd.getBody() == null) {
                            adView.getBodyView().setVisibility(View.INVISIBLE);
                        } else {
                            adView.getBodyView().setVisibility(View.VISIBLE);
                            ((TextView) adView.getBodyView()).setText(appInstallAd.getBody());
                        }

                        if (appInstallAd.getCallToAction() == null) {
                            adView.getCallToActionView().setVisibility(View.INVISIBLE);
                        } else {
                            adView.getCallToActionView().setVisibility(View.VISIBLE);
                            ((Button) adView.getCallToActionView()).setText(appInstallAd.getCallToAction());
                        }

                        if (appInstallAd.getPrice() == null) {
                            adView.getPriceView().setVisibility(View.INVISIBLE);
                        } else {
                            adView.getPriceView().setVisibility(View.VISIBLE);
                            ((TextView) adView.getPriceView()).setText(appInstallAd.getPrice());
                        }

                        if (appInstallAd.getStore() == null) {
                            adView.getStoreView().setVisibility(View.INVISIBLE);
                        } else {
                            adView.getStoreView().setVisibility(View.VISIBLE);
                            ((TextView) adView.getStoreView()).setText(appInstallAd.getStore());
                        }

                        if (appInstallAd.getStarRating() == null) {
                            adView.getStarRatingView().setVisibility(View.INVISIBLE);
                        } else {
                            ((RatingBar) adView.getStarRatingView())
                                    .setRating(appInstallAd.getStarRating().floatValue());
                            adView.getStarRatingView().setVisibility(View.VISIBLE);
                        }



// Assign native ad object to the native view.
                        adView.setNativeAd(appInstallAd);
                        // Clearing the container first means a later load replaces the shown ad
                        // instead of stacking a second one.
                        adLayout.removeAllViews();
                        adLayout.addView(adView);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);

                        // On failure nothing is shown and the container keeps whatever it already
                        // holds.
                        System.out.println();
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().addTestDevice("F6B4C8BAA88DEB5E5BC1AD9418DC10D6").addTestDevice("5A83E5DDF3755BEB2439D836026373FB").addTestDevice("B35CA3E8C7F64D15C34A100578C87D90").build());
    }

    /**
     * Creates a new InterstitialAd each call and starts loading it. The ad is loaded
     * asynchronously, so isLoaded is false until the request completes. Callers must not expect it
     * to be showable right away.
     */
    private void setUpInterstitialAds()
    {
        interstitialAds = new InterstitialAd(this);
        interstitialAds.setAdUnitId(getResources().getString(R.string.interstitial_ads));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("5A83E5DDF3755BEB2439D836026373FB").addTestDevice("B35CA3E8C7F64D15C34A100578C87D90").build();
        interstitialAds.loadAd(adRequest);

    }
    /**
     * Back does not finish right away: if an interstitial is ready it is shown, and the listener
     * finishes the activity when the ad closes or fails. Otherwise a new load is started and the
     * activity finishes at once. The listener is attached before show so the close callback is in
     * place.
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
                isInterstitialAdsShown=true;
                System.out.println("Drawer Activity : onAdClosed ");
                ContactsActivity.this.finish();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                System.out.println("Drawer Activity : onAdFailedToLoad ");
                ContactsActivity.this.finish();
            }
        });


        if(interstitialAds.isLoaded()) {
            interstitialAds.show();
            isInterstitialAdsShown=true;
        }
        else {
            setUpInterstitialAds();
            finish();
        }



    }
}
