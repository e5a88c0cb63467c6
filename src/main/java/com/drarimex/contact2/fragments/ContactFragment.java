/*
 * Home screen fragment that shows service tiles as swipeable pages of six and a card listing up to
 * three recent history entries. onCreateView records the host activity, then onViewCreated loads
 * preferences, binds views and builds the grid from the menu cached in App.instance.menuTabs, or
 * fetches and caches it when absent. Each onResume clears the two static request flags, fetches
 * history, sets the flags for upcoming successful callback or techbar entries and refreshes the
 * grid. Tapping the view-more row opens the full history and finishes the host activity.
 */
package com.drarimex.contact2.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.drarimex.contact2.App;
import com.drarimex.contact2.R;
import com.drarimex.contact2.activity.HistoryActivity;
import com.drarimex.contact2.activity.HistoryDetailActivity;
import com.drarimex.contact2.activity.MainActivity;
import com.drarimex.contact2.adapters.GridPagerAdapter;
import com.drarimex.contact2.adapters.HistoryListAdapter;
import com.drarimex.contact2.models.CallbackHistoryTable;
import com.drarimex.contact2.models.History;
import com.drarimex.contact2.models.HomeTab;
import com.drarimex.contact2.models.MenuTable;
import com.drarimex.contact2.rest.RestClient;
import com.drarimex.contact2.utils.StringUtils;
import com.drarimex.contact2.utils.TimeHelper;
import com.drarimex.contact2.utils.Utils;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ContactFragment extends Fragment implements View.OnClickListener {
    private SharedPreferences prefs;
    private Activity activity;
    private TextView viewMoreText;
    private TextView historyLabel;
    private LinearLayout viewMoreLayout;
    private ListView historyList;
    private View historyCard;
    private TextView noDataText;

    private ViewPager2 gridPager;
    private GridPagerAdapter gridPagerAdapter;
    private TabLayout tabLayout;
    /**
     * Shared static state: cleared at each onResume and set true only by the history response, so
     * between the reset and the response both read false.
     */
    public static boolean hasCallbackRequest;
    public static boolean hasTechbarRequest;


    private void initViews(View view) {
        historyList = view.findViewById(R.id.rv_history_home);
        viewMoreText = view.findViewById(R.id.tv_view_more);
        viewMoreLayout = view.findViewById(R.id.ll_view_more);
        historyLabel = view.findViewById(R.id.label_history_tv);
        gridPager = view.findViewById(R.id.grid_pager);
        // Looked up in the host activity's layout rather than in this fragment's view, so it needs
        // activity to be set first by onCreateView.
        noDataText = activity.findViewById(R.id.tv_history_nodata);
        tabLayout = view.findViewById(R.id.pager_tab_layout);
        historyCard = view.findViewById(R.id.cv_history);
        ImageView contactBackground = view.findViewById(R.id.contactBackground);


        // Dark mode hides the background image; otherwise Picasso loads it only when a non-empty
        // URL is configured, and without one the view keeps its layout default.
        if (prefs.getBoolean("darkMode", false)) {
            contactBackground.setVisibility(View.GONE);
        } else {
            String bg_url = App.instance.homeBackgroundImageUrl;
            if (bg_url != null && !bg_url.contentEquals("")) {
                Context context = contactBackground.getContext();
                Picasso.with(context).load(App.instance.homeBackgroundImageUrl).into(contactBackground);
            }
        }
        applyTexts(view);
    }

    /**
     * Adds a placeholder entry for each enabled service that is missing from the menu definition.
     *
     * @param homeTabs Menu definition from the server
     */
    private void addMissingTabs(List<HomeTab> homeTabs) {
        if (App.instance != null && App.instance.services != null) {

            // Check what entry is defined in the server side response
            boolean isChatDefined = false;
            boolean isVoiceDefined = false;
            boolean isCallbackDefined = false;
            boolean isEmailDefined = false;

            // The scan reads App.instance.menuTabs, the same entries setupGridPages copied into
            // the list. Names match only in all-caps or all-lowercase form, with TALK counting as
            // voice and MAIL as email; a mixed-case name such as Chat is not recognised, so an
            // enabled chat service would still get a placeholder.
            for (HomeTab homeTab : App.instance.menuTabs) {
                switch (homeTab.getName()) {
                    case "CHAT":
                    case "chat":
                        isChatDefined = true;
                        break;
                    case "VOICE":
                    case "voice":
                    case "TALK":
                    case "talk":
                        isVoiceDefined = true;
                        break;
                    case "CALLBACK":
                    case "callback":
                        isCallbackDefined = true;
                        break;
                    case "EMAIL":
                    case "email":
                    case "MAIL":
                    case "mail":
                        isEmailDefined = true;
                        break;
                }
            }

            // If one of the services is enabled but the entry is not found in the definition - add a fake entry
            if (App.instance.chatEnabled) {
                if (!isChatDefined) {
                    // Placeholders are appended after the server entries, with type SRV.
                    homeTabs.add(new HomeTab("fa-comment", "CHAT", "Chatwithanagent", "SRV"));
                }
            }
            if (App.instance.voiceEnabled) {
                if (!isVoiceDefined) {
                    homeTabs.add(new HomeTab("fa-phone", "VOICE", "Talkwithanagent", "SRV"));
                }
            }
            if (App.instance.callbackEnabled) {
                if (!isCallbackDefined) {
                    homeTabs.add(new HomeTab("fa-calendar", "CALLBACK", "Requestacall", "SRV"));
                }
            }
            if (App.instance.mailEnabled) {
                if (!isEmailDefined) {
                    homeTabs.add(new HomeTab("fa-envelope", "EMAIL", "Sendanemail", "SRV"));
                }
            }
        }
    }

    private void setupGridPages() {
        List<List<HomeTab>> grids = new ArrayList<>();

        // Copied so the placeholders added below stay out of the cached App.instance.menuTabs.
        List<HomeTab> homeTabs = new ArrayList<>(App.instance.menuTabs);

        addMissingTabs(homeTabs);
        int count = 0;
        int tabCount = 0;

        for (HomeTab item : homeTabs) {
            // Sys entries are handled by the second loop instead, and a show order of 0 keeps an
            // entry off the grid.
            if (item.getType().equalsIgnoreCase("sys") || item.getShowOrder() == 0) {
                continue;
            }
            // A new page starts at every sixth kept tile, so count ends as the page count.
            // Example: 8 kept tiles give pages of 6 and 2, count 2.
            if (tabCount % 6 == 0) {
                grids.add(new ArrayList<>());
                count++;
            }
            grids.get(count - 1).add(item);
            tabCount++;
        }

        // KB  and Info url
        for (HomeTab item : homeTabs) {
            // Sys entries configure other tabs instead of tiles: a name beginning KB- shows the
            // self-help tab and stores its link as kb_url, and a name containing Info shows the
            // info tab and stores info_url. Both cast the host to MainActivity, so this fragment
            // must be hosted there.
            if (item.getType().equalsIgnoreCase("sys")) {
                String name = item.getName();
                if (name.startsWith("KB-")) {
                    ((MainActivity) activity).showSelfHelpTab();
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("kb_url", item.getLink());
                    editor.apply();
                } else if (name.contains("Info")) {
                    ((MainActivity) activity).showInfoTab();
                    SharedPreferences.Editor editor = prefs.edit();
                    String info_url = "";
                    // An empty link falls back to a built URL carrying the URL-encoded stored
                    // email, token, organization and location.
                    if (item.getLink().isEmpty()) {
                        info_url = "https://www.helpdesk.example/views/out/index.html?page=info&userMail=" + StringUtils.encodeUrl(prefs.getString("email", "")) +
                                "&token=" + StringUtils.encodeUrl(prefs.getString("token", "")) + "&organization=" + StringUtils.encodeUrl(prefs.getString("organization", "")) +
                                "&location=" + StringUtils.encodeUrl(prefs.getString("location", ""));
                    } else {
                        info_url = item.getLink();
                    }
                    editor.putString("info_url", info_url);
                    editor.apply();
                }
            }
        }

        // Fill the uncomplete grid with empty tabs to be consistent with indicators
        int modulo = tabCount % 6;
        // Continuing the example, 8 tiles give modulo 2 and row 1, so 4 blank tiles fill the
        // second page to six; a tile count divisible by six adds none.
        if (modulo != 0) {
            int row = tabCount / 6;
            for (int i = 0; i < 6 - modulo; i++) {
                grids.get(row).add(new HomeTab("", "null", "", ""));
            }
        }

        gridPagerAdapter = new GridPagerAdapter(getActivity(), grids);
        gridPager.setAdapter(gridPagerAdapter);

        // With fewer than two pages, including none when no tile is kept, the dot row is hidden,
        // though the mediator below still attaches.
        if (count < 2) {
            tabLayout.setVisibility(View.GONE);
        }
        // Set up the tablayout indicators
        new TabLayoutMediator(tabLayout, gridPager,
                (tab, position) -> {
                }).attach();

        // Called after the mediator has created one tab per page, so the first tab exists to
        // receive the highlighted dot.
        setupTabIndicators();
    }


    private void applyTexts(View view) {
        viewMoreText.setText(Utils.getLocalizedString("Viewhistory", prefs));
        historyLabel.setText(Utils.getLocalizedString("History", prefs));
        viewMoreText.setTextColor(App.instance.linkColor);
        ((TextView) view.findViewById(R.id.iv_view_more)).setTextColor(App.instance.linkColor);
        // In dark mode the title color and card background are left to the layout defaults.
        if (!prefs.getBoolean("darkMode", false)) {
            historyLabel.setTextColor(App.instance.titleColor);
            historyCard.setBackgroundColor(App.instance.homeButtonBackgroundColor);
        }
    }

    private void setHistoryItemClickListener(List<History> history) {
        // Position indexes the same sliced list the adapter shows, so a tap opens the detail
        // screen for the tapped row, passing the entry as a serializable extra named history.
        historyList.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(activity, HistoryDetailActivity.class);
            History currentHistory = history.get(position);
            Bundle bundle = new Bundle();
            bundle.putSerializable("history", currentHistory);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        });
    }

    /**
     * gets the home menu from the server
     * sets the pages with items
     */
    private void loadDynaMenu() {
        final Callback<MenuTable> onLoadDynaMenu = new Callback<MenuTable>() {
            @Override
            public void success(MenuTable dynaMenuTable, Response response) {

                // The response can arrive after the fragment has left its activity; returning then
                // avoids touching views and resources that are gone.
                if (!ContactFragment.this.isAdded()) {
                    return;
                }

                // Caching the menu lets initMenu build later instances of this fragment without
                // another request.
                App.instance.menuTabs = dynaMenuTable.getTable();
                setupGridPages();
            }

            @Override
            public void failure(RetrofitError error) {
                // No connectivity and other failures get different error messages; the grid stays
                // unbuilt either way.
                if (!Utils.isOnline()) {
                    Utils.showPoorConnectivityError(activity);
                } else {
                    Utils.showGenericError(activity);
                }
            }
        };

        // Organization defaults to EXAMPLECORP when none is stored; the other parameters default
        // to empty strings.
        String org = prefs.getString("organization", "EXAMPLECORP");
        String country = prefs.getString("location", "");
        String lang = prefs.getString("lang", "");
        String selectedMenu = prefs.getString("select_menu", "");
        String token = prefs.getString("token", "");
        new RestClient().getApiService()
                .getDynaMenuDefinition("GetDynaMenuDefinition", selectedMenu, token, org, country, lang, onLoadDynaMenu);
    }

    private void attachClickListener() {
        viewMoreLayout.setOnClickListener(this);
    }

    private void initMenu() {
        // A cached menu skips the network; a null cache triggers a fetch whose success builds the
        // grid.
        if (App.instance.menuTabs != null) {
            setupGridPages();
        } else {
            loadDynaMenu();
        }
    }

    public static ContactFragment newInstance() {
        return new ContactFragment();
    }

    private void detachClickListener() {
        viewMoreLayout.setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {
        // Removing the listener first stops a second tap from starting the history screen again
        // before this activity finishes.
        detachClickListener();
        Intent intent = new Intent(activity, HistoryActivity.class);
        startActivity(intent);
        activity.finish();
    }

    private void setupTabIndicators() {
        // Two separately loaded copies of the dot: the second is tinted with the accent color for
        // the selected tab and the first stays plain for unselected ones.
        Drawable baseDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.unselected_dot, null);
        Drawable wrappedDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.unselected_dot, null);
        if (wrappedDrawable != null) {
            wrappedDrawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(App.instance.accentColor, BlendModeCompat.SRC_ATOP));
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.view.setBackground(wrappedDrawable);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.view.setBackground(baseDrawable);
            }
        });

        // The first tab is already selected when the listener is added, so it gets no selection
        // callback; its highlight is set here.
        if (tabLayout.getTabCount() > 0) {
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            if (tab != null) {
                tab.view.setBackground(wrappedDrawable);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored here because initViews and the callbacks use activity; onViewCreated runs after
        // this, so it is set by then.
        activity = getActivity();
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Preferences must load before initViews, which reads darkMode and localized strings from
        // them.
        prefs = App.instance.getPreferences();
        initViews(view);
        attachClickListener();
        initMenu();
    }


    @Override
    public void onResume() {
        super.onResume();
        Callback<CallbackHistoryTable> onGetHistory = new Callback<CallbackHistoryTable>() {
            @Override
            public void success(CallbackHistoryTable historyTable, Response response) {
                if (!ContactFragment.this.isAdded()) {
                    return;
                }

                // A null table and an empty table both end in the no-data state; an empty one also
                // passes through the flag loop and the refresh.
                if (historyTable.getTable() != null) {
                    List<History> history = new ArrayList<>(historyTable.getTable());

                    String UTCTimestamp = TimeHelper.getUtcTimestamp();

                    for (History entry : history) {
                        // Upcoming means status success and a request date string that sorts at or
                        // after the current UTC timestamp; the string comparison follows time
                        // order only when both use the same fixed-width format.
                        String historyStatus = entry.getStatus();
                        String historyDate = entry.getRequestDateTime();
                        // If it's a callback that currently happening or still not done, then set true
                        if (historyStatus.equalsIgnoreCase("success")
                                && historyDate.compareTo(UTCTimestamp) >= 0) {
                            if (entry.getActionType().equalsIgnoreCase("callback")) {
                                hasCallbackRequest = true;
                            } else if (entry.getActionType().equalsIgnoreCase("techbar")) {
                                hasTechbarRequest = true;
                            }
                        }
                    }
                    // Redraws the grid so tiles pick up the flags just set; a grid built later reads them itself.
                    if (gridPagerAdapter != null) gridPagerAdapter.refresh();

                    // Example: five entries give dataSize 3, one entry gives 1, and none gives 0
                    // and an empty slice.
                    int dataSize = Math.min(history.size(), 3);

                    if (history.isEmpty()) {
                        noDataText.setText(Utils.getLocalizedString("Nodataavailable", prefs));
                        noDataText.setVisibility(View.VISIBLE);
                        viewMoreLayout.setVisibility(View.GONE);
                        historyList.setVisibility(View.GONE);

                    } else {
                        noDataText.setVisibility(View.INVISIBLE);
                        viewMoreLayout.setVisibility(View.VISIBLE);
                        historyList.setVisibility(View.VISIBLE);
                    }
                    // Show at most three entries and size the list view to its content

                    List<History> slicedHistory = history.subList(0, dataSize);
                    historyList.setNestedScrollingEnabled(false);
                    // The adapter and the click listener receive the same slice, a view of the
                    // copied list, so row positions agree.
                    HistoryListAdapter adapter = new HistoryListAdapter(slicedHistory, getContext());
                    historyList.setAdapter(adapter);
                    setHistoryItemClickListener(slicedHistory);
                    // Height is set from the content so all sliced rows show without the list
                    // scrolling itself.
                    Utils.setListViewHeight(historyList, activity);

                } else {
                    noDataText.setText(Utils.getLocalizedString("Nodataavailable", prefs));
                    noDataText.setVisibility(View.VISIBLE);
                    viewMoreLayout.setVisibility(View.GONE);
                    historyList.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Failure only prints the message, leaving whatever the card showed before.
                System.out.println(retrofitError.getMessage());
            }
        };
        String org = prefs.getString("organization", "EXAMPLECORP");
        //////////////////////////////////
        /// Reset the flags on refresh ///
        //////////////////////////////////
        hasCallbackRequest = false;
        hasTechbarRequest = false;
        /////////////////////////////////////
        RestClient restClient = new RestClient();
        // Flags are already cleared at this point, so a tile drawn before the response arrives
        // sees no pending request.
        restClient.getApiService()
                .getHistoryOneContact("GetHistoryOneContact",
                        prefs.getString("token", ""),
                        org,
                        prefs.getString("phoneNumber", ""),
                        prefs.getString("email", ""),
                        onGetHistory);

        // Runs before the asynchronous response arrives, so it prints the value just reset.
        System.out.println("callback is" + hasCallbackRequest);
    }
}
