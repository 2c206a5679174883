/*
 * Builds the settings screen from R.xml.settings and keeps two switches in step with their own
 * preference files, "BEEP_PREF" and "CLIPBOARD_PREF", under the keys "BEEP_ENABLED" and
 * "CLIPBOARD_ENABLED". Each switch is set from its stored flag when the screen is created and
 * writes the new flag back on every change. The "rate" entry opens the store page for this app's
 * package.
 */
package com.caldanor.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import qrcodereader.barcodereader.qrcodescanner.barcodescanner.R;

public class SettingsFragment extends PreferenceFragmentCompat {


    public SettingsFragment() {
        // Required empty public constructor
    }
    /**
     * Looked up by key in onCreatePreferences; the keys must exist in the XML, and the two
     * switches must be SwitchPreference instances or the casts below throw.
     */
    Preference beepSwitchPreference, clipboardSwitchPreference;
    Preference rate;
    SharedPreferences beepPref, clipboardPref;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.settings);

        beepSwitchPreference = getPreferenceManager().findPreference("beep");

        beepPref = getActivity().getSharedPreferences("BEEP_PREF", Context.MODE_PRIVATE);

        // Beep counts as on when the flag has never been stored, while the clipboard flag below
        // defaults to off.
        boolean isChecked = beepPref.getBoolean("BEEP_ENABLED", true);

        ((SwitchPreference) beepSwitchPreference).setChecked(isChecked);
        beepSwitchPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                System.out.println("New Value : " + (boolean) newValue);
                // Returning true lets the switch take the new state; for a switch newValue arrives
                // as a Boolean, which the cast unboxes.
                beepPref.edit().putBoolean("BEEP_ENABLED", (boolean) newValue).commit();
                return true;
            }
        });

        clipboardSwitchPreference = getPreferenceManager().findPreference("clipboard");

        clipboardPref = getActivity().getSharedPreferences("CLIPBOARD_PREF", Context.MODE_PRIVATE);

        // Read before the listener is attached, so setting the checked state here does not trigger
        // a write.
        boolean isClipboardChecked = clipboardPref.getBoolean("CLIPBOARD_ENABLED", false);

        ((SwitchPreference) clipboardSwitchPreference).setChecked(isClipboardChecked);
        clipboardSwitchPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                System.out.println("New Value : " + (boolean) newValue);
                clipboardPref.edit().putBoolean("CLIPBOARD_ENABLED", (boolean) newValue).commit();
                return true;
            }
        });


        rate = getPreferenceManager().findPreference("rate");

        // Returning true marks the click as handled whether or not a store app opened.
        rate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final String appPackageName = getActivity().getPackageName(); // getPackageName() from Context or Activity object
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market: scheme needs an app that handles it. With none installed,
                // startActivity throws ActivityNotFoundException, and the tap does nothing.
                intent.setData(Uri.parse("market://details?id=" + appPackageName));
                try {
                    getActivity().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

}
