/*
 * Lists the current contact's history entries and opens a detail screen for the one that is
 * tapped. onCreate builds the toolbar, the list and the static views once. onResume calls
 * fetchHistory each time the screen comes back, so the list is reloaded rather than kept. The
 * histories list backs the adapter: fetchHistory refills it in place, and the click listener reads
 * from it by position. Each request sends the token, organization, phone number and email stored
 * in the app preferences.
 */
package com.drarimex.contact2.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarimex.contact2.App;
import com.drarimex.contact2.R;
import com.drarimex.contact2.activity.baseactivities.ActionBarActivity;
import com.drarimex.contact2.adapters.HistoryListAdapter;
import com.drarimex.contact2.models.CallbackHistoryTable;
import com.drarimex.contact2.models.History;
import com.drarimex.contact2.rest.RestClient;
import com.drarimex.contact2.ui.widget.LoadingDialog;
import com.drarimex.contact2.utils.Utils;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HistoryActivity extends ActionBarActivity {

    private ListView listView;
    /**
     * Backing list shared with the adapter; it is refilled in place and never replaced, so the
     * adapter keeps seeing the same instance.
     */
    private List<History> histories;
    private HistoryListAdapter adapter;
    private LoadingDialog loadingDialog;
    private TextView noHistoryText;
    private SharedPreferences sharedPreferences;

    /**
     * Shows the loading dialog, then asks the history service for this contact's entries. The
     * result arrives asynchronously in success or failure, and each of those dismisses the dialog.
     */
    private void fetchHistory() {
        RestClient restClient = new RestClient();

        loadingDialog.show();
        SharedPreferences preferences = App.instance.getPreferences();
        restClient.getApiService().getHistoryOneContact("GetHistoryOneContact",
                preferences.getString("token", ""), preferences.getString("organization", ""),
                preferences.getString("phoneNumber", ""), preferences.getString("email", ""),
                new Callback<CallbackHistoryTable>() {
                    @Override
                    public void success(CallbackHistoryTable resultat, Response response) {
                        // The old entries are dropped first, so a refresh after onResume never
                        // shows duplicates.
                        histories.clear();
                        // A null table means there are no entries, so the list is hidden and the
                        // "no data recorded" text is shown in its place.
                        if (resultat.getTable() != null) {
                            histories.addAll(resultat.getTable());
                            adapter.notifyDataSetChanged();
                            listView.setVisibility(View.VISIBLE);
                            noHistoryText.setVisibility(View.GONE);
                        } else {
                            listView.setVisibility(View.GONE);
                            noHistoryText.setVisibility(View.VISIBLE);
                        }

                        loadingDialog.dismiss();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // When the device is offline, the poor-connectivity error is shown instead
                        // of the generic error.
                        loadingDialog.dismiss();
                        if (!Utils.isOnline()) {
                            Utils.showPoorConnectivityError(HistoryActivity.this);
                            return;
                        }
                        Utils.showGenericError(HistoryActivity.this);
                    }

                });
    }

    private void setupListView() {
        listView = findViewById(R.id.listView);

        histories = new ArrayList<>();
        adapter = new HistoryListAdapter(histories, this);
        listView.setAdapter(adapter);
        // Serializes the tapped entry under the "history" key, which HistoryDetailActivity reads
        // back in its onCreate.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent detailIntent = new Intent(HistoryActivity.this, HistoryDetailActivity.class);
            History requete = histories.get(position);
            Bundle b = new Bundle();
            b.putSerializable("history", requete);
            detailIntent.putExtras(b);
            startActivity(detailIntent);
        });
    }


    private void setupToolbar() {
        findViewById(R.id.toolbar).setBackgroundColor(App.instance.topBarBackgroundColor);

        TextView title = findViewById(R.id.toolbar_title);
        title.setText(Utils.getLocalizedString("Viewhistory", sharedPreferences));

        getWindow().setStatusBarColor(App.instance.topBarBackgroundColor);
        getSupportActionBar().hide();

        findViewById(R.id.toolbar_back).setOnClickListener(view -> onBackPressed());
    }

    private void initComponents() {

        noHistoryText = findViewById(R.id.noHistory);

        noHistoryText.setText(Utils.getLocalizedString("Thereisnodatarecorded", sharedPreferences));

        View trashButton = findViewById(R.id.buttonTrash);
        IconTextView trashIcon = findViewById(R.id.buttonTrashIcon);
        View exportButton = findViewById(R.id.buttonExport);
        IconTextView exportIcon = findViewById(R.id.buttonExportIcon);

        trashButton.setBackgroundColor(App.instance.historyActionButtonBackgroundColor);
        exportButton.setBackgroundColor(App.instance.historyActionButtonBackgroundColor);
        trashIcon.setTextColor(App.instance.historyActionButtonColor);
        exportIcon.setTextColor(App.instance.historyActionButtonColor);
        listView.setVisibility(View.VISIBLE);
        noHistoryText.setVisibility(View.GONE);

        noHistoryText.setBackgroundColor(App.instance.historyContentBackgroundColor);
        noHistoryText.setTextColor(App.instance.historyContentTextColor);
    }

    @Override
    public void onBackPressed() {

        Intent intent = new Intent(HistoryActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before anything else because setupToolbar and initComponents need it for localized
        // strings.
        sharedPreferences = App.instance.getPreferences();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        loadingDialog = new LoadingDialog(this);

        setupToolbar();
        setupListView();
        // Must run after setupListView, because it sets listView visibility and listView is only
        // assigned there.
        initComponents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        fetchHistory();
    }
}
