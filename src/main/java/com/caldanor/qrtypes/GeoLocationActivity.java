/*
 * Shows a scanned location ("geo:lat,lng" in either case, maybe with "?q=...") as its latitude and
 * longitude, with a map card that views that geo: address as ContactsActivity's mapContainer does.
 */
package com.caldanor.qrtypes;

import android.content.Intent;
import android.net.Uri;

import qrcodereader.barcodereader.qrcodescanner.barcodescanner.R;

public class GeoLocationActivity extends ResultActivity {

    String location;

    public GeoLocationActivity() {
        super(R.layout.activity_geo_location, R.id.mapContainer);
    }

    @Override
    void showResult() {
        location = afterPrefix(result.trim(), "geo:");
        String[] coordinates = location.split("\\?", 2)[0].split(",");
        showField(R.id.latitude, "Latitude", coordinates[0].trim());
        showField(R.id.longitude, "Longitude", coordinates.length > 1 ? coordinates[1].trim() : "");
    }

    @Override
    void onAction() {
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + location));
        mapIntent.setPackage("com.google.android.apps.maps");
        startActivity(mapIntent);
    }
}
