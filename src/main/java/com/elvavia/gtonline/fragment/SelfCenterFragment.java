/*
 * Empty fragment with only a public no-argument constructor; it inflates no layout.
 */
package com.elvavia.gtonline.fragment;

import android.support.v4.app.Fragment;

public class SelfCenterFragment extends Fragment {
    public SelfCenterFragment() {
    }
}
