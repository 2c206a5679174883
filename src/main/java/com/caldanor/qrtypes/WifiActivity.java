/*
 * Shows a scanned Wi-Fi network ("WIFI:S:name;T:WPA;P:password;;", the keys in any order) as its
 * name, security type and password.
 */
package com.caldanor.qrtypes;

import java.util.Map;

import qrcodereader.barcodereader.qrcodescanner.barcodescanner.R;

public class WifiActivity extends ResultActivity {

    public WifiActivity() {
        super(R.layout.activity_wifi, 0);
    }

    @Override
    void showResult() {
        Map<String, String> fields = keyedFields(afterPrefix(result.trim(), "wifi:"));
        showField(R.id.networkName, "Network", valueOf(fields, "S"));
        showField(R.id.securityType, "Security", valueOf(fields, "T"));
        showField(R.id.password, "Password", valueOf(fields, "P"));
    }
}
