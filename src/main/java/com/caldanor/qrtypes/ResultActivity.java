/*
 * What the eight plain result screens share: each is started with the extras "result" and "type",
 * shows its fields as "Label : value" rows (an empty field hidden with GONE), copies the raw text
 * with the copytoclip button under the same CLIPBOARD_PREF rule as the other result screens, and
 * has at most one action card. The toolbar's up arrow closes the screen as back does.
 */
package com.caldanor.qrtypes;

import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import qrcodereader.barcodereader.qrcodescanner.barcodescanner.R;

public abstract class ResultActivity extends AppCompatActivity {

    private final int layoutId;
    /**
     * The id of the screen's one action card, or 0 for a screen with none.
     */
    private final int actionCardId;
    String result;

    ResultActivity(int layoutId, int actionCardId) {
        this.layoutId = layoutId;
        this.actionCardId = actionCardId;
    }

    /**
     * Splits result into its fields and shows them.
     */
    abstract void showResult();

    /**
     * Runs when the action card is tapped.
     */
    void onAction() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        result = getIntent().getStringExtra("result");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
        toolbar.setTitle(getResources().getString(R.string.activity_result));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SharedPreferences clipboardPref = getSharedPreferences("CLIPBOARD_PREF", MODE_PRIVATE);
        Button copytoclip = findViewById(R.id.copytoclip);
        if (clipboardPref.getBoolean("CLIPBOARD_ENABLED", false)) {
            copytoclip.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_white, 0, 0, 0);
        } else {
            copytoclip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(result);
                    Toast toast = Toast.makeText(ResultActivity.this, "Copy to Clipboard", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            });
        }

        if (actionCardId != 0) {
            findViewById(actionCardId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAction();
                }
            });
        }
        showResult();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void showField(int viewId, String label, String value) {
        TextView view = findViewById(viewId);
        if (value.length() > 0) {
            view.setText(label + " : " + value);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Opens a web address as BooksActivity does: an address without a scheme gets http://, and a
     * device with no browser leaves the tap without effect.
     */
    void openWebPage(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The text after the given prefix, such as "tel:" or "SMSTO:", when the text starts with it in
     * any case; otherwise the text itself.
     */
    static String afterPrefix(String text, String prefix) {
        if (text.regionMatches(true, 0, prefix, 0, prefix.length())) {
            return text.substring(prefix.length());
        }
        return text;
    }

    /**
     * The KEY:value pairs of a "K1:v1;K2:v2;;" payload, keyed in upper case.
     */
    static Map<String, String> keyedFields(String payload) {
        Map<String, String> fields = new HashMap<>();
        for (String part : payload.split(";")) {
            int colon = part.indexOf(':');
            if (colon > 0) {
                fields.put(part.substring(0, colon).trim().toUpperCase(), part.substring(colon + 1));
            }
        }
        return fields;
    }

    static String valueOf(Map<String, String> fields, String key) {
        String value = fields.get(key);
        return value == null ? "" : value;
    }
}
