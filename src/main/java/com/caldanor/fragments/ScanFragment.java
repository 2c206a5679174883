/*
 * Scans barcodes and QR codes, either live from the camera or from a picked image. It sorts each
 * decoded text into a kind, opens the matching screen and appends the scan to a stored history.
 * The camera path runs onActivityCreated to setupCamera, then onResume to cameraTask, which either
 * starts the scanner or asks for the camera permission through EasyPermissions; each camera decode
 * then arrives in handleResult. The image path runs openGallery to onActivityResult, which decodes
 * the bitmap with ZXing and sorts it by the same rules. Both paths share historyData, historyPref
 * and clipboardPref, which setupPreferences must load before any result arrives.
 */
package com.caldanor.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldanor.dataprovider.HistoryDataProvider;
import com.caldanor.qrtypes.BooksActivity;
import com.caldanor.qrtypes.CalenderActivity;
import com.caldanor.qrtypes.ContactsActivity;
import com.caldanor.qrtypes.EmailActivity;
import com.caldanor.qrtypes.GeoLocationActivity;
import com.caldanor.qrtypes.PhoneNumberActivity;
import com.caldanor.qrtypes.ProductsActivity;
import com.caldanor.qrtypes.SmsActivity;
import com.caldanor.qrtypes.TextActivity;
import com.caldanor.qrtypes.UrlActivity;
import com.caldanor.qrtypes.WifiActivity;
import com.caldanor.utils.CustomZXingScannerView;
import com.caldanor.utils.MyScannerView;
import com.caldanor.utils.UIUpdater;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import qrcodereader.barcodereader.qrcodescanner.barcodescanner.R;

/**
 * Fragment that owns the scanner view; it receives decodes as the scanner's result handler and
 * permission outcomes as the EasyPermissions callback target.
 */
public class ScanFragment  extends Fragment implements ZXingScannerView.ResultHandler, EasyPermissions.PermissionCallbacks {

    private static final int RC_CAMERA_PERM = 312;
    /**
     * Request code for the document picker used from KitKat on; onActivityResult picks its branch
     * by this value.
     */
    private static final int READ_REQUEST_CODE = 42;
    /**
     * Request code for the older content chooser; both picker codes lead to the same decoding in
     * onActivityResult.
     */
    private static final int PICK_IMAGE_REQUEST = 43;
    /**
     * Built once in setupCamera and reused across every pause and resume; each camera start, stop
     * and flash change goes through it.
     */
    private MyScannerView mScannerView;
    /**
     * Torch state flipped by toggleFlash; it starts off and is never read back from the camera.
     */
    private boolean mFlash = false;
    /**
     * Holds the gallery and flash buttons; cameraTask shows it only while the camera permission is
     * held.
     */
    LinearLayout bottomContainer;
    ViewGroup contentFrame;
    /**
     * Hint text that stays invisible until the scanner reports a null result, and is hidden again
     * by the next real result.
     */
    TextView info;
    ImageView gallery;
    ImageView toggleFlash;

    /**
     * Loaded by setupPreferences; the history file stores the whole scan list as one JSON string
     * under HISTORY_DATA.
     */
    SharedPreferences historyPref, beepPref, clipboardPref;
    /**
     * In-memory copy of the stored history; each new scan is appended here and then the full list
     * is written back.
     */
    List<HistoryDataProvider> historyData;
    /**
     * Drives the rotating hint text; started in onResume and stopped in onPause.
     */
    UIUpdater mUIUpdater;

