/*
 * Shows a scanned plain text, with a web search card as BooksActivity's googleSearchContainer.
 */
package com.caldanor.qrtypes;

import qrcodereader.barcodereader.qrcodescanner.barcodescanner.R;

public class TextActivity extends ResultActivity {

    public TextActivity() {
        super(R.layout.activity_text, R.id.googleSearchContainer);
    }

    @Override
    void showResult() {
        showField(R.id.text, "Text", result);
    }

    @Override
    void onAction() {
        openWebPage("https://www.google.com/search?q=" + result);
    }
}
