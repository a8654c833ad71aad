/*
 * Empty subclass that inherits every behaviour unchanged from DailNumFragment.
 */
package com.elvavia.gtonline.fragment;

public class ContactsFragment extends DailNumFragment {


    public ContactsFragment() {
    }
}
