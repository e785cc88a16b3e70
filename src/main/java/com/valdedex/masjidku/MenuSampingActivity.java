/*
 * Hosts the app's main screen: a side drawer of menu rows that swap fragments into one container,
 * a login/logout row, and a notification badge. onCreate wires the views, starts a background
 * thread that polls the stored badge count every two seconds, and, when online, asks the server
 * whether the user administers a mosque. That server answer comes back through onFinish or
 * onFailed, which use the isFollow flag to tell it apart from a later follow request for a pending
 * referral mosque. Which screen is showing is kept both in isHome and in the stored "isHome" key,
 * so back handling and state restoration agree.
 */
package com.valdedex.masjidku;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdedex.masjidku.alarm.SetAlarm;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.favorite.MasjidFavoritHelper;
import com.valdedex.masjidku.fragment.AdminArtikelFragment;
import com.valdedex.masjidku.fragment.AdminKegiatanFragment;
import com.valdedex.masjidku.fragment.ArtikelFragment;
import com.valdedex.masjidku.fragment.HomeFragment;
import com.valdedex.masjidku.fragment.InfaqAndaFragment;
import com.valdedex.masjidku.fragment.JadwalSholatFragment;
import com.valdedex.masjidku.fragment.KegiatanAndaFragment;
import com.valdedex.masjidku.fragment.KiblatFragment;
import com.valdedex.masjidku.fragment.MasjidFavoritFragment;
import com.valdedex.masjidku.fragment.MasjidTerdekatFragment;
import com.valdedex.masjidku.fragment.NotifikasiFragment;
import com.valdedex.masjidku.fragment.SemuaMasjidFragment;
import com.valdedex.masjidku.fragment.SettingFragment;
import com.valdedex.masjidku.fragment.TentangFragment;
import com.valdedex.masjidku.helper.GoogleLogin;
import com.valdedex.masjidku.helper.RelativeLayoutButton;
import com.valdedex.masjidku.model.checkadmin.CheckAdmin;
import com.valdedex.masjidku.model.followmosques.FollowMosques;
import com.valdedex.masjidku.parser.ConnectionHelper;
import com.valdedex.masjidku.parser.Network;
import com.valdedex.masjidku.parser.OnFailedListener;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.pushnotification.PushHandler;
import com.valdedex.masjidku.shortcutbadger.ShortcutBadgeException;
import com.valdedex.masjidku.shortcutbadger.ShortcutBadger;
import com.valdedex.masjidku.staticvariable.StaticVariable;
import com.valdedex.masjidku.viewbadger.BadgeView;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.flurry.android.FlurryAgent;

import io.branch.referral.Branch;

/**
 * Receives drawer row clicks as the click listener and both network replies as the request and
 * failure listener, so the callbacks must route by state rather than by source.
 */
public class MenuSampingActivity extends FragmentActivity implements View.OnClickListener, RequestListener, OnFailedListener {
	public DrawerLayout mDrawerLayout;
	public ActionBarDrawerToggle mDrawerToggle;
    /**
     * Mirrored into the stored "isHome" key on every change; onBackPressed returns to the home
     * fragment only when both say another screen is showing.
     */
    public boolean isHome=true;
    boolean notification=false;
	private LinearLayout home,
						 masjid_favorit,
						 semua_masjid,
						 artikel,
						 donasi_anda,
						 kegiatan,
						 notifikasi,
						 kiblat,
						 jadwal_sholat,
						 tentang,
						 masjid_terdekat,
						 setting,
						 admin_artikel,
						 admin_kegiatan,
                         tambah_masjid;
	  public LinearLayout adminMenu;
	  public RelativeLayout adminSection;
	public LinearLayout mLinearLayout;
	public RelativeLayoutButton login_logout;
    boolean isDrawerOpen=false;
    /**
     * Static so the static reset method and the static RefreshBadge thread can reach them; each
     * new onCreate overwrites them, so they point at the most recently created screen's store and
     * badge.
     */
    static TinyDB tinyDB;
    Typeface typeface ;
    TextView masjid, ku;
    CheckAdmin checkAdmin;

