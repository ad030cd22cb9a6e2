/*
 * Feeds a two-page tab pager: page 0 shows the given phone number list in a PhoneNumbersFragment,
 * and page 1 shows a RegionFragment. The list reaches the numbers fragment as a bundle argument.
 * getItem sets it for a new fragment, and the constructor sets it for one the fragment manager
 * restored. notifyDataSetChanged lets the owner refresh that fragment after changing the list.
 */
package cz.GalmeTra.VyjezdSMS.Ui.Adapters;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cz.GalmeTra.VyjezdSMS.R;
import cz.GalmeTra.VyjezdSMS.Ui.Fragments.PhoneNumbersFragment;
import cz.GalmeTra.VyjezdSMS.Ui.Fragments.RegionFragment;

import java.util.ArrayList;

public class PhoneNumbersPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<String> telephoneNumbers;
    private Context ctx;
    private PhoneNumbersFragment phoneNumbersFragment;

    public PhoneNumbersPagerAdapter(FragmentManager fm, Context ctx, ArrayList<String> telNumbers) {
        super(fm);
        this.ctx = ctx;
        this.telephoneNumbers = telNumbers;
        this.phoneNumbersFragment = new PhoneNumbersFragment();

        // After a recreation the pager shows the fragment the manager restored and never asks
        // getItem for it, so that one is kept and given this list before its view is built.
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof PhoneNumbersFragment) {
                this.phoneNumbersFragment = (PhoneNumbersFragment) fragment;
                fragment.getArguments().putStringArrayList("TEL_NUMBERS_ARG_DATA", telNumbers);
            }
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return ctx.getResources().getString(R.string.my_phone_numbers);
            case 1:
                return ctx.getResources().getString(R.string.embed_phone_numbers);
            default:
                return "";
        }
    }


    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // A fresh Bundle on each call replaces the kept fragment's earlier arguments with
                // this adapter's list.
                Bundle args = new Bundle();
                args.putStringArrayList("TEL_NUMBERS_ARG_DATA", this.telephoneNumbers);
                phoneNumbersFragment.setArguments(args);
                return phoneNumbersFragment;
            case 1:
                // Each call builds a new RegionFragment and none is stored, so no later call can
                // reach it.
                return new RegionFragment();
            default:
                return new RegionFragment();

        }
    }

    public void notifyDataSetChanged() {
        // Only the numbers page is refreshed, because the region page is not held here.
        if(phoneNumbersFragment != null) {
            phoneNumbersFragment.notifyDataSetChanged();
        }
    }

}
