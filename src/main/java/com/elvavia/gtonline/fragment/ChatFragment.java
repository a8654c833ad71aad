/*
 * Empty subclass that inherits every behaviour unchanged from HaoYouItemFragment.
 */
package com.elvavia.gtonline.fragment;

public class ChatFragment extends HaoYouItemFragment {
    public ChatFragment() {
    }
}
