/*
 * Builds the tabbed pages for editing one SMS profile: the event numbers, the keywords and the
 * numbers to resend to. Internal profiles skip the keywords page, so page positions depend on the
 * profile type, and getCount, getPageTitle and getItem must keep the same order. The constructor
 * copies the profile's lists into fragment arguments once, and getItem only hands out those stored
 * fragments. notifyDataSetChanged passes a refresh to every page that exists after the owner edits
 * the profile's lists.
 */
package cz.GalmeTra.VyjezdSMS.Ui.Adapters;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cz.GalmeTra.VyjezdSMS.Model.SMSProfiles;
import cz.GalmeTra.VyjezdSMS.R;
import cz.GalmeTra.VyjezdSMS.Ui.Fragments.KeywordsFragment;
import cz.GalmeTra.VyjezdSMS.Ui.Fragments.PhoneNumbersFragment;
import cz.GalmeTra.VyjezdSMS.Ui.Fragments.ResendPhoneNumbersFragment;

public class ProfilePageAdapter extends FragmentPagerAdapter {

    private Context ctx;
    private PhoneNumbersFragment phoneNumbersFragment;
    private KeywordsFragment keywordsFragment;
    /**
     * Set once in the constructor; it decides whether a keywords fragment exists and how many
     * pages there are.
     */
    private boolean internalProfile;
    private ResendPhoneNumbersFragment resendPhoneNumbersFragment;

    public ProfilePageAdapter(FragmentManager fm, Context ctx, SMSProfiles.SMSProfile smsProfile, boolean internalProfile) {
        super(fm);
        this.ctx = ctx;
        this.internalProfile = internalProfile;
        // All fragments and their arguments are built once here, or found after a recreation. getItem
        // only returns these stored instances.
        phoneNumbersFragment = new PhoneNumbersFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("TEL_NUMBERS_ARG_DATA", smsProfile.eventNumbers);
        phoneNumbersFragment.setArguments(args);
        // Only non-internal profiles get a keywords fragment, so for internal ones the field stays
        // null.
        if (!internalProfile) {
            keywordsFragment = new KeywordsFragment();
            args = new Bundle();
            args.putStringArrayList("KEYWORDS_ARG_DATA", smsProfile.keywords);
            keywordsFragment.setArguments(args);
        }
        resendPhoneNumbersFragment = new ResendPhoneNumbersFragment();
        args = new Bundle();
        args.putStringArrayList("RESEND_TEL_NUMBERS_ARG_DATA", smsProfile.eventResendNumbers);
        resendPhoneNumbersFragment.setArguments(args);

        // After a recreation the pager shows the fragments the manager restored and never asks
        // getItem for them, so those are kept and given these arguments before their views are
        // built.
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof PhoneNumbersFragment) {
                // The restored fragment takes the arguments bundle just built, so it shows the
                // current profile's lists instead of the ones saved with it.
                fragment.setArguments(phoneNumbersFragment.getArguments());
                phoneNumbersFragment = (PhoneNumbersFragment) fragment;
            } else if (fragment instanceof KeywordsFragment) {
                fragment.setArguments(keywordsFragment.getArguments());
                keywordsFragment = (KeywordsFragment) fragment;
            } else if (fragment instanceof ResendPhoneNumbersFragment) {
                fragment.setArguments(resendPhoneNumbersFragment.getArguments());
                resendPhoneNumbersFragment = (ResendPhoneNumbersFragment) fragment;
            }
        }
    }

    @Override
    public int getCount() {
        // Internal profiles get the numbers and resend pages; for other profiles the keywords page
        // sits between them.
        if (internalProfile) {
            return 2;
        } else {
            return 3;
        }


    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow the same position order as getItem. For example, position 1 gets the
        // resend title for internal profiles and the keywords title otherwise.
        if (internalProfile) {
            switch (position) {
                case 0:
                    return ctx.getResources().getString(R.string.title_tab_telephone_numbers);
                case 1:
                    return ctx.getResources().getString(R.string.sms_numbers_resend_title);
                default:
                    return "";
            }
        } else {
            switch (position) {
                case 0:
                    return ctx.getResources().getString(R.string.title_tab_telephone_numbers);
                case 1:
                    return ctx.getResources().getString(R.string.title_tab_keywords);
                case 2:
                    return ctx.getResources().getString(R.string.sms_numbers_resend_title);
                default:
                    return "";
            }

        }
    }


    @Override
    public Fragment getItem(int position) {
        // Example: for an internal profile, position 1 returns the resend fragment. Other profiles
        // return keywords at 1 and resend at 2.
        if (internalProfile) {
            switch (position) {
                case 0:
                    return phoneNumbersFragment;
                case 1:
                    return resendPhoneNumbersFragment;
            }
        } else {
            switch (position) {
                case 0:
                    return phoneNumbersFragment;
                case 1:
                    return keywordsFragment;
                case 2:
                    return resendPhoneNumbersFragment;
            }
        }
        // Only positions outside the page count reach this null.
        return null;
    }

    public void notifyDataSetChanged() {
        // The null check covers internal profiles, whose keywords fragment is never built.
        if(keywordsFragment != null) {
            keywordsFragment.notifyDataSetChanged();
        }
        if(phoneNumbersFragment != null) {
            phoneNumbersFragment.notifyDataSetChanged();
        }
        if(resendPhoneNumbersFragment != null) {
            resendPhoneNumbersFragment.notifyDataSetChanged();
        }
    }

}
