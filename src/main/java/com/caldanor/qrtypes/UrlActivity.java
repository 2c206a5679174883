/*
 * Shows a scanned web address, with an open card as BooksActivity's bookSearchContainer opens its
 * address.
 */
package com.caldanor.qrtypes;

import qrcodereader.barcodereader.qrcodescanner.barcodescanner.R;

public class UrlActivity extends ResultActivity {

    public UrlActivity() {
        super(R.layout.activity_url, R.id.openContainer);
    }

    @Override
    void showResult() {
        showField(R.id.url, "Url", result.trim());
    }

    @Override
    void onAction() {
        openWebPage(result.trim());
    }
}
