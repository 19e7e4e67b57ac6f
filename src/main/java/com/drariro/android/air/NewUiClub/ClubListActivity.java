/*
 * Lists clubs in one of two modes, chosen by the isMiClub extra: the user's own clubs, or the club
 * hall. The hall also has a menu to create a club, scan to join a club, or search by keyword.
 * Pages are requested through loadPage. handleResponse stores each reply in SettingsStore under
 * miclub_list or allclub_list before showClubs parses it with ClubJsonParser into the shared items
 * list. Without a network, loadPage shows that stored reply instead. Tapping an entry opens its
 * detail screen unless isMember is "0" and allowEnter is "1".
 */
package com.drariro.android.air.NewUiClub;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.drariro.android.air.CreateClubActivity;
import com.drariro.android.air.DeviceBindScanActivity;
import com.drariro.android.air.R;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.ServerApi;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.DialogUtils;
import com.drariro.android.air.util.HttpUtil;
import com.drariro.android.air.util.ReceiverUtil;
import com.drariro.android.air.util.TitleBar;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubListActivity extends RankListActivity {
    public static final String SCAN_ACTION = "com.drariro.android.club.scan";
    private TitleBar titleBar;
    /**
     * Non-empty only after a search. loadPage(0) resets it, and while it is set, showClubs
     * replaces the list instead of appending to it.
     */
    String searchKeyword = "";
    /**
     * true lists the user's clubs and false the hall. onCreate sets it from the intent extra,
     * defaulting to true.
     */
    public boolean isMiClub = true;
    private DeviceStore clubCache;

    /**
     * Registered only from the menu's scan entry. It unregisters itself on its first matching
     * broadcast, so each scan leads to at most one join dialog. The content extra must be
     * URL-encoded JSON holding clubname and clubid. The one-argument URLDecoder.decode uses the
     * platform default charset and throws IllegalArgumentException on a bad % escape; that is
     * caught together with malformed JSON.
     */
    BroadcastReceiver scanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(SCAN_ACTION)) {
                unregisterReceiver(this);
                String content = intent.getStringExtra("content");
                if (content == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(URLDecoder.decode(content));
                    showJoinDialog(json);
                } catch (JSONException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void showListMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.set_select);
        builder.setItems(new String[]{getString(R.string.create_club), getString(R.string.scan_add_friend), getString(R.string.searchkey)}, new DialogInterface.OnClickListener() {
            //                    which 是列表项的位置，按照顺序，从0开始
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        startActivity(new Intent(ClubListActivity.this, CreateClubActivity.class));
                        break;
                    case 1:
                        // The receiver is registered before the scan screen starts so that its
                        // broadcast is not missed.
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction(SCAN_ACTION);
                        ReceiverUtil.registerForApp(ClubListActivity.this, scanReceiver, intentFilter);
                        Intent intent = new Intent(ClubListActivity.this, DeviceBindScanActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                        showSearchDialog();
                        break;
                }
            }
        });
        builder.setNegativeButton(R.string.can, null);
        builder.setNeutralButton("显示全部", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                items.clear();
                loadNextPage();
            }
        });
        builder.show();
    }


    /**
     * Asks the user to confirm joining the club described by the scanned JSON, with the decoded
     * clubname formatted into the join_club text. On confirm, joinClub is sent with the clubid.
     * Reply status 0 opens the detail screen: ClubDetailActivityLower below API 21,
     * ClubDetailActivity otherwise. Status 3 shows the request-sent toast. Any other status, a
     * null reply or an error does nothing.
     */
    void showJoinDialog(JSONObject clubs) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.warning);
        String clubName = clubs.optString("clubname", "");
        clubName = DialogUtils.decodeText(clubName);
        String msg = getString(R.string.join_club);
        msg = String.format(msg, clubName);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HttpRequester.ResponseListener joinListener = new HttpRequester.ResponseListener() {
                    @Override
                    public void onResponse(int type, JSONObject response) {
                        if (response != null && response.optInt("status", -1) == 0) {
                            if (android.os.Build.VERSION.SDK_INT < 21) {
                                Intent intent = new Intent(ClubListActivity.this, ClubDetailActivityLower.class);
                                intent.putExtra("id", clubs.optString("clubid"));
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(ClubListActivity.this, ClubDetailActivity.class);
                                intent.putExtra("id", clubs.optString("clubid"));
                                startActivity(intent);
                            }
                        } else if (response != null && response.optInt("status", -1) == 3) {
                            Toast.makeText(ClubListActivity.this, getString(R.string.requestsended), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(int type, int errorcode) {

                    }
                };
                ServerApi.joinClub(ClubListActivity.this, joinListener, clubs.optString("clubid"), 34);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * items is the list handed to the adapter, so every later change to it is followed by
     * notifyDataSetChanged. clubCache is created here for use by showCachedClubs.
     */
    @Override
    public void initViews() {
        clubCache = new DeviceStore(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        presenter = new ClubAdapter(this, items, R.layout.item_recyler_club);
        presenter.setSelectable(false);
        recyclerView.setAdapter(presenter);
        presenter.setOnItemClickListener(itemClickListener);
    }

    /**
     * The typed text is taken as it is. An empty search therefore leaves searchKeyword empty, and
     * the reply is then appended like a normal page instead of replacing the list.
     */
    public void showSearchDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("输入俱乐部关键字");
        final EditText input = new EditText(this);
        builder.setView(input);

        builder.setPositiveButton(R.string.search, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stored and sent with every hall page request until page 0 resets it, so the
                // first result page is asked for here rather than through loadPage(0).
                searchKeyword = input.getText().toString();
                ServerApi.getClubList(ClubListActivity.this, loadCallback, 0, 878, "", searchKeyword);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * isMiClub is read before super.onCreate, so anything the base class starts there already sees
     * the right mode. In my-clubs mode, the title bar's right action opens a second instance of
     * this screen in hall mode; in hall mode, it shows the menu.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        isMiClub = getIntent().getBooleanExtra("isMiClub", true);
        super.onCreate(savedInstanceState);
        titleBar = new TitleBar(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMiClub) {
                    startActivity(new Intent(ClubListActivity.this, ClubListActivity.class).putExtra("isMiClub", false));
                } else {
                    showListMenu();
                }
            }
        });
        if (isMiClub) {
            titleBar.setTitle(R.string.myclub);
            titleBar.setRightText(getString(R.string.hall));
        } else {
            titleBar.setTitle(R.string.clubhall);
            titleBar.setRightIcon(R.drawable.btn_more_normal);
        }
    }


    /**
     * Page 0 starts fresh: the keyword and the list are cleared before anything is requested.
     * Offline, page and cb are not used. Instead, the single stored reply for the mode is shown,
     * whichever page or search it came from, because handleResponse overwrites it on every reply.
     * If the stored value does not parse, the exception is swallowed and nothing is added.
     */
    @Override
    public void loadPage(int page, HttpRequester.ResponseListener cb) {
        if (page == 0) {
            searchKeyword = "";
            items.clear();
            presenter.notifyDataSetChanged();
        }
        if (HttpUtil.isNetworkAvailable(this)) {
            if (isMiClub) {
                ServerApi.getMyClub(this, cb, page, 767);
            } else {
                ServerApi.getClubList(this, cb, page, 878, "", searchKeyword);
            }
        } else {
            try {
                String str = null;
                if (isMiClub) {
                    str = SettingsStore.getInstance(this).queryUserValue("miclub_list");
                } else {
                    str = SettingsStore.getInstance(this).queryUserValue("allclub_list");
                }
                JSONObject json = new JSONObject(str);
                showClubs(json);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * A null reply changes nothing. The reply is stored before it is shown, so the offline path in
     * loadPage replays whatever was last received in this mode.
     */
    @Override
    public void handleResponse(JSONObject response, int dataType) {
        if (response != null) {
            if (isMiClub) {
                SettingsStore.getInstance(this).upsertSetting("miclub_list", response.toString());
            } else {
                SettingsStore.getInstance(this).upsertSetting("allclub_list", response.toString());
            }
            showClubs(response);
        }
    }

    public void showClubs(JSONObject response) {
        // With no content array nothing changes. While a keyword is set, each result replaces
        // the list, so a search without a match empties it. An empty array shows the
        // no_join_club toast.
        JSONArray array = response.optJSONArray("content");
        if (array != null) {
            if (!TextUtils.isEmpty(searchKeyword)) {
                items.clear();
                presenter.notifyDataSetChanged();
            }
            if (array.length() < 1) {
                String msg = getString(R.string.no_join_club);
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else {
                // In my-clubs mode, parseMyClubs forces isMember to "1", so none of these entries
                // is blocked when tapped.
                items.addAll(isMiClub ? ClubJsonParser.parseMyClubs(response) : ClubJsonParser.parseClubs(response));
                presenter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Replaces the list with the clubs clubCache returns for clubsStr. A null or empty string
     * leaves the list as it is.
     */
    public void showCachedClubs(String clubsStr) {
        if (!TextUtils.isEmpty(clubsStr)) {
            items.clear();
            items.addAll(clubCache.queryClubs(clubsStr));
            presenter.notifyDataSetChanged();
        }
    }

    @Override
    public int getPageSize() {
        // Twenty entries per request.
        return 20;
    }

    /**
     * Only one pair is blocked: isMember "0" with allowEnter "1". For that pair, a toast says the
     * club is not open to non-members. A missing value or any other pair opens ClubDetailActivity
     * with clubid and the whole map as extras. For example, "1"/"1" and "0"/"0" open, while
     * "0"/"1" is refused.
     */
    private ClubAdapter.ItemClickListener itemClickListener = new ClubAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View v, int position, HashMap<String, String> value) {
            Intent intent = new Intent(ClubListActivity.this, ClubDetailActivity.class);
            String state = value.get("isMember");
            String enter = value.get("allowEnter");
            if (TextUtils.isEmpty(state) || TextUtils.isEmpty(enter) || !(state.equals("0") && enter.equals("1"))) {
                intent.putExtra("id", value.get("clubid"));
                intent.putExtra("value", value);
                startActivity(intent);
            } else {
                String msg = "该俱乐部不对非成员开放";
                Toast.makeText(ClubListActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        }
    };
}
