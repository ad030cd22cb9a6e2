package cz.GalmeTra.VyjezdSMS.Ui.Adapters;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cz.GalmeTra.VyjezdSMS.R;
import cz.GalmeTra.VyjezdSMS.Ui.Fragments.AnswerPhoneNumbersFragment;

import java.util.ArrayList;

/**
 * Single-page pager for the answer numbers. The one fragment is created, or after a recreation
 * found, in the constructor so notifyDataSetChanged can reach it.
 */
public class AnswerTelNumbersPageAdapter extends FragmentPagerAdapter {

    private final ArrayList<String> telephoneNumbers;
    private AnswerPhoneNumbersFragment answerPhoneNumbersFragment;
    private Context ctx;

    public AnswerTelNumbersPageAdapter(FragmentManager fm, Context ctx, ArrayList<String> telNumbers) {
        super(fm);
        this.ctx = ctx;
        this.telephoneNumbers = telNumbers;
        this.answerPhoneNumbersFragment = new AnswerPhoneNumbersFragment();

        // After a recreation the pager shows the fragment the manager restored and never asks
        // getItem for it, so that one is kept and given this list before its view is built.
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof AnswerPhoneNumbersFragment) {
                this.answerPhoneNumbersFragment = (AnswerPhoneNumbersFragment) fragment;
                fragment.getArguments().putStringArrayList("ANSWER_TEL_NUMBER_ARG_DATA", telNumbers);
            }
        }
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return ctx.getResources().getString(R.string.my_phone_numbers);
            default:
                return "";
        }
    }


    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // On every request for page 0, the arguments are replaced with the list given to
                // the constructor.
                Bundle args = new Bundle();
                args.putStringArrayList("ANSWER_TEL_NUMBER_ARG_DATA", this.telephoneNumbers);
                answerPhoneNumbersFragment.setArguments(args);
                return answerPhoneNumbersFragment;
            // Other positions return the same fragment. getCount keeps positions at 0.
            default:
                return answerPhoneNumbersFragment;

        }
    }

    /**
     * This hides the pager's own notifyDataSetChanged without calling super. Only the fragment's
     * list is refreshed, and the pager is not told of changes.
     */
    public void notifyDataSetChanged() {
        answerPhoneNumbersFragment.notifyDataSetChanged();
    }

}
