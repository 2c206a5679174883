/*
 * Shows a scanned product number, with a shopping search for it as BooksActivity's
 * productSearchContainer runs one.
 */
package com.caldanor.qrtypes;

import qrcodereader.barcodereader.qrcodescanner.barcodescanner.R;

public class ProductsActivity extends ResultActivity {

    public ProductsActivity() {
        super(R.layout.activity_products, R.id.productSearchContainer);
    }

    @Override
    void showResult() {
        showField(R.id.productNumber, "Product", result);
    }

    @Override
    void onAction() {
        openWebPage("https://www.google.com/m/search?tbm=shop&q=" + result);
    }
}
