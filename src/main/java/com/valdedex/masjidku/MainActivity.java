/*
 * Entry activity that prepares local state, handles incoming links and then hands off to another
 * screen. onCreate seeds preference defaults, refreshes prayer alarms, caches two city lists read
 * from bundled text files, and routes deep links to a detail screen. onStart opens a Branch
 * session. A referral "id" found there is stored and, when a header is stored, posted as a follow
 * request whose reply arrives in onFinish or onFailed. onResume sends the user to login, mosque
 * selection or the side menu and finishes, after starting background fetches of followed
 * activities and followed mosques that write their results into TinyDB.
 */
package com.valdedex.masjidku;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.valdedex.masjidku.alarm.JadwalSholatReciever;
import com.valdedex.masjidku.database.SQLite;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.favorite.MasjidFavoritHelper;
import com.valdedex.masjidku.model.Alarm;
import com.valdedex.masjidku.model.activity.Activities;
import com.valdedex.masjidku.model.city.Cities;
import com.valdedex.masjidku.model.followmosques.FollowMosques;
import com.valdedex.masjidku.model.mosque.Item;
import com.valdedex.masjidku.model.mosque.Mosques;
import com.valdedex.masjidku.parser.ConnectionHelper;

import com.valdedex.masjidku.parser.Network;
import com.valdedex.masjidku.parser.OnFailedListener;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.readtxt.FinishReadFile;
import com.valdedex.masjidku.readtxt.ReadTxtFile;
import com.valdedex.masjidku.staticvariable.StaticVariable;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.io.IOException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements FinishReadFile, RequestListener, OnFailedListener {
    Handler handler;
    public static SESSION_MANAGEMENT_MODE sessionMode = SESSION_MANAGEMENT_MODE.AUTO;
    Branch branch;
    /**
     * Tells onFinishReadFile which TinyDB key ("cities" or "citiesMosque") the next parsed file
     * goes to; getKota and getKotaMasjid set it just before each read starts.
     */
    String posisi;
    TinyDB tinyDB;
    public GetFollowedMosque getFollowedMosque;
    public GetFollowedActivity getFollowedActivity;
    /**
     * Mosque ids gathered across every page fetched by chained GetFollowedMosque tasks; it only
     * grows, so each page is appended to the earlier ones and its size is compared with the server
     * total.
     */
    ArrayList<Integer> follow_masjid = new ArrayList<>();
    /**
     * Mosque items gathered across pages, saved as a whole under "masjidFavoritTemp" after each
     * page arrives.
     */
    ArrayList<Item> masjidFavorit = new ArrayList<>();
    /**
     * hal is the 1-based page the next GetFollowedMosque requests; idMasjid holds the referral
     * mosque id that onFinish later adds to favorites.
     */
    int hal = 1, idMasjid;
    JadwalSholatReciever reciever;
    ConnectionHelper<FollowMosques> connectionHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.onPageView();
        handler = new Handler();
        tinyDB = new TinyDB(getApplicationContext());

        SQLite sqLite = SQLite.getInstance(this);
        final ArrayList<Alarm> alarms = sqLite.getAllAlarms();
        Log.d("jumlahAlarm", alarms.size() + " ");
        reciever = new JadwalSholatReciever();
        reciever.updateAlarm(this);

        // The default of 1 is written only when the stored value is negative; a stored 0 or any
        // positive value is kept as the user left it.
        if (tinyDB.getInt("imsakVisible") < 0) {
            tinyDB.putInt("imsakVisible", 1);
        }
        if (tinyDB.getInt("getPushNotification") < 0) {
            tinyDB.putInt("getPushNotification", 1);
        }
        tinyDB.remove("DetailArtikel");
        tinyDB.remove("DetailInfaq");
        tinyDB.remove("DetailKegiatan");
        getKota();
        // The mosque-city read starts one second after the city read because both share posisi:
        // whichever value posisi holds when a read completes decides the key its result is stored
        // under.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getKotaMasjid();
            }
        }, 1 * 1000);
        boolean isRate = tinyDB.getBoolean("is_rate");
        if (!isRate) {
            // The launch counter grows only while "is_rate" is false; once it is true the count
            // stays where it was.
            int launch = tinyDB.getInt("launch_time") + 1;
            tinyDB.putInt("launch_time", launch);
        }
        Uri uri = getIntent().getData();
        // Deep link: first path segment picks the detail screen, query value is the id
        try {
            // Example: a link whose first path segment is "articles" with query "id=42" splits
            // into ["id", "42"], opens DetailArtikelActivity with extra id "42" and finishes this
            // activity. Only the text between the first and second "=" is used as the id. A link
            // with no query throws on the split and lands in the catch, so the normal launch
            // continues.
            if (uri != null) {
                List<String> pathID = uri.getPathSegments();
                String getID = uri.getQuery();
                String[] queryParts = getID.split("=");
                String id = queryParts[1];
                Log.e("redirectToDetail", "detail \n" + pathID.get(0) + "\n" + id);
                Intent i = null;
                if (pathID.get(0).contains("articles")) {
                    i = new Intent(this, DetailArtikelActivity.class);
                } else if (pathID.get(0).contains("kegiatan")) {
                    i = new Intent(this, DetailKegiatanActivity.class);
                } else if (pathID.get(0).contains("infaq")) {
                    i = new Intent(this, DetailInfaqActivity.class);
                }
                i.putExtra("id", id);
                startActivity(i);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getKota() {
        posisi = "kota";
        Log.d("getKota;", "getKota");
        Cities cities = tinyDB.getObject("cities", Cities.class);
        // kota.txt is read only when nothing is cached under "cities"; the parsed result comes
        // back later through onFinishReadFile.
        if (cities == null) {
            new ReadTxtFile<>(this, "kota.txt", this, new Cities());
        }
    }

    private void getKotaMasjid() {
        posisi = "kotaMasjid";
        Log.d("getKotaMasjid;", "getKotaMasjid");
        Cities cities = tinyDB.getObject("citiesMosque", Cities.class);
        if (cities == null) {
            new ReadTxtFile<>(this, "kota_masjid.txt", this, new Cities());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // onStart passes getIntent().getData() to Branch, so replacing the intent here lets a link
        // that reaches an already running activity be seen by the next session init.
        setIntent(intent);
        Log.e("Branch", "AdaDisini");
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
        FlurryAgent.setLogLevel(Log.VERBOSE);
        // MANUAL mode binds the Branch instance to this activity and closes the session again in
        // onStop; AUTO uses the shared instance and leaves the session open.
        if (sessionMode != SESSION_MANAGEMENT_MODE.AUTO) {
            branch = Branch.getInstance(this);
        } else {
            branch = Branch.getInstance();
        }
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error != null) {
                    Toast.makeText(MainActivity.this, "branch init failed. Caused by - " + error.getMessage(),
                            Toast.LENGTH_LONG).show();
                } else {
                    Log.i("BranchTestBed", "branch init complete!");
                    try {
                        Iterator<?> keys = referringParams.keys();
                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            String value = referringParams.getString(key);
                            Log.i("BranchTestBed", key + ", " + value);
                            // Only the "id" key matters: it is stored as the pending referral
                            // mosque and, unless the stored header is "0", followed at once. A
                            // non-numeric value throws NumberFormatException before follow runs,
                            // and because the catch sits outside the loop, any keys after it are
                            // not read.
                            if (key.equals("id")) {
                                tinyDB.putString("referral_mosque_id", value);
                                idMasjid = Integer.parseInt(tinyDB.getString("referral_mosque_id"));
                                if (!tinyDB.getString("header").equals("0")) {
                                    follow(idMasjid);
                                }
                                Log.e("referral_mosque_id", value + "\n" + idMasjid);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, this.getIntent().getData(), this);
    }

    private void follow(int idMasjid) {
        // Sends a POST to the mosque's followers endpoint with the stored header; this activity
        // receives the parsed reply in onFinish and failures in onFailed.
        connectionHelper = new ConnectionHelper<>(this,
                "https://dashboard.prayer-app.example/v2/mosques/" + idMasjid + "/followers",
                RequesMode.Post, this, new FollowMosques());
        connectionHelper.setFailedListener(this);
        connectionHelper.setHeader(tinyDB.getString("header"));
        connectionHelper.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean login = tinyDB.getBoolean("login");
        boolean pushToken = tinyDB.getBoolean("push_token");
        // Both flags must be true to skip login; otherwise LoginActivity opens. Either way this
        // activity finishes, so it does not remain on the back stack.
        if (login && pushToken) {
            Intent i;
            if (Network.isConnectingToInternet(this)) {
                getFollowedActivity = new GetFollowedActivity();
                getFollowedActivity.execute();
            }
            // A value of 1 means a mosque was already picked: followed mosques are fetched when
            // online and the side menu opens. Any other value opens PilihMasjidActivity without
            // that fetch.
            int pilih_masjid = tinyDB.getInt("is_pilih_masjid");
            if (pilih_masjid == 1) {
                if (Network.isConnectingToInternet(this)) {
                    getFollowedMosque = new GetFollowedMosque();
                    getFollowedMosque.execute();
                }
                Log.e("PilihMasjid", "" + tinyDB.getInt("is_pilih_masjid"));
                i = new Intent(MainActivity.this, MenuSampingActivity.class);
            } else {
                i = new Intent(MainActivity.this, PilihMasjidActivity.class);
            }
            startActivity(i);
            finish();
        } else {
            Intent i = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        // Mirrors onStart: only MANUAL mode closes the session it opened there.
        if (sessionMode != SESSION_MANAGEMENT_MODE.AUTO) {
            branch.closeSession();
        }
    }

    @Override
    public void onFinishReadFile(Object object) {
        Cities cities = (Cities) object;
        // Routing uses posisi at completion time: "kota" stores under "cities", and any other
        // value stores under "citiesMosque".
        if (posisi.equals("kota")) {
            Log.d("getKota", "getKota");
            tinyDB.putObject("cities", cities);
        } else {
            Log.d("getKotaMasjid", "getKotaMasjid");
            tinyDB.putObject("citiesMosque", cities);
        }
    }

    @Override
    public void onFinish(Object object) {
        FollowMosques mosques = (FollowMosques) object;
        // On success the pending referral id is cleared and the mosque is saved locally as a
        // favorite of type "Masjid". On failure the server message is shown, and only the "already
        // following" message also clears the referral id; any other failure keeps it stored.
        if (mosques.getSuccess()) {
            tinyDB.remove("referral_mosque_id");
            MasjidFavoritHelper helper = new MasjidFavoritHelper(this);
            helper.addFavorite(idMasjid, "Masjid");
        } else {
            StaticVariable.showToast(this, mosques.getMessage());
            if (mosques.getMessage().equals("Pengguna sudah mengikuti masjid ini sebelumnya.")) {
                tinyDB.remove("referral_mosque_id");
            }
        }
    }

    @Override
    public void onFailed(int statusCode) {
        if (statusCode == 200) {
            StaticVariable.showToast(this, "Tidak dapat follow masjid!");
        }
    }

    /**
     * Fetches the ids of activities the user follows and saves them, without repeats, under
     * "favorit_kegiatan"; onResume starts it only when logged in and online.
     */
    private class GetFollowedActivity extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String homeJSON = "";
            HttpClient httpClient;
            try {
                // The client uses HTTP/1.1, a UTF-8 content charset and a thread-safe connection
                // manager with plain sockets on port 80 and the default SSL factory on 443. If any
                // of this setup throws, a default client is used instead.
                SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

                HttpParams param = new BasicHttpParams();
                HttpProtocolParams.setVersion(param, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(param, HTTP.UTF_8);

                SchemeRegistry registry = new SchemeRegistry();
                registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                registry.register(new Scheme("https", sf, 443));

                ClientConnectionManager ccm = new ThreadSafeClientConnManager(param, registry);
                httpClient = new DefaultHttpClient(ccm, param);

            } catch (Exception e) {
                httpClient = new DefaultHttpClient();
            }
            HttpContext localContext = new BasicHttpContext();
            HttpGet httpGet = new HttpGet("https://dashboard.prayer-app.example/v1/activities/followed");
            httpGet.addHeader("Authentication", tinyDB.getString("header"));
            // An IOException leaves homeJSON as the empty string. The connection manager is shut
            // down in every case because the client is built anew for each task.
            try {
                HttpResponse response = httpClient.execute(httpGet, localContext);
                homeJSON = EntityUtils.toString(response.getEntity());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return homeJSON;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d("s", s);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            Activities yourActivity = null;
            ArrayList<Integer> follow = new ArrayList<>();
            try {
                // When this parse throws and the body contains an empty "data" array, the array is
                // rewritten to null and parsed again, e.g. {"success":true,"data":[]} becomes
                // {"success":true,"data":null}. Other parse failures are only logged, leaving
                // yourActivity null so nothing is saved.
                yourActivity = gson.fromJson(s, Activities.class);
            } catch (Exception e2) {
                if (s.contains("\"data\":[]")) {
                    s = s.replaceAll("\"data\":\\[\\]", "\"data\":null");
                    Log.d("data", s);
                    yourActivity = gson.fromJson(s, Activities.class);
                } else {
                    Log.d("message e2", e2.getMessage() + "");
                }
            }
            if (yourActivity != null) {
                boolean getSuccess = yourActivity.getSuccess();
                if (getSuccess) {
                    // Null data counts as zero items, so a successful reply without data still
                    // stores an empty list.
                    int size = yourActivity.getData() == null ? 0 : yourActivity.getData().getItems().size();
                    for (int i = 0; i < size; i++) {
                        follow.add(yourActivity.getData().getItems().get(i).getId());
                    }
                    // The LinkedHashSet drops repeated ids while keeping first-seen order, e.g.
                    // [7, 3, 7] becomes [7, 3].
                    ArrayList<Integer> masjid_follow = new ArrayList<>(new LinkedHashSet(follow));
                    tinyDB.putListInt("favorit_kegiatan", masjid_follow, MainActivity.this);
                    Log.d("favorit kegiatan", masjid_follow.toString());
                }
            }
        }
    }

    /**
     * Fetches followed mosques one page at a time, starting at hal, and stores the accumulated ids
     * and items plus the latest page's response in TinyDB, chaining a new task per page.
     */
    private class GetFollowedMosque extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String homeJSON = "";
            HttpClient httpClient;
            try {
                SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

                HttpParams param = new BasicHttpParams();
                HttpProtocolParams.setVersion(param, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(param, HTTP.UTF_8);

                SchemeRegistry registry = new SchemeRegistry();
                registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                registry.register(new Scheme("https", sf, 443));

                ClientConnectionManager ccm = new ThreadSafeClientConnManager(param, registry);
                httpClient = new DefaultHttpClient(ccm, param);

            } catch (Exception e) {
                httpClient = new DefaultHttpClient();
            }
            HttpContext localContext = new BasicHttpContext();

            // hal is read when the task runs, so each chained task requests the page number set
            // just before it was started.
            HttpGet httpGet = new HttpGet("https://dashboard.prayer-app.example/v2/followedmosques?page=" + hal);
            httpGet.addHeader("Authentication", tinyDB.getString("header"));
            try {
                HttpResponse response = httpClient.execute(httpGet, localContext);
                homeJSON = EntityUtils.toString(response.getEntity());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return homeJSON;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d("s", s);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            Mosques yourActivity = null;
            try {
                yourActivity = gson.fromJson(s, Mosques.class);
            } catch (Exception e2) {
                if (s.contains("\"data\":[]")) {
                    s = s.replaceAll("\"data\":\\[\\]", "\"data\":null");
                    Log.d("data", s);
                    yourActivity = gson.fromJson(s, Mosques.class);
                } else {
                    Log.d("message e2", e2.getMessage() + "");
                }
            }
            if (yourActivity != null) {
                boolean getSuccess = yourActivity.getSuccess();
                if (getSuccess && yourActivity.getData() != null) {
                    // "masjidFavoritTemp" holds all pages so far, while "MasjidFavorit" is
                    // overwritten with only the current page's response.
                    masjidFavorit.addAll(yourActivity.getData().getItems());
                    tinyDB.putObject("masjidFavoritTemp", masjidFavorit);
                    tinyDB.putObject("MasjidFavorit", yourActivity);
                    for (int i = 0; i < yourActivity.getData().getItems().size(); i++) {
                        follow_masjid.add(yourActivity.getData().getItems().get(i).getId());
                    }
                    tinyDB.putListInt("favorit", follow_masjid, MainActivity.this);
                    tinyDB.putString("masjid follow", StaticVariable.getFollow(follow_masjid));
                    Log.d("favorit masjid", follow_masjid.toString() + " total: "
                            + yourActivity.getData().getTotal() + " size: " + follow_masjid.size());
                    // Load the next page until all followed mosques are fetched
                    if (follow_masjid.size() == yourActivity.getData().getTotal()) {
                    } else if (follow_masjid.size() < yourActivity.getData().getTotal()) {
                        // Example: with a total of 25 and 10 mosques per page, the size goes 10,
                        // 20, 25, so pages 2 and 3 are requested and the chain stops when the size
                        // equals the total. A size above the total also stops it.
                        hal = hal + 1;
                        getFollowedMosque = new GetFollowedMosque();
                        getFollowedMosque.execute();
                        Log.d("page", hal + "");
                    }
                }
            }
        }
    }

    /**
     * Picks how onStart obtains the Branch instance and whether onStop closes the session; the
     * shared static sessionMode starts as AUTO.
     */
    public enum SESSION_MANAGEMENT_MODE {
        AUTO,
        MANUAL
    }
}