    /**
     * Holds only the camera permission; the checks and the request below name the permission
     * directly.
     */
    String[] perms = {Manifest.permission.CAMERA};
    /**
     * The two hint strings that the updater alternates between, filled in onActivityCreated.
     */
    List<String> infoList;
    /**
     * Index into infoList for the next hint; the runnable resets it to 0 once it has passed 1.
     */
    int updateCounter = 0;
    /**
     * Set by a denial, so that the resume which follows the permission dialog does not ask again
     * at once; cleared when the screen is left.
     */
    boolean permissionDenied = false;
    /**
     * Made on the first beep and kept for later ones, so each scan reuses the same generator.
     */
    ToneGenerator toneGenerator;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout; the views inside it are looked up in onViewCreated.
        return inflater.inflate(R.layout.fragment_scan, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews has to run before onActivityCreated, because setupCamera adds the scanner into
        // the contentFrame found here.
        initViews(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupCamera needs contentFrame from initViews, and setupPreferences needs the attached
        // activity, which both hold by this point.
        setupCamera();
        setupPreferences();

        infoList = new ArrayList<>();
        String info_1 = getResources().getString(R.string.info_1);
        String info_2 = getResources().getString(R.string.info_2);
        infoList.add(info_1);
        infoList.add(info_2);
        // Each run shows the hint at updateCounter and then advances it, so runs show info_1,
        // info_2, info_1 and so on: a counter of 2 is reset to 0 before it is used. The text keeps
        // changing while info is invisible, so it is current whenever it is shown.
        mUIUpdater = new UIUpdater(new Runnable() {
            @Override
            public void run() {
                if (updateCounter > 1) {
                    updateCounter = 0;
                }

                info.setText(infoList.get(updateCounter));
                updateCounter=updateCounter+1;
            }
        });
    }

    /**
     * Called when the host marks this fragment as the visible page. Reloading here makes
     * historyData match the stored JSON again before the next scan appends to it and rewrites it.
     * The activity check skips calls that come before the fragment is attached.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            if (getActivity() != null) {
                setupPreferences();
            }
        }
    }

    /**
     * Binds the views and the two button handlers; info starts invisible, so the hint appears only
     * after a null scan result.
     */
    private void initViews(View view) {
        bottomContainer = view.findViewById(R.id.bottomContainer);
        contentFrame = view.findViewById(R.id.content_frame);
        info = view.findViewById(R.id.info);
        info.setVisibility(View.INVISIBLE);

        gallery = view.findViewById(R.id.gallery);
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGallery();
            }
        });

        toggleFlash = view.findViewById(R.id.toggleFlash);
        toggleFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFlash();
            }
        });
    }

    /**
     * The anonymous subclass swaps the default viewfinder for a CustomZXingScannerView set to a
     * square frame. The view is only added to the layout here; the camera starts later in
     * cameraTask.
     */
    private void setupCamera() {
        mScannerView = new MyScannerView(getActivity()) {
            @Override
            protected IViewFinder createViewFinderView(Context context) {
                CustomZXingScannerView customViewFinderView;
                customViewFinderView = new CustomZXingScannerView(context);
                customViewFinderView.setSquareViewFinder(true);
                return customViewFinderView;
            }
        };
        contentFrame.addView(mScannerView);
    }

    /**
     * Rebuilds historyData from the stored JSON on each call, so repeated calls never double the
     * entries; with nothing stored yet the list stays empty. The beep and clipboard files are only
     * opened here, and their flags are read when a result arrives.
     */
    private void setupPreferences() {
        historyPref = getActivity().getSharedPreferences("HISTORY_PREF", Context.MODE_PRIVATE);
        historyData = new ArrayList<>();
        Gson gson = new Gson();
        String historyJsonString = historyPref.getString("HISTORY_DATA", null);
        if (historyJsonString != null) {
            HistoryDataProvider[] read_history = gson.fromJson(historyJsonString, HistoryDataProvider[].class);
            // Copies the parsed array into the mutable list so that later scans can append to it.
            Collections.addAll(historyData, read_history);
        }

        beepPref = getActivity().getSharedPreferences("BEEP_PREF", Context.MODE_PRIVATE);
        clipboardPref = getActivity().getSharedPreferences("CLIPBOARD_PREF", Context.MODE_PRIVATE);

    }

    /**
     * Checked again on resume, on pause and after the settings screen, since the permission can be
     * granted or revoked outside the app.
     */
    private boolean hasCameraPermission() {
        return EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CAMERA);
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("onResume");
        // Runs on every return to the screen, so a permission granted in the system settings
        // starts the camera here.
        cameraTask();
        if (mUIUpdater != null) {
            mUIUpdater.startUpdates();
        }
    }

    /**
     * EasyPermissions calls this method again once every permission of RC_CAMERA_PERM is granted,
     * in addition to the direct call from onResume.
     */
    @AfterPermissionGranted(RC_CAMERA_PERM)
    public void cameraTask() {
        if (hasCameraPermission()) {
            bottomContainer.setVisibility(View.VISIBLE);
            // Set before startCamera so that the first decode already reaches handleResult.
            mScannerView.setResultHandler(this);
            // Aspect tolerance passed to the scanner view; a start through onPermissionsGranted
            // passes 0.2 instead, so the value depends on which path started the camera.
            mScannerView.setAspectTolerance(0.5f);
            mScannerView.startCamera();
            System.out.println("startCamera");
        } else {
            // The gallery and flash buttons stay hidden until the permission is held, whether it
            // is granted in the dialog or in the system settings.
            bottomContainer.setVisibility(View.INVISIBLE);
            // Request one permission
            if (!permissionDenied) {
                // Shows the rationale dialog or the system prompt; the answer comes back through
                // onRequestPermissionsResult.
                EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera), RC_CAMERA_PERM, Manifest.permission.CAMERA);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the flag means the next visit, after the screen has been left, asks for the
        // permission again.
        permissionDenied = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is started only while the permission is held, so it is stopped only in the
        // same case.
        if (hasCameraPermission()) {
            mScannerView.stopCamera();
        }
        if (mUIUpdater != null) {
            mUIUpdater.stopUpdates();
        }
    }

    /**
     * Camera path, called by the scanner for each decode. A null result only reveals the hint.
     * Otherwise it gives feedback, re-arms the scanner, copies to the clipboard if enabled, sorts
     * the text, opens the matching screen and appends the scan to the history.
     */
    @Override
    public void handleResult(final Result rawResult) {
        if (rawResult == null) {
            // runOnUiThread needs the activity, so the hint is skipped when the fragment is
            // detached.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        info.setVisibility(View.VISIBLE);
                    }
                });
            }
            return;
        }

        info.setVisibility(View.INVISIBLE);
        // Beep and vibration are on unless BEEP_ENABLED was stored as false: 300 ms of vibration
        // and a 150 ms tone on the alarm stream at full volume. Image decodes in onActivityResult
        // give no such feedback.
        if (beepPref.getBoolean("BEEP_ENABLED", true)) {
            Vibrator vi = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            vi.vibrate(300);
            if (toneGenerator == null)
                toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
            toneGenerator.startTone(ToneGenerator.TONE_CDMA_PIP, 150);
        }

        // With this scanner library, results stop after each decode until the preview is resumed,
        // so this re-arms scanning before the new screen opens.
        mScannerView.resumeCameraPreview(this);
        String result = rawResult.getText();
        System.out.println("result : " + result);
        // The format name is used only to spot EAN_13; every other format is sorted by its text
        // alone.
        String format = rawResult.getBarcodeFormat().name();
        String type = null;

        // Copying is off unless CLIPBOARD_ENABLED was stored as true; the text is placed on the
        // clipboard before the new screen opens.
        if (clipboardPref.getBoolean("CLIPBOARD_ENABLED", false)) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(result);
        }

        // The order of these checks decides the type, since the first match wins. EAN-13 codes
        // starting with 978 or 979 are book numbers and other EAN-13 codes are products. Contacts,
        // events and links are found by their keyword anywhere in the text, so a vCard that also
        // holds "TEL" is still a Contact. Phone numbers, locations, SMS, Wi-Fi and email begin
        // with their keyword, so a link whose host or path holds "tel" or "geo" stays a URL.
        if (format.contains("EAN_13")) {
            // Only the first three digits are checked: 9780306406157 starts with 978 and opens
            // BooksActivity, while 4006381333931 opens ProductsActivity. The check digit is not
            // verified here.
            if (result.startsWith("978") || result.startsWith("979")) {
                type = "Book";
                Intent myintent = new Intent(getActivity(), BooksActivity.class);
                myintent.putExtra("result", result);
                myintent.putExtra("type", type);
                startActivity(myintent);
            } else {
                type = "Product";
                Intent myintent = new Intent(getActivity(), ProductsActivity.class);
                myintent.putExtra("result", result);
                myintent.putExtra("type", type);
                startActivity(myintent);
            }
        } else if (result.contains("VCARD") || result.contains("vcard") ||
                result.contains("MECARD") || result.contains("mecard")) {
            // Matching is case-sensitive apart from the two spellings given: BEGIN:VCARD matches,
            // but a mixed-case Vcard falls through to the later checks.
            type = "Contact";
            Intent myintent = new Intent(getActivity(), ContactsActivity.class);
            myintent.putExtra("result", result);
            myintent.putExtra("type", type);
            startActivity(myintent);
        } else if (result.contains("VEVENT") || result.contains("vevent")) {
            // This exact string is what the history stores as the type of an event scan.
            type = "CalenderActivity";
            Intent myintent = new Intent(getActivity(), CalenderActivity.class);
            myintent.putExtra("result", result);
            myintent.putExtra("type", type);
            startActivity(myintent);
        } else if (result.startsWith("TEL") || result.startsWith("tel")) {
            // For example tel:+15550100 opens PhoneNumberActivity with the whole text, prefix
            // included.
            type = "Phone Number";
            Intent myintent = new Intent(getActivity(), PhoneNumberActivity.class);
            myintent.putExtra("result", result);
            myintent.putExtra("type", type);
            startActivity(myintent);
        } else if (result.startsWith("GEO") || result.startsWith("geo")) {
            type = "GEO LOCATION";
            Intent myintent = new Intent(getActivity(), GeoLocationActivity.class);
            myintent.putExtra("result", result);
            myintent.putExtra("type", type);
            startActivity(myintent);
        } else if (result.startsWith("SMSTO") || result.startsWith("smsto")) {
            // SMSTO is the prefix checked, so a plain sms: text that holds no link keyword falls
            // through to the text case.
            type = "SMS";
            Intent myintent = new Intent(getActivity(), SmsActivity.class);
            myintent.putExtra("result", result);
            myintent.putExtra("type", type);
            startActivity(myintent);
        } else if (result.startsWith("WIFI") || result.startsWith("wifi")) {
            // The raw text is passed on unparsed; WifiActivity receives it as it was scanned.
            type = "WIFI";
            Intent myintent = new Intent(getActivity(), WifiActivity.class);
            myintent.putExtra("result", result);
            myintent.putExtra("type", type);
            startActivity(myintent);
        } else if (result.startsWith("MATMSG") || result.startsWith("matmsg") ||
                result.startsWith("MAILTO") || result.startsWith("mailto")) {
            // Both the MATMSG and the mailto forms go to EmailActivity, which receives the raw
            // text.
            type = "EMAIL";
            Intent myintent = new Intent(getActivity(), EmailActivity.class);
            myintent.putExtra("result", result);
            myintent.putExtra("type", type);
            startActivity(myintent);
        } else if (result.contains("https") || result.contains("http") || result.contains("ftp")) {
            // Any text holding http or ftp anywhere lands here, so a note such as "see http docs"
            // counts as a URL; every https text also holds http.
            type = "URL";
            Intent myintent = new Intent(getActivity(), UrlActivity.class);
            myintent.putExtra("result", result);
            myintent.putExtra("type", type);
            startActivity(myintent);
        } else if (result.matches("\\d+")) {
            // Digits only, of any length, reach here when the format is not EAN_13: a UPC-A code
            // such as 036000291452 opens ProductsActivity. An empty text fails this match and is
            // stored as TEXT.
            type = "Product";
            Intent myintent = new Intent(getActivity(), ProductsActivity.class);
            myintent.putExtra("result", result);
            myintent.putExtra("type", type);
            startActivity(myintent);
        } else {
            // Everything else, such as plain words or a number with spaces, opens TextActivity.
            type = "TEXT";
            Intent myintent = new Intent(getActivity(), TextActivity.class);
            myintent.putExtra("result", result);
            myintent.putExtra("type", type);
            startActivity(myintent);
        }

        // Each scan adds one entry with its type and raw text, then the whole list is serialized
        // again and written with commit, which writes synchronously, so the stored copy holds the
        // entry before this method returns.
        if (result != null) {
            HistoryDataProvider historyDataProvider = new HistoryDataProvider();
            historyDataProvider.setType(type);
            historyDataProvider.setResult(result);
            historyData.add(historyDataProvider);
            Gson gson = new Gson();
            String json = gson.toJson(historyData);
            SharedPreferences.Editor editor = historyPref.edit();
            editor.putString("HISTORY_DATA", json);
            editor.commit();
        }
    }

    /**
     * Flips the stored state and pushes it to the scanner; the state is not reset on pause.
     */
    public void toggleFlash() {
        mFlash = !mFlash;
        mScannerView.setFlash(mFlash);
    }

    public void openGallery() {
        // From KitKat on, the storage picker returns an openable image under READ_REQUEST_CODE;
        // older versions use a chooser under PICK_IMAGE_REQUEST. onActivityResult decodes both the
        // same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, READ_REQUEST_CODE);
        } else {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the answer to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and, on a full grant, the annotated cameraTask.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Handles the return from the app settings screen and from either image picker; a cancelled
     * pick or a missing URI does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Return from the settings dialog: the toast reports whether the camera is now allowed,
        // while the camera itself starts in onResume.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            String yes = getString(R.string.yes);
            String no = getString(R.string.no);
            String message = getString(R.string.returned_from_app_settings_to_activity, hasCameraPermission() ? yes : no);
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        } else if (requestCode == READ_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String result = null;
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                Bitmap bMap = null;
                Result rawResult = null;
                try {
                    // The whole image is loaded at full size and getPixels copies it into one int
                    // per pixel, so a 1000 by 800 image gives an array of 800000 ARGB values.
                    // RGBLuminanceSource turns them into brightness, HybridBinarizer turns
                    // brightness into black and white by local thresholds, and MultiFormatReader
                    // tries each format it supports.
                    bMap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                    int[] intArray = new int[bMap.getWidth() * bMap.getHeight()];
                    bMap.getPixels(intArray, 0, bMap.getWidth(), 0, 0, bMap.getWidth(), bMap.getHeight());
                    RGBLuminanceSource source = new RGBLuminanceSource(bMap.getWidth(), bMap.getHeight(), intArray);
                    BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                    Reader reader = new MultiFormatReader();
                    // decode throws NotFoundException when no code is found; every checked failure
                    // below is only logged and leaves result null, which leads to the toast.
                    rawResult = reader.decode(bitmap);

                    result = rawResult.getText();
                    System.out.println("contents : " + result);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (FormatException e) {
                    e.printStackTrace();
                } catch (ChecksumException e) {
                    e.printStackTrace();
                } catch (NotFoundException e) {
                    e.printStackTrace();
                }

                // A null result covers both an unreadable file and an image without a code.
                if (result == null) {
                    Toast toast = Toast.makeText(getActivity(), "No QR Code/Barcode Found", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    //for getting the toast in the center of the screen.
                    toast.show();
                } else {
                    System.out.println("result : " + result);
                    // rawResult is set whenever result is, so its format is read only after a
                    // successful decode.
                    String format = rawResult.getBarcodeFormat().name();
                    String type = null;

                    // Same clipboard rule as handleResult; unlike the camera path, there is no
                    // beep, no vibration and no scanner to resume.
                    if (clipboardPref.getBoolean("CLIPBOARD_ENABLED", false)) {
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(result);
                    }

                    // Sorting follows the same order and rules as handleResult, so a change to one
                    // of the three chains leaves camera and image scans labeled differently until
                    // the others match it.
                    if (format.contains("EAN_13")) {
                        if (result.startsWith("978") || result.startsWith("979")) {
                            type = "Book";
                            Intent myintent = new Intent(getActivity(), BooksActivity.class);
                            myintent.putExtra("result", result);
                            myintent.putExtra("type", type);
                            startActivity(myintent);
                        } else {
                            type = "Product";
                            Intent myintent = new Intent(getActivity(), ProductsActivity.class);
                            myintent.putExtra("result", result);
                            myintent.putExtra("type", type);
                            startActivity(myintent);
                        }
                    } else if (result.contains("VCARD") || result.contains("vcard") ||
                            result.contains("MECARD") || result.contains("mecard")) {
                        type = "Contact";
                        Intent myintent = new Intent(getActivity(), ContactsActivity.class);
                        myintent.putExtra("result", result);
                        myintent.putExtra("type", type);
                        startActivity(myintent);
                    } else if (result.contains("VEVENT") || result.contains("vevent")) {
                        type = "CalenderActivity";
                        Intent myintent = new Intent(getActivity(), CalenderActivity.class);
                        myintent.putExtra("result", result);
                        myintent.putExtra("type", type);
                        startActivity(myintent);
                    } else if (result.startsWith("TEL") || result.startsWith("tel")) {
                        type = "Phone Number";
                        Intent myintent = new Intent(getActivity(), PhoneNumberActivity.class);
                        myintent.putExtra("result", result);
                        myintent.putExtra("type", type);
                        startActivity(myintent);
                    } else if (result.startsWith("GEO") || result.startsWith("geo")) {
                        type = "GEO LOCATION";
                        Intent myintent = new Intent(getActivity(), GeoLocationActivity.class);
                        myintent.putExtra("result", result);
                        myintent.putExtra("type", type);
                        startActivity(myintent);
                    } else if (result.startsWith("SMSTO") || result.startsWith("smsto")) {
                        type = "SMS";
                        Intent myintent = new Intent(getActivity(), SmsActivity.class);
                        myintent.putExtra("result", result);
                        myintent.putExtra("type", type);
                        startActivity(myintent);
                    } else if (result.startsWith("WIFI") || result.startsWith("wifi")) {
                        type = "WIFI";
                        Intent myintent = new Intent(getActivity(), WifiActivity.class);
                        myintent.putExtra("result", result);
                        myintent.putExtra("type", type);
                        startActivity(myintent);
                    } else if (result.startsWith("MATMSG") || result.startsWith("matmsg") ||
                            result.startsWith("MAILTO") || result.startsWith("mailto")) {
                        type = "EMAIL";
                        Intent myintent = new Intent(getActivity(), EmailActivity.class);
                        myintent.putExtra("result", result);
                        myintent.putExtra("type", type);
                        startActivity(myintent);
                    } else if (result.contains("https") || result.contains("http") || result.contains("ftp")) {
                        type = "URL";
                        Intent myintent = new Intent(getActivity(), UrlActivity.class);
                        myintent.putExtra("result", result);
                        myintent.putExtra("type", type);
                        startActivity(myintent);
                    } else if (result.matches("\\d+")) {
                        type = "Product";
                        Intent myintent = new Intent(getActivity(), ProductsActivity.class);
                        myintent.putExtra("result", result);
                        myintent.putExtra("type", type);
                        startActivity(myintent);
                    } else {
                        type = "TEXT";
                        Intent myintent = new Intent(getActivity(), TextActivity.class);
                        myintent.putExtra("result", result);
                        myintent.putExtra("type", type);
                        startActivity(myintent);
                    }

                    // Same history append as handleResult: one entry, then the whole list is
                    // rewritten with commit.
                    if (result != null) {
                        HistoryDataProvider historyDataProvider = new HistoryDataProvider();
                        historyDataProvider.setType(type);
                        historyDataProvider.setResult(result);
                        historyData.add(historyDataProvider);
                        Gson gson = new Gson();
                        String json = gson.toJson(historyData);
                        SharedPreferences.Editor editor = historyPref.edit();
                        editor.putString("HISTORY_DATA", json);
                        editor.commit();
                    }
                }
            }
        }


        //for PICK_IMAGE_REQUEST
        else if (requestCode == PICK_IMAGE_REQUEST && resultCode
                == Activity.RESULT_OK) {
            // Older-picker branch; from here on it follows the READ_REQUEST_CODE branch step for
            // step.
            String result = null;
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                Bitmap bMap = null;
                Result rawResult = null;

                try {
                    // Same full-size load, luminance conversion and multi-format decode as above;
                    // any checked failure leaves result null.
                    bMap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                    int[] intArray = new int[bMap.getWidth() * bMap.getHeight()];
                    bMap.getPixels(intArray, 0, bMap.getWidth(), 0, 0, bMap.getWidth(), bMap.getHeight());
                    RGBLuminanceSource source = new RGBLuminanceSource(bMap.getWidth(), bMap.getHeight(), intArray);
                    BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                    Reader reader = new MultiFormatReader();
                    rawResult = reader.decode(bitmap);

                    result = rawResult.getText();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (FormatException e) {
                    e.printStackTrace();
                } catch (ChecksumException e) {
                    e.printStackTrace();
                } catch (NotFoundException e) {
                    e.printStackTrace();
                }

                // Shown centered when the file could not be read or no code was found in it.
                if (result == null) {
                    Toast toast = Toast.makeText(getActivity(), "No QR Code/Barcode Found", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    //for getting the toast in the center of the screen.
                    toast.show();
                } else {
                    System.out.println("result : " + result);
                    String format = rawResult.getBarcodeFormat().name();
                    String type = null;

                    if (clipboardPref.getBoolean("CLIPBOARD_ENABLED", false)) {
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(result);
                    }

                    // Same ordered checks as the other two paths: EAN-13 book or product first,
                    // then keywords, prefixes, links, digits, and text last.
                    if (format.contains("EAN_13")) {
                        if (result.startsWith("978") || result.startsWith("979")) {
                            type = "Book";
                            Intent myintent = new Intent(getActivity(), BooksActivity.class);
                            myintent.putExtra("result", result);
                            myintent.putExtra("type", type);
                            startActivity(myintent);
                        } else {
                            type = "Product";
                            Intent myintent = new Intent(getActivity(), ProductsActivity.class);
                            myintent.putExtra("result", result);
                            myintent.putExtra("type", type);
                            startActivity(myintent);
                        }
                    } else if (result.contains("VCARD") || result.contains("vcard") ||
                            result.contains("MECARD") || result.contains("mecard")) {
                        type = "Contact";
                        Intent myintent = new Intent(getActivity(), ContactsActivity.class);
                        myintent.putExtra("result", result);
                        myintent.putExtra("type", type);
                        startActivity(myintent);
                    } else if (result.contains("VEVENT") || result.contains("vevent")) {
                        type = "CalenderActivity";
                        Intent myintent = new Intent(getActivity(), CalenderActivity.class);
                        myintent.putExtra("result", result);
                        myintent.putExtra("type", type);
                        startActivity(myintent);
                    } else if (result.startsWith("TEL") || result.startsWith("tel")) {
                        type = "Phone Number";
                        Intent myintent = new Intent(getActivity(), PhoneNumberActivity.class);
                        myintent.putExtra("result", result);
                        myintent.putExtra("type", type);
                        startActivity(myintent);
                    } else if (result.startsWith("GEO") || result.startsWith("geo")) {
                        type = "GEO LOCATION";
                        Intent myintent = new Intent(getActivity(), GeoLocationActivity.class);
                        myintent.putExtra("result", result);
                        myintent.putExtra("type", type);
                        startActivity(myintent);
                    } else if (result.startsWith("SMSTO") || result.startsWith("smsto")) {
                        type = "SMS";
                        Intent myintent = new Intent(getActivity(), SmsActivity.class);
                        myintent.putExtra("result", result);
                        myintent.putExtra("type", type);
                        startActivity(myintent);
                    } else if (result.startsWith("WIFI") || result.startsWith("wifi")) {
                        type = "WIFI";
                        Intent myintent = new Intent(getActivity(), WifiActivity.class);
                        myintent.putExtra("result", result);
                        myintent.putExtra("type", type);
                        startActivity(myintent);
                    } else if (result.startsWith("MATMSG") || result.startsWith("matmsg") ||
                            result.startsWith("MAILTO") || result.startsWith("mailto")) {
                        type = "EMAIL";
                        Intent myintent = new Intent(getActivity(), EmailActivity.class);
                        myintent.putExtra("result", result);
                        myintent.putExtra("type", type);
                        startActivity(myintent);
                    } else if (result.contains("https") || result.contains("http") || result.contains("ftp")) {
                        type = "URL";
                        Intent myintent = new Intent(getActivity(), UrlActivity.class);
                        myintent.putExtra("result", result);
                        myintent.putExtra("type", type);
                        startActivity(myintent);
                    } else if (result.matches("\\d+")) {
                        type = "Product";
                        Intent myintent = new Intent(getActivity(), ProductsActivity.class);
                        myintent.putExtra("result", result);
                        myintent.putExtra("type", type);
                        startActivity(myintent);
                    } else {
                        type = "TEXT";
                        Intent myintent = new Intent(getActivity(), TextActivity.class);
                        myintent.putExtra("result", result);
                        myintent.putExtra("type", type);
                        startActivity(myintent);
                    }

                    // Appends one entry and writes the whole history back with commit.
                    if (result != null) {
                        HistoryDataProvider historyDataProvider = new HistoryDataProvider();
                        historyDataProvider.setType(type);
                        historyDataProvider.setResult(result);
                        historyData.add(historyDataProvider);
                        Gson gson = new Gson();
                        String json = gson.toJson(historyData);
                        SharedPreferences.Editor editor = historyPref.edit();
                        editor.putString("HISTORY_DATA", json);
                        editor.commit();
                    }
                }
            }
        }
    }

    /**
     * Called after a grant, including the first one. It shows the hidden buttons and starts the
     * camera directly, while cameraTask may also be run by its annotation; the scanner opens the
     * camera only once.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        bottomContainer.setVisibility(View.VISIBLE);
        mScannerView.setResultHandler(this);
        mScannerView.setAspectTolerance(0.2f);
        mScannerView.startCamera();
    }

    /**
     * A plain denial only shows a toast, so cameraTask asks again once the screen has been left
     * and comes back. A permanent denial opens the settings dialog, whose return is handled in
     * onActivityResult.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        permissionDenied = true;

        // Shown for every denial, whether permanent or not.
        Toast toast = Toast.makeText(getActivity(), "Permission Denied !", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        //for getting the toast in the center of the screen.
        toast.show();

        // Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }
}
