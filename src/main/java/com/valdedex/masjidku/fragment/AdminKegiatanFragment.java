/*
 * Shows tabbed pages for a chosen mosque, with a popup to switch mosque and a button that opens
 * InsertEditKegiatanActivity. The first mosque from PopupHelper goes to TabAdapter in a Bundle
 * holding "id masjid" and "nama_masjid", and TabAdapter is built on the child fragment manager. A
 * tab change triggers notifyDataSetChanged on TabAdapter after a delay; a mosque switch passes a
 * new Bundle and triggers it at once.
 */
package com.valdedex.masjidku.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdedex.masjidku.InsertEditKegiatanActivity;
import com.valdedex.masjidku.MenuSampingActivity;
import com.valdedex.masjidku.R;
import com.valdedex.masjidku.adapter.TabAdapter;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.floatingbutton.FloatingActionButton;
import com.valdedex.masjidku.model.checkadmin.Mosque;
import com.valdedex.masjidku.pager.PagerSlidingTab;
import com.valdedex.masjidku.popupwindow.PopupHelper;

import java.util.ArrayList;

public class AdminKegiatanFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener, PopupHelper.OnActionItemClickListener
{
    ImageView menu, select;
    TextView judul, masjid;
    ViewPager viewPager;
    TinyDB tinyDB;
    Bundle bundle;
    PopupHelper popupHelper;
    Typeface typeface;
    PagerSlidingTab pagerSlidingTab;
    MenuSampingActivity menuSampingActivity;
    Handler handler;
    TabAdapter tabAdapter;
    FloatingActionButton add;
    int idMasjid;
    String namaMasjid;
    ArrayList<Mosque> mosques = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_admin_kegiatan, container, false);
        handler = new Handler();
        tinyDB = new TinyDB(getActivity());
        popupHelper = new PopupHelper(getActivity());
        tinyDB.putBoolean("is_kegiatan", true);
        menuSampingActivity = (MenuSampingActivity) getActivity();
        judul = (TextView) view.findViewById(R.id.judul);
        menu = (ImageView) view.findViewById(R.id.menu);
        select = (ImageView) view.findViewById(R.id.select);
        masjid = (TextView) view.findViewById(R.id.nama_masjid);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        pagerSlidingTab = (PagerSlidingTab) view.findViewById(R.id.pager_tab);
        add = (FloatingActionButton) view.findViewById(R.id.add);

        mosques = popupHelper.getMasjid();
        // Assumes PopupHelper returns at least one mosque; the first is the initial selection.
        idMasjid = mosques.get(0).getId();
        namaMasjid = mosques.get(0).getName();
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Medium.ttf");
        judul.setText(getResources().getString(R.string.menu_kegiatan));
        judul.setTypeface(typeface);
        masjid.setText(namaMasjid);

        // onItemClick rebuilds a Bundle with these same two keys when the mosque changes.
        bundle = new Bundle();
        bundle.putInt("id masjid", idMasjid);
        bundle.putString("nama_masjid", namaMasjid);

        tabAdapter = new TabAdapter(getChildFragmentManager(), true);
        tabAdapter.setBundle(bundle);

        viewPager.setAdapter(tabAdapter);
        pagerSlidingTab.setViewPager(viewPager);
        pagerSlidingTab.setOnPageChangeListener(this);

        add.setIcon(R.drawable.plus);
        add.setOnClickListener(this);
        menu.setOnClickListener(this);
        select.setOnClickListener(this);
        popupHelper.setOnActionItemClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view)
    {
        if(view.getId() == menu.getId())
        {
            menuSampingActivity.mDrawerLayout.openDrawer(menuSampingActivity.mLinearLayout);
        }
        else if(view.getId() == add.getId())
        {
            Intent intent = new Intent(getActivity(), InsertEditKegiatanActivity.class);
            // Passes the currently selected mosque id, which onItemClick keeps up to date.
            intent.putExtra("isEditKegiatan", false);
            intent.putExtra("id masjid", idMasjid);
            startActivity(intent);
        }
        else if(view.getId() == select.getId())
        {
            popupHelper.showPopup(view);
        }
    }

    @Override
    public void onPageScrolled(int position, float v, int i2)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
        Log.d("gantiPosisi", "gantiPosisi" + position);
        // The adapter refresh runs 500 ms after a tab is selected rather than at once; each
        // selection posts the runnable again, so quick swipes queue several refreshes.
        handler.postDelayed(refresh, 500);
    }

    /**
     * Shared runnable posted by onPageSelected; it only tells TabAdapter its data changed.
     */
    private Runnable refresh = new Runnable() {
        public void run()
        {
            tabAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onPageScrollStateChanged(int i)
    {

    }

    @Override
    public void onItemClick(int pos)
    {
        // Builds a fresh Bundle with the same keys as onCreateView, hands it to TabAdapter and
        // refreshes without the tab-change delay; pos must index the mosques list loaded in
        // onCreateView.
        idMasjid = mosques.get(pos).getId();
        namaMasjid = mosques.get(pos).getName();
        masjid.setText(namaMasjid);
        Log.d("idMasjid", idMasjid+"");

        Bundle bundle = new Bundle();
        bundle.putInt("id masjid", idMasjid);
        bundle.putString("nama_masjid", namaMasjid);

        tabAdapter.setBundle(bundle);
        tabAdapter.notifyDataSetChanged();
    }
}
