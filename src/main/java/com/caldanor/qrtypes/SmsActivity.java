/*
 * Shows a scanned SMS ("SMSTO:number:message") as its number and message, with a send card that
 * opens the messaging app to that number with the message.
 */
package com.caldanor.qrtypes;

import android.content.Intent;
import android.net.Uri;

import qrcodereader.barcodereader.qrcodescanner.barcodescanner.R;

public class SmsActivity extends ResultActivity {

    String number = "";
    String message = "";

    public SmsActivity() {
        super(R.layout.activity_sms, R.id.sendContainer);
    }

    @Override
    void showResult() {
        String[] parts = afterPrefix(result.trim(), "smsto:").split(":", 2);
        number = parts[0];
        if (parts.length > 1) {
            message = parts[1];
        }
        showField(R.id.smsNumber, "Number", number);
        showField(R.id.smsMessage, "Message", message);
    }

    @Override
    void onAction() {
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        smsIntent.putExtra("sms_body", message);
        startActivity(smsIntent);
    }
}
