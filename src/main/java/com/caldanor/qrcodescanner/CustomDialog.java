/*
 * Builds and shows a rating prompt over the host activity, and any choice in it closes that
 * activity. showRatePopup inflates the rating layout and wires three exits: the rating bar, the
 * not-interested row and the maybe-later row. Only after that does it create and show the dialog,
 * and it keeps the dialog in ratingDialog so the listeners can cancel it. The rating and
 * not-interested exits set the default-preference flag "locked" to true, which TabActivity reads
 * on back press to stop showing the prompt; maybe-later writes nothing, so the prompt comes back
 * next time.
 */
package com.caldanor.qrcodescanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import qrcodereader.barcodereader.qrcodescanner.barcodescanner.R;

public class CustomDialog {

    /**
     * Assigned only at the end of showRatePopup; the listeners read it when they fire, which is
     * after show, so it is set by then.
     */
    AlertDialog ratingDialog;
    Activity context;
    String rateNowText;


    public CustomDialog(Activity context) {
        this.context = context;
        rateNowText = "Rate Now";

    }

    /**
     * Returns a dialog that is already showing, so callers need not call show; it is cancelable,
     * so back or an outside tap dismisses it without finishing the activity.
     */
    public Dialog showRatePopup(int i) {

        View view = View.inflate(context, R.layout.rating_view, null);
        RatingBar bar = view.findViewById(R.id.ratingBar1);
        RelativeLayout layout = view.findViewById(R.id.notInlay);


        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Santosh.ttf");
        Typeface lightTypeface = Typeface.createFromAsset(context.getAssets(), "santoshlight.ttf");

        TextView rateit = view.findViewById(R.id.header);
        TextView dialog_msg = view.findViewById(R.id.message);
        TextView notInterested = view.findViewById(R.id.notInterested);
        TextView maybe = view.findViewById(R.id.maybelater);

        // The light face is applied to the header, message and both option labels.
        rateit.setTypeface(lightTypeface);
        dialog_msg.setTypeface(lightTypeface);
        notInterested.setTypeface(lightTypeface);
        maybe.setTypeface(lightTypeface);

        RelativeLayout maybelay = view.findViewById(R.id.maybelay);


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setView(view);
        alertDialogBuilder.setCancelable(true);


        bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Math.round turns the bar's float into a whole star count: 3.5 rounds to 4 and
                // counts as high, while 3.4 gives 3 and counts as low.
                int barVal = Math.round(rating);
                System.out.println("this is barvale :" + barVal);
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("locked",true);
                // commit writes synchronously, so the flag is stored before the activity finishes
                // a few lines below.
                editor.commit();

                // High ratings are sent to the store listing
                if (barVal >= 4) {
                    ratingDialog.cancel();
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW);
                    // getPackageName makes the market URI point at this app's own listing.
                    myAppLinkToMarket.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                    try {
                        context.startActivity(myAppLinkToMarket);
                    } catch (ActivityNotFoundException e) {
                        // No app on the device shows the store listing.
                        e.printStackTrace();
                    }
                    context.finish();
                } else {
                    // Ratings that round to 0 through 3 only record the locked flag and close the
                    // dialog and the activity.
                    ratingDialog.cancel();
                    context.finish();
                }

            }
        });
        // Not interested does the same flag write as a rating, so the prompt is not shown again,
        // then closes.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("locked",true);
                editor.commit();
                ratingDialog.cancel();
                context.finish();
            }
        });

        // Maybe later closes without touching the flag, so the next back press in TabActivity
        // shows the prompt again.
        maybelay.setOnClickListener(new View.OnClickListener()
                              {
                                  @Override
                                  public void onClick(View view) {
                                      ratingDialog.cancel();
                                      context.finish();
                                  }
                              }
        );
       // Created only after all listeners are wired; they read the field rather than a local, so
       // this assignment is the dialog they cancel.
       ratingDialog = alertDialogBuilder.create();
        ratingDialog.show();
        return ratingDialog;
    }
}
