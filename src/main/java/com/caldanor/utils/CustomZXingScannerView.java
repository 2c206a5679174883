package com.caldanor.utils;

import android.content.Context;

import me.dm7.barcodescanner.core.ViewFinderView;

/**
 * The view finder drawn over the camera preview of the scan page.
 */
public class CustomZXingScannerView extends ViewFinderView {

    public CustomZXingScannerView(Context context) {
        super(context);
    }
}
