/*
 * Feeds a one-page pager that shows the resend numbers in a ResendPhoneNumbersFragment. The list
 * travels as a bundle argument. getItem sets it for a new fragment, and the constructor sets it
 * for one the fragment manager restored. notifyDataSetChanged lets the owner refresh that fragment
 * after editing the list.
 */
package cz.GalmeTra.VyjezdSMS.Ui.Adapters;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cz.GalmeTra.VyjezdSMS.R;
import cz.GalmeTra.VyjezdSMS.Ui.Fragments.ResendPhoneNumbersFragment;

import java.util.ArrayList;

public class ResendTelNumbersPageAdapter extends FragmentPagerAdapter {

    private final ArrayList<String> telephoneNumbers;
    private ResendPhoneNumbersFragment resendPhoneNumbersFragment;
    Context ctx;

    public ResendTelNumbersPageAdapter(FragmentManager fm, Context ctx, ArrayList<String> telNumbers) {
        super(fm);
        this.ctx = ctx;
        this.telephoneNumbers = telNumbers;
        this.resendPhoneNumbersFragment = new ResendPhoneNumbersFragment();

        // After a recreation the pager shows the fragment the manager restored and never asks
        // getItem for it, so that one is kept and given this list before its view is built.
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof ResendPhoneNumbersFragment) {
                this.resendPhoneNumbersFragment = (ResendPhoneNumbersFragment) fragment;
                fragment.getArguments().putStringArrayList("RESEND_TEL_NUMBERS_ARG_DATA", telNumbers);
            }
        }
    }

    @Override
    public int getCount() {
        // With one page only position 0 is requested, so the default branches below are reached
        // only by positions out of range.
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                // The single tab reuses the my_phone_numbers title.
                return ctx.getResources().getString(R.string.my_phone_numbers);
            default:
                return "";
        }
    }


    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // Each call replaces the fragment's arguments with a fresh Bundle carrying this
                // adapter's list.
                Bundle args = new Bundle();
                args.putStringArrayList("RESEND_TEL_NUMBERS_ARG_DATA", this.telephoneNumbers);
                resendPhoneNumbersFragment.setArguments(args);
                return resendPhoneNumbersFragment;
            default:
                return resendPhoneNumbersFragment;

        }
    }

    public void notifyDataSetChanged() {
        // No null check is needed, because the constructor always assigns this field.
        resendPhoneNumbersFragment.notifyDataSetChanged();
    }

}
