package com.elvavia.gtonline.fragment;

import android.support.v4.app.Fragment;

public class ChatFragment extends Fragment {
    public ChatFragment() {
    }
}
