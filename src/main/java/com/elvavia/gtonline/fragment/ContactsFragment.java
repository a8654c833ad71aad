package com.elvavia.gtonline.fragment;

import android.support.v4.app.Fragment;

public class ContactsFragment extends Fragment {


    public ContactsFragment() {
    }
}
