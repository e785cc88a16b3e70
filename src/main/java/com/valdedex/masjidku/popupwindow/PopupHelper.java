/*
 * Builds a QuickAction popup menu from the mosques in the CheckAdmin object stored in TinyDB under
 * "masjidAdmin", and forwards item clicks to an optional listener. The constructor creates the
 * popup and registers this helper as its click listener. getMasjid then adds one action item per
 * mosque, and showPopup anchors the popup to a view. A click arrives at onItemClick, which passes
 * only the position on to the listener given to setOnActionItemClickListener.
 */
package com.valdedex.masjidku.popupwindow;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.model.checkadmin.CheckAdmin;
import com.valdedex.masjidku.model.checkadmin.Mosque;

import java.util.ArrayList;

/**
 * Wraps a QuickAction popup and fills it with the mosques stored for the admin.
 */
public class PopupHelper implements QuickAction.OnActionItemClickListener {

    TinyDB tinyDB;
    CheckAdmin admin;
    Context context;
    QuickAction quickAction;

    public PopupHelper(Context context) {
        this.context = context;
        tinyDB = new TinyDB(context);

        quickAction = new QuickAction(context);

        //Set listener for action item clicked
        quickAction.setOnActionItemClickListener(this);
    }

    /**
     * Returns the stored admin's mosques and adds each one to the popup as a side effect. With
     * nothing stored, admin becomes a new CheckAdmin and an empty list is returned.
     */
    public ArrayList<Mosque> getMasjid() {
        ArrayList<Mosque> getListMasjid = new ArrayList<>();
        ArrayList<String> lables = new ArrayList<>();
        if (tinyDB.getObject("masjidAdmin", CheckAdmin.class) != null) {
            admin = tinyDB.getObject("masjidAdmin", CheckAdmin.class);
            getListMasjid.clear();
            getListMasjid.addAll(admin.getData().getMosque());
            for (int i = 0; i < getListMasjid.size(); i++) {
                // Item ids start at 1, so the first mosque gets id 1 and the third gets id 3.
                int id = i + 1;
                lables.add(getListMasjid.get(i).getName());
                addItem(id, lables.get(i));
                Log.e("lables", lables.get(i) + ";" + id);
            }
        } else {
            admin = new CheckAdmin();
        }
        return getListMasjid;
    }

    public interface OnActionItemClickListener {
        public abstract void onItemClick(int pos);
    }

    /**
     * While this is null, popup clicks are ignored.
     */
    OnActionItemClickListener mItemClickListener;


    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void showPopup(View view) {
        quickAction.show(view);
    }

    public void addItem(int id, String title) {
        ActionItem actionItem = new ActionItem(id, title);
        quickAction.addActionItem(actionItem);
    }

    @Override
    public void onItemClick(QuickAction source, int pos, int actionId) {
        //here we can filter which action item was clicked with pos or actionId parameter
        if (mItemClickListener != null) {
            // Only the position is forwarded; the action id built from the mosque index is dropped
            // here.
            mItemClickListener.onItemClick(pos);
        }
    }
}
