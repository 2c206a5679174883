/*
 * Shows a scanned phone number ("tel:" or "TEL:" and the number), with a call card that opens the
 * dialler as ContactsActivity's callContainer does.
 */
package com.caldanor.qrtypes;

import android.content.Intent;
import android.net.Uri;

import qrcodereader.barcodereader.qrcodescanner.barcodescanner.R;

public class PhoneNumberActivity extends ResultActivity {

    String number;

    public PhoneNumberActivity() {
        super(R.layout.activity_phone_number, R.id.callContainer);
    }

    @Override
    void showResult() {
        number = afterPrefix(result.trim(), "tel:");
        showField(R.id.telNumber, "Tel", number);
    }

    @Override
    void onAction() {
        Intent intentCall = new Intent();
        intentCall.setAction(Intent.ACTION_DIAL);
        intentCall.setData(Uri.parse("tel:" + number));
        startActivity(intentCall);
    }
}
