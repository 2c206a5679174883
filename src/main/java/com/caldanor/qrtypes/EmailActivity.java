/*
 * Shows a scanned email ("MATMSG:TO:...;SUB:...;BODY:...;;" or "mailto:address" with optional
 * ?subject=&body=) as its address, subject and body, with an email card as ContactsActivity's
 * emailContainer.
 */
package com.caldanor.qrtypes;

import android.net.Uri;
import android.support.v4.app.ShareCompat;

import java.util.Map;

import qrcodereader.barcodereader.qrcodescanner.barcodescanner.R;

public class EmailActivity extends ResultActivity {

    /**
     * These start empty, so a part the scan lacks stays "" and showField hides its row. onAction
     * sends whatever showResult left here.
     */
    String address = "";
    String subject = "";
    String body = "";

    public EmailActivity() {
        super(R.layout.activity_email, R.id.emailContainer);
    }

    @Override
    void showResult() {
        String text = result.trim();
        // The prefix check ignores case. Any other text is read as MATMSG, with or without its
        // prefix, because afterPrefix returns text without the prefix unchanged.
        if (text.regionMatches(true, 0, "mailto:", 0, 7)) {
            String[] parts = afterPrefix(text, "mailto:").split("\\?", 2);
            address = Uri.decode(parts[0]);
            if (parts.length > 1) {
                for (String parameter : parts[1].split("&")) {
                    String[] pair = parameter.split("=", 2);
                    // A parameter with no '=' gives "". '+' becomes a space before decoding, so an
                    // encoded %2B still ends as '+'.
                    String value = pair.length > 1 ? Uri.decode(pair[1].replace('+', ' ')) : "";
                    if (pair[0].equalsIgnoreCase("subject")) {
                        subject = value;
                    } else if (pair[0].equalsIgnoreCase("body")) {
                        body = value;
                    }
                }
            }
        } else {
            // keyedFields upper-cases its keys, so "to:" in the scan still matches "TO".
            Map<String, String> fields = keyedFields(afterPrefix(text, "matmsg:"));
            address = valueOf(fields, "TO");
            subject = valueOf(fields, "SUB");
            body = valueOf(fields, "BODY");
        }
        showField(R.id.emailAddress, "To", address);
        showField(R.id.emailSubject, "Subject", subject);
        showField(R.id.emailBody, "Body", body);
    }

    @Override
    void onAction() {
        ShareCompat.IntentBuilder.from(this)
                .setType("message/rfc822")
                .addEmailTo(address)
                .setSubject(subject)
                .setText(body)
                .setChooserTitle("Email using : ")
                .startChooser();
    }
}