    /**
     * Set to false by checkAdmin and to true by follow; onFinish and onFailed read it to decide
     * which reply they are handling, so only one request should be in flight at a time.
     */
    boolean isFollow=false;
    /**
     * Filled from the stored referral id just before follow is called, and read again in onFinish
     * to add that mosque to favorites once the follow succeeds.
     */
    int idMasjid;
    ImageView gambar_notifikasi;
    /**
     * Drawn over the notification icon; it stays hidden when the count is zero or the user is
     * logged out.
     */
    static BadgeView badgeView;
    ConnectionHelper<CheckAdmin> connectionHelper;
    ConnectionHelper<FollowMosques> connectionHelper2;
    GoogleLogin googleLogin;
    /**
     * Background poller started in onCreate and stopped in onDestroy.
     */
    RefreshBadge refreshBadge;

    PushHandler pushHandler;

    SetAlarm alarm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The Facebook SDK is initialised before the layout is inflated so any SDK views in it can
        // find it.
        FacebookSdk.sdkInitialize(this);

        setContentView(R.layout.activity_menu_samping);
		
		alarm = new SetAlarm();
		pushHandler = new PushHandler(this);

        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
        tinyDB = new TinyDB(this);
        googleLogin = new GoogleLogin(this);

        // True when the screen was opened from a notification; onCreate then opens the
        // notification list directly instead of the home screen.
        notification = getIntent().getBooleanExtra("notification", false);

        gambar_notifikasi = (ImageView)findViewById(R.id.gambar_notifikasi);
        // The badge attaches to the notification image, so that view must be looked up first.
        badgeView = new BadgeView(this, gambar_notifikasi);

		mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		mLinearLayout = (LinearLayout)findViewById(R.id.left_drawer);
		
		home = (LinearLayout)findViewById(R.id.linear_home);
		masjid_favorit = (LinearLayout)findViewById(R.id.linear_masjid_favorit);
		semua_masjid = (LinearLayout)findViewById(R.id.linear_semua_masjid);
		artikel = (LinearLayout)findViewById(R.id.linear_artikel);
		donasi_anda = (LinearLayout)findViewById(R.id.linear_donasi);
		kegiatan = (LinearLayout)findViewById(R.id.linear_kegiatan);
		notifikasi = (LinearLayout)findViewById(R.id.linear_notifikasi);
		kiblat = (LinearLayout)findViewById(R.id.linear_kiblat);
        jadwal_sholat = (LinearLayout)findViewById(R.id.linear_jadwal_sholat);
		tentang = (LinearLayout)findViewById(R.id.linear_tentang);
		masjid_terdekat = (LinearLayout)findViewById(R.id.linear_masjid_terdekat);
		setting = (LinearLayout)findViewById(R.id.linear_setting);
		admin_artikel = (LinearLayout)findViewById(R.id.linear_admin_artikel);
		admin_kegiatan = (LinearLayout)findViewById(R.id.linear_admin_kegiatan);
        tambah_masjid = (LinearLayout)findViewById(R.id.linear_tambah_masjid);

        adminSection = (RelativeLayout)findViewById(R.id.section_admin);
        adminMenu = (LinearLayout)findViewById(R.id.menu_admin);
        masjid = (TextView)findViewById(R.id.masjid);
        ku = (TextView)findViewById(R.id.ku);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Medium.ttf");
        masjid.setTypeface(typeface);
        ku.setTypeface(typeface);

		login_logout = new RelativeLayoutButton(this, R.id.relative_login_logout);
		login_logout.setGravity(Gravity.CENTER);
		login_logout.setPadding(15, 15, 15, 15);

