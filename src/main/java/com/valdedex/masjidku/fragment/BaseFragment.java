/*
 * Declares an abstract fragment whose subclasses must implement setData().
 */
package com.valdedex.masjidku.fragment;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

    public abstract void setData();

}
