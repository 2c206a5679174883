/*
 * Shows a list of saved scan results read from a JSON array in the "HISTORY_PREF" preferences
 * file, and lets the user open one entry, delete one, or delete all. showHistory is the single
 * load path: it rebuilds historyData from storage and installs a fresh adapter, and it runs when
 * the view is created or the menu becomes visible. Both delete dialogs edit historyData in memory,
 * write it back as JSON under "HISTORY_DATA", then call showHistory so the list is reread from
 * what was stored. Taps are routed by substring tests on each entry's type string, and the adapter
 * uses the same tests to pick a label and icon.
 */
package com.caldanor.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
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
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qrcodereader.barcodereader.qrcodescanner.barcodescanner.R;

/**
 * Fields are filled in order: views by initViews, then the preferences, list and adapter by
 * showHistory; the click and dialog handlers rely on that load having happened.
 */
public class HistoryFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    ListView historyList;
    TextView noHistoryLabel;
    /**
     * Set only in showHistory; the delete handlers write through it, and they are reachable only
     * after a load has put entries on screen.
     */
    SharedPreferences historyPref;
    HistoryAdapter historyAdapter;
    /**
     * Replaced with a new list on every load; the adapter reads this field on each call, so it
     * sees the current list rather than the one it was built with.
     */
    List<HistoryDataProvider> historyData;

    public HistoryFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before showHistory touches historyList and noHistoryLabel.
        initViews(view);
        // A host that made this page visible before its view existed had its call skipped below.
        if (isMenuVisible()) {
            showHistory();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the menu holding the delete-all item; this callback runs only because
        // onActivityCreated enables the options menu.
        inflater.inflate(R.menu.history_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.deleteAll) {
            // A null list means no load has run, and an empty one means nothing is stored; both
            // take the toast branch, so the dialog opens only when historyPref has been set.
            if (historyData != null && historyData.size() > 0) {

                String titleText = this.getResources().getString(R.string.delete_title_all);
                String contentText = this.getResources().getString(R.string.delete_msz_all);
                String positiveText = this.getResources().getString(R.string.delete_all_ok);
                String negativeText = this.getResources().getString(R.string.delete_can);


                final MaterialDialog dialogDeleteAlert = new MaterialDialog.Builder(getActivity())
                        .title(titleText)
                        .content(contentText)
                        .positiveText(positiveText)
                        .negativeText(negativeText)
                        .titleColorRes(R.color.colorPrimary)
                        .contentColor(getResources().getColor(R.color.colortext))
                        .dividerColorRes(R.color.colorPrimary)
                        .backgroundColorRes(R.color.colorbuttontext)
                        .positiveColorRes(R.color.colorPrimary)
                        .negativeColorRes(R.color.colortext)
                        .buttonRippleColorRes(R.color.colorPrimary)
                        .build();

                // These listeners replace the buttons' default handling, so each one must cancel
                // the dialog itself.
                dialogDeleteAlert.getActionButton(DialogAction.POSITIVE)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogDeleteAlert.cancel();
                                if (historyData != null) {
                                    // Clearing and then serialising stores "[]", which the next
                                    // load parses into an empty array, so the empty label is
                                    // shown.
                                    historyData.clear();
                                }

                                String json = new Gson().toJson(historyData);
                                System.out.println("jsonText : " + json);
                                SharedPreferences.Editor edit = historyPref.edit();
                                edit.putString("HISTORY_DATA", json);
                                // commit writes synchronously, so the stored string is already
                                // updated when showHistory reads it back.
                                edit.commit();
                                showHistory();

                            }
                        });

                dialogDeleteAlert.getActionButton(DialogAction.NEGATIVE)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogDeleteAlert.cancel();
                            }
                        });
                dialogDeleteAlert.show();
            } else {
                Toast toast = Toast.makeText(getActivity(), "No History Found to Delete.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            }

        }

        // The delete-all item is handled above but still falls through to the superclass, which
        // returns false for items it does not handle.
        return super.onOptionsItemSelected(item);
    }

    private void initViews(View view) {
        historyList = view.findViewById(R.id.historyList);
        historyList.setOnItemClickListener(this);
        historyList.setOnItemLongClickListener(this);
        noHistoryLabel = view.findViewById(R.id.noHistoryLabel);
        // Hidden until showHistory decides whether the list or the label is shown, so the empty
        // text does not appear briefly over stored entries.
        noHistoryLabel.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this the options-menu callbacks above never run and the delete-all item is not
        // shown.
        setHasOptionsMenu(true);
    }

    /**
     * History is reloaded each time this fragment's menu becomes visible, which is when a
     * pager-style host shows it. New scans saved elsewhere therefore appear without recreating the
     * view. This can run before onViewCreated; the history is then loaded once the view is
     * created.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible && getView() != null) {
            showHistory();
        }
    }

    private void showHistory() {
        // Each load reads the stored JSON again rather than reusing the list, so entries written
        // by other screens are picked up.
        historyPref = getActivity().getSharedPreferences("HISTORY_PREF", Context.MODE_PRIVATE);
        historyData = new ArrayList<>();
        Gson gson = new Gson();
        // A missing key returns null and leaves the list empty; a stored "[]" parses to a
        // zero-length array with the same result.
        String jsonText = historyPref.getString("HISTORY_DATA", null);
        if (jsonText != null) {
            HistoryDataProvider[] list = gson.fromJson(jsonText, HistoryDataProvider[].class);
            Collections.addAll(historyData, list);
        }

        if (historyData.size() > 0) {
            noHistoryLabel.setVisibility(View.INVISIBLE);
            historyList.setVisibility(View.VISIBLE);
            // A new adapter per load; because it reads historyData directly, the field swap above
            // is what changes the rows it shows.
            historyAdapter = new HistoryAdapter();
            historyList.setAdapter(historyAdapter);
        } else {
            // The list is hidden rather than cleared, so its previous adapter stays set while
            // invisible.
            historyList.setVisibility(View.INVISIBLE);
            noHistoryLabel.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes historyData directly because the adapter maps row n to element n.
        String type = historyData.get(position).getType();
        String result = historyData.get(position).getResult();
        // Tests run in order and the first substring found wins, so a type containing both "Book"
        // and "URL" opens BooksActivity. The tests are case-sensitive, and a type matching none
        // starts nothing. Each branch passes the raw result and the full type string as the
        // "result" and "type" extras.
        if (type.contains("Book")) {
            Intent intent = new Intent(getActivity(), BooksActivity.class);
            intent.putExtra("result", result);
            intent.putExtra("type", type);
            startActivity(intent);
        } else if (type.contains("Product")) {
            Intent intent = new Intent(getActivity(), ProductsActivity.class);
            intent.putExtra("result", result);
            intent.putExtra("type", type);
            startActivity(intent);

        } else if (type.contains("Contact")) {
            Intent intent = new Intent(getActivity(), ContactsActivity.class);
            intent.putExtra("result", result);
            intent.putExtra("type", type);
            startActivity(intent);

        } else if (type.contains("CalenderActivity")) {
            Intent intent = new Intent(getActivity(), CalenderActivity.class);
            intent.putExtra("result", result);
            intent.putExtra("type", type);
            startActivity(intent);

        } else if (type.contains("Phone Number")) {
            Intent intent = new Intent(getActivity(), PhoneNumberActivity.class);
            intent.putExtra("result", result);
            intent.putExtra("type", type);
            startActivity(intent);

        } else if (type.contains("GEO LOCATION")) {
            Intent intent = new Intent(getActivity(), GeoLocationActivity.class);
            intent.putExtra("result", result);
            intent.putExtra("type", type);
            startActivity(intent);
        } else if (type.contains("SMS")) {
            Intent intent = new Intent(getActivity(), SmsActivity.class);
            intent.putExtra("result", result);
            intent.putExtra("type", type);
            startActivity(intent);
        } else if (type.contains("WIFI")) {
            Intent intent = new Intent(getActivity(), WifiActivity.class);
            intent.putExtra("result", result);
            intent.putExtra("type", type);
            startActivity(intent);
        } else if (type.contains("EMAIL")) {
            Intent intent = new Intent(getActivity(), EmailActivity.class);
            intent.putExtra("result", result);
            intent.putExtra("type", type);
            startActivity(intent);
        } else if (type.contains("URL")) {
            Intent intent = new Intent(getActivity(), UrlActivity.class);
            intent.putExtra("result", result);
            intent.putExtra("type", type);
            startActivity(intent);
        } else if (type.contains("TEXT")) {
            Intent intent = new Intent(getActivity(), TextActivity.class);
            intent.putExtra("result", result);
            intent.putExtra("type", type);
            startActivity(intent);
        }
    }

    /**
     * Asks for confirmation before deleting the pressed row; returning true consumes the long
     * press so the list does not also deliver a click for it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {


        String titleText = this.getResources().getString(R.string.delete_title);
        String contentText = this.getResources().getString(R.string.delete_msz);
        String positiveText = this.getResources().getString(R.string.delete_ok);
        String negativeText = this.getResources().getString(R.string.delete_can);


        final MaterialDialog dialogDeleteAlert = new MaterialDialog.Builder(getActivity())
                .title(titleText)
                .content(contentText)
                .positiveText(positiveText)
                .negativeText(negativeText)
                .titleColorRes(R.color.colorPrimary)
                .contentColor(getResources().getColor(R.color.colortext))
                .dividerColorRes(R.color.colorPrimary)
                .backgroundColorRes(R.color.colorbuttontext)
                .positiveColorRes(R.color.colorPrimary)
                .negativeColorRes(R.color.colortext)
                .buttonRippleColorRes(R.color.colorPrimary)
                .build();

        dialogDeleteAlert.getActionButton(DialogAction.POSITIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogDeleteAlert.cancel();
                        // position was fixed when the dialog opened and is removed from the list
                        // as it stands now; pressing row 2 of 5 leaves 4 entries to be saved.
                        historyData.remove(position);
                        String json = new Gson().toJson(historyData);
                        System.out.println("jsonText : " + json);
                        SharedPreferences.Editor edit = historyPref.edit();
                        edit.putString("HISTORY_DATA", json);
                        edit.commit();
                        // Reloads from storage, replacing the list and adapter so the remaining
                        // rows renumber in stored order.
                        showHistory();
                    }
                });

        dialogDeleteAlert.getActionButton(DialogAction.NEGATIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogDeleteAlert.cancel();
                    }
                });
        dialogDeleteAlert.show();
        return true;
    }

    /**
     * Rows bind to historyData by index; the adapter keeps no copy, so getCount and getView follow
     * whichever list the field points to.
     */
    private class HistoryAdapter extends BaseAdapter {
        /**
         * Holds the holder for the row being bound; it is reassigned on every getView call, so it
         * is only meaningful within one call.
         */
        ViewHolder holder;

        @Override
        public int getCount() {
            return historyData.size();
        }

        @Override
        public Object getItem(int position) {
            return historyData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so a row's id changes when an entry above it is deleted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A null convertView means no recycled row is available: the new row's child views are
            // looked up once and cached in its tag, and recycled rows reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.fragment_history_row, parent, false);
                holder.logo = convertView.findViewById(R.id.logo);
                holder.typeLabel = convertView.findViewById(R.id.typeLabel);
                holder.resultLabel = convertView.findViewById(R.id.resultLabel);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String type = historyData.get(position).getType();
            // Same ordered, case-sensitive substring tests as onItemClick, so the label and icon
            // match the activity a tap opens; the label is a fixed name, not the stored type text.
            if (type.contains("Book")) {
                holder.typeLabel.setText("Book");

                holder.logo.setBackgroundResource(R.drawable.ic_book);

            } else if (type.contains("Product")) {
                holder.typeLabel.setText("Product");

                holder.logo.setBackgroundResource(R.drawable.ic_product_green);

            } else if (type.contains("Contact")) {
                holder.typeLabel.setText("Contact");
                holder.logo.setBackgroundResource(R.drawable.ic_contact_phone);

            } else if (type.contains("CalenderActivity")) {
                // Matches on "CalenderActivity" as onItemClick does, while the label shown is
                // "Calender".
                holder.typeLabel.setText("Calender");

                holder.logo.setBackgroundResource(R.drawable.ic_calender_event);

            } else if (type.contains("Phone Number")) {
                holder.typeLabel.setText("Phone Number");
                holder.logo.setBackgroundResource(R.drawable.ic_call);

            } else if (type.contains("GEO LOCATION")) {
                holder.typeLabel.setText("GEO LOCATION");
                holder.logo.setBackgroundResource(R.drawable.ic_place);
            } else if (type.contains("SMS")) {
                holder.typeLabel.setText("SMS");
                holder.logo.setBackgroundResource(R.drawable.ic_textsms);
            } else if (type.contains("WIFI")) {
                holder.typeLabel.setText("WIFI");
                holder.logo.setBackgroundResource(R.drawable.ic_network_wifi);
            } else if (type.contains("EMAIL")) {
                holder.typeLabel.setText("EMAIL");
                holder.logo.setBackgroundResource(R.drawable.ic_email);
            } else if (type.contains("URL")) {
                holder.typeLabel.setText("URL");
                holder.logo.setBackgroundResource(R.drawable.ic_url);
            } else if (type.contains("TEXT")) {
                holder.typeLabel.setText("TEXT");
                holder.logo.setBackgroundResource(R.drawable.ic_text_fields);
            }
            // The result text is set for every row, whichever type branch ran.
            holder.resultLabel.setText(historyData.get(position).getResult());
            return convertView;
        }


        /**
         * Caches the three row views found by id so rebinding a recycled row skips findViewById.
         */
        private class ViewHolder {
            ImageView logo;
            TextView typeLabel;
            TextView resultLabel;
        }
    }
}