        // Started before the click listeners are attached; it only reads the badge count, so it
        // does not depend on the rest of the setup.
        refreshBadge = new RefreshBadge(this);
        refreshBadge.start();
        // Without a connection no admin check is made and the admin rows keep whatever visibility
        // the layout gives them.
        if(Network.isConnectingToInternet(MenuSampingActivity.this)){
            checkAdmin();
        }


	    home.setOnClickListener(this);
	    notifikasi.setOnClickListener(this);
	    semua_masjid.setOnClickListener(this);
	    artikel.setOnClickListener(this);
	    kegiatan.setOnClickListener(this);
	    donasi_anda.setOnClickListener(this);
	    masjid_favorit.setOnClickListener(this);
	    kiblat.setOnClickListener(this);
        jadwal_sholat.setOnClickListener(this);
	    tentang.setOnClickListener(this);
	    masjid_terdekat.setOnClickListener(this);
	    setting.setOnClickListener(this);
	    admin_artikel.setOnClickListener(this);
	    admin_kegiatan.setOnClickListener(this);
	    login_logout.setOnClickListener(this);
        tambah_masjid.setOnClickListener(this);
		
        initDrawerShadow();
        // The toggle draws the menu icon and keeps it in step with the drawer; both callbacks only
        // invalidate the options menu, which onPrepareOptionsMenu then declines to show.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                 
                mDrawerLayout,         
                getDrawerIcon(),  
                R.string.drawer_open,  /** "open drawer" description */
                R.string.drawer_close  /** "close drawer" description */
                ) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {    
                invalidateOptionsMenu();
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu(); 
            }
        };


        // Registering the toggle as listener is what makes its open and close callbacks fire.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

	    // A fresh start picks the first fragment; a restart after a saved state keeps the restored
	    // fragment and only rereads isHome.
	    if(savedInstanceState == null){
	    	if (notification) {
                if(tinyDB.getBoolean("login")){
                    isHome = false;
                    tinyDB.putBoolean("isHome", false);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.frame_container, new NotifikasiFragment()).commit();
                } else {
                    // A notification opened while logged out goes to the login screen, and this
                    // screen finishes so Back does not return to it.
                    Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(i);
                    finish();
                }
	    		
	    	} else {
                isHome = true;
                tinyDB.putBoolean("isHome", true);
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new HomeFragment()).commit();
            }

	    } else {
	        // Rereading from storage keeps isHome consistent with the fragment the system
	        // restored.
	        isHome = tinyDB.getBoolean("isHome");
	    }

	}

    /**
     * Updates the badge on the UI thread, so it is safe to call from RefreshBadge; it needs
     * onCreate to have run first, since it reads the static store and badge view.
     */
    public static void reset(Activity activity) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Example: badge_count 3 with login true shows "3"; badge_count 3 with login
                // false, or a count of 0, hides the badge.
                if (tinyDB.getInt("badge_count") > 0 && tinyDB.getBoolean("login")) {
                    badgeView.setText(tinyDB.getInt("badge_count") + "");
                    badgeView.setBadgeMargin(0, 0);
                    badgeView.show();
                } else {
                    badgeView.hide();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);

        // Re-reading the login flag here corrects the row label after returning from the login
        // screen, whatever the click handler set earlier.
        if(tinyDB.getBoolean("login")) {
            login_logout.setImageResource(R.id.gambar_login_logout, R.drawable.logout);
            login_logout.setText(R.id.teks_login_logout, "Logout");
        } else {
            login_logout.setImageResource(R.id.gambar_login_logout, R.drawable.login);
            login_logout.setText(R.id.teks_login_logout, "Login");
        }
        // Refreshes the badge immediately instead of waiting up to two seconds for the polling
        // thread.
        reset(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    protected void initDrawerShadow() {
            mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
    }  
    
    protected int getDrawerIcon() {
            return R.drawable.menu;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
            super.onPostCreate(savedInstanceState);
            mDrawerToggle.syncState();
    }   
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            mDrawerToggle.onConfigurationChanged(newConfig);
    }
    
    /* Called whenever we call invalidateOptionsMenu() */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
            // Returning false means no options menu is ever shown, even after the drawer callbacks
            // invalidate it.
            return false;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            return mDrawerToggle.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

    boolean result = true;
    // The hardware menu key toggles the drawer and is consumed by returning true; every other key
    // goes to the default handling.
    if (keyCode == KeyEvent.KEYCODE_MENU) {
        if (mDrawerLayout.isDrawerOpen(mLinearLayout)) {
            mDrawerLayout.closeDrawer(mLinearLayout);
        } else {
            mDrawerLayout.openDrawer(mLinearLayout);
        }
    }
    else {
        result = super.onKeyDown(keyCode, event);
    }
    return result;
	}
    /** Getters */
    protected DrawerLayout getDrawerLayout() {
            return mDrawerLayout;
    }
    protected ActionBarDrawerToggle getDrawerToggle() {
            return mDrawerToggle;
    }

    @Override
    protected void onStart() {
        super.onStart();

            FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
            // configure Flurry
            FlurryAgent.setLogEnabled(true);
            FlurryAgent.setLogEvents(true);
            // also allow debug log messages
            FlurryAgent.setLogLevel(Log.VERBOSE);


        googleLogin.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        // stop the session

        googleLogin.disconnect();
    }

    @Override
    public void onBackPressed() {
        // The first Back press closes an open drawer without changing the screen.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(mLinearLayout);
        } else if(!isHome && !tinyDB.getBoolean("isHome")){
            isHome = true;
            tinyDB.putBoolean("isHome", true);
            tinyDB.remove("is_artikel");
            tinyDB.remove("is_kegiatan");
            tinyDB.remove("is_donasi");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, new HomeFragment()).commit();
        } else {
            // Only on the home screen does Back take the default action, which leaves the
            // activity.
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The thread checks the flag only between two-second sleeps, so it can run one more pass
        // after the activity is destroyed.
        refreshBadge.close();
    }
    
    /**
     * Shared by every drawer row: records whether the new screen is home, in the field and in
     * storage, swaps the fragment, then closes the drawer.
     */
    private void replaceFragment(boolean status, Fragment fragment) {
        isHome = status;
        tinyDB.putBoolean("isHome", status);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, fragment).commit();
        mDrawerLayout.closeDrawer(mLinearLayout);
    }

	@Override
	public void onClick(View v) {
		if(v.getId() == home.getId()){
			replaceFragment(true, new HomeFragment());
		} else if(v.getId() == notifikasi.getId()){
			replaceFragment(false, new NotifikasiFragment());
		} else if(v.getId() == semua_masjid.getId()){
			replaceFragment(false, new SemuaMasjidFragment());
	    } else if(v.getId() ==artikel.getId()){
	    	replaceFragment(false, new ArtikelFragment());
	    } else if(v.getId() == kegiatan.getId()){
	    	replaceFragment(false, new KegiatanAndaFragment());
	    } else if(v.getId() == donasi_anda.getId()){
	    	replaceFragment(false, new InfaqAndaFragment());
	    } else if(v.getId() ==masjid_favorit.getId()){
	    	replaceFragment(false, new MasjidFavoritFragment());
	    } else if(v.getId() == kiblat.getId()){
	    	replaceFragment(false, new KiblatFragment());
        } else if(v.getId() == jadwal_sholat.getId()){
            replaceFragment(false, new JadwalSholatFragment());
	    } else if(v.getId() == tentang.getId()){
	    	replaceFragment(false, new TentangFragment());
	    } else if(v.getId() == masjid_terdekat.getId()){
            // The nearest-mosque and add-mosque rows open the same fragment; this stored flag is
            // what tells them apart.
            tinyDB.putBoolean("isMasjidTerdekat", true);
	    	replaceFragment(false, new MasjidTerdekatFragment());
	    } else if(v.getId() == tambah_masjid.getId()){
            // False here selects the add-mosque use of the same fragment.
            tinyDB.putBoolean("isMasjidTerdekat",  false);
            replaceFragment(false, new MasjidTerdekatFragment());

        } else if(v.getId() ==setting.getId()){
	    	replaceFragment(false, new SettingFragment());
	    } else if(v.getId() ==admin_artikel.getId()){
	    	replaceFragment(false, new AdminArtikelFragment());
	    } else if(v.getId() ==admin_kegiatan.getId()){
	    	replaceFragment(false, new AdminKegiatanFragment());
	    } else if(v.getId() ==login_logout.getId()){
            // The login row logs out when a session is stored; otherwise it opens the login
            // screen.
            if (tinyDB.getBoolean("login")) {
                login_logout.setImageResource(R.id.gambar_login_logout, R.drawable.login);
                login_logout.setText(R.id.teks_login_logout, "Login");
                mDrawerLayout.closeDrawer(mLinearLayout);
                // Push, the prayer alarm and the stored session and cached feed keys are cleared
                // before the third-party sign-outs, so the local state is gone even if one of
                // those calls fails.
                pushHandler.logout();
                badgeView.hide();
                StaticVariable.deleteAlarm(this, alarm);
                tinyDB.remove("isGetNotification");
                tinyDB.remove("badge_count");
                tinyDB.remove("header");
                tinyDB.remove("login");
                tinyDB.remove("push_token");
                tinyDB.remove("feedArtikel");
                tinyDB.remove("feedKegiatan");
                tinyDB.remove("feedSemua");
                tinyDB.remove("feedInfaq");
                tinyDB.remove("BerandaKegiatan");
                tinyDB.remove("MasjidFavorit");
                tinyDB.remove("kegiatan anda");
                tinyDB.remove("beri donasi");
                tinyDB.remove("get_notification");
                tinyDB.remove("is_pilih_masjid");
                // The launcher icon badge is reset to zero; a launcher that does not support it
                // only logs the error.
                try {
                    ShortcutBadger.setBadge(this, 0);
                } catch (ShortcutBadgeException e) {
                    e.printStackTrace();
                    Log.d("error message", e.getMessage() + "");
                }

                Branch.getInstance(this).logout();
                googleLogin.revokeGplusAccess();

                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken != null) {
                    Log.e("FacebookLogin", "Logout");
                    LoginManager.getInstance().logOut();
                }

                // NEW_TASK with CLEAR_TOP starts the login screen on top of a cleared stack, and
                // finish removes this screen so Back cannot reach it logged out.
                Intent i = new Intent(this, LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();

            } else {
                // The label switches to "Logout" right away; onResume resets it from the stored
                // login flag when the user comes back.
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(i);
                login_logout.setImageResource(R.id.gambar_login_logout, R.drawable.logout);
                login_logout.setText(R.id.teks_login_logout, "Logout");
                mDrawerLayout.closeDrawer(mLinearLayout);
            }
	    }
	}

    /**
     * Clearing isFollow first makes the reply go to the admin branch of onFinish or onFailed; the
     * stored "header" value is sent as the request header.
     */
    private void checkAdmin() {
        isFollow = false;

        connectionHelper = new ConnectionHelper<CheckAdmin>(this,"https://api.prayer-app.example/v1/checkadmin",RequesMode.Get,this,new CheckAdmin());
        connectionHelper.setHeader(tinyDB.getString("header"));
        connectionHelper.setFailedListener(this);
        connectionHelper.execute();
    }

    /**
     * Setting isFollow first routes the reply to the follow branch; the mosque id is put into the
     * request path.
     */
    private void follow(int idMasjid){
        isFollow = true;

        connectionHelper2 = new ConnectionHelper<FollowMosques>(this,"https://api.prayer-app.example/v2/mosques/"+idMasjid+"/followers",RequesMode.Post,this,new FollowMosques());
        connectionHelper2.setFailedListener(this);
        connectionHelper2.setHeader(tinyDB.getString("header"));
        connectionHelper2.execute();
    }

    @Override
    public void onFinish(Object object) {
        // One handler serves both requests; isFollow, set just before each request starts, says
        // which reply type to cast to.
        if(isFollow){
            FollowMosques mosques = (FollowMosques) object;
            if (mosques.getSuccess()) {
                tinyDB.remove("referral_mosque_id");

                Log.e("followMasjid", "followMasjidByReffererId");

                MasjidFavoritHelper masjidFavoritHelper = new MasjidFavoritHelper(this);
                masjidFavoritHelper.addFavorite(idMasjid, "Masjid");
            } else {
                StaticVariable.showToast(this,mosques.getMessage());
                // Any other failure keeps the referral id, so the follow is tried again after the
                // next admin check; the id is dropped only when the server's message matches this
                // exact text.
                if(mosques.getMessage().equals("Pengguna sudah mengikuti masjid ini sebelumnya.")){
                    tinyDB.remove("referral_mosque_id");
                }
            }
        } else {
            // A failed admin check hides both admin rows; the referral follow below is tried after
            // either outcome.
            checkAdmin = (CheckAdmin) object;
            if (checkAdmin.getSuccess()) {
                // Only the first mosque in the list is used; this local variable shadows the
                // idMasjid field, which stays untouched here.
                int idMasjid = checkAdmin.getData().getMosque().get(0).getId();
                tinyDB.putInt("idMasjidAdmin", idMasjid);
                tinyDB.putObject("masjidAdmin", checkAdmin);
                adminSection.setVisibility(View.VISIBLE);
                adminMenu.setVisibility(View.VISIBLE);
            } else {
                adminSection.setVisibility(View.GONE);
                adminMenu.setVisibility(View.GONE);
            }

            // The value "0" in referral_mosque_id means no referral is pending. Any other value is
            // parsed as a mosque id and followed once the admin check has answered; one that is no
            // number, empty included, is passed over.
            if(!tinyDB.getString("referral_mosque_id").equals("0")){
                try {
                    idMasjid = Integer.parseInt(tinyDB.getString("referral_mosque_id"));
                } catch (NumberFormatException e) {
                    return;
                }
                Log.e("followMasjid", "followMasjidByReffererId");
                follow(idMasjid);
            }

        }

    }

    @Override
    public void onFailed(int statusCode) {
        // A failed follow shows a toast only for status 200; other codes pass silently, while a
        // failed admin check always hides the admin rows.
        if(isFollow){
            if(statusCode == 200){
                StaticVariable.showToast(MenuSampingActivity.this, "Tidak dapat follow masjid!");
            }
        } else {
            // Hiding both the section header and the menu keeps admin rows from showing after a
            // failed admin check.
            adminSection.setVisibility(View.GONE);
            adminMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Static nested thread holding the activity only to post badge updates to its UI thread; it
     * reads the static store and badge view.
     */
    static class RefreshBadge extends Thread{

        private volatile boolean isRunning = true;
        private Activity context;
        public RefreshBadge(Activity context) {
            this.context = context;
        }

        @Override
        public void run() {
            super.run();

            // Each pass shows or hides the badge, then sleeps 2000 ms, so a new count shows within
            // about two seconds.
            while (isRunning) {
                if (tinyDB.getInt("badge_count") > 0) {
                    reset(context);
                } else {
                    context.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            badgeView.hide();
                        }
                    });
                }
                // An interrupt during the sleep also ends the loop, just as close does.
                try {
                    sleep(2000);
                } catch (InterruptedException e) {
                    isRunning = false;
                    e.printStackTrace();
                }
            }
        }

        /**
         * Only clears the volatile flag; the loop sees it after its current sleep and then exits.
         */
        public void close(){
            isRunning = false;
        }
    }
}
