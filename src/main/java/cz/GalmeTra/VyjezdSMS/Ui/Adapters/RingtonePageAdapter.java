/*
 * Feeds a three-page pager of ringtone lists (app, phone and own) and also listens for page
 * changes. The constructor gives all three fragments one Bundle holding the current sound URI. It
 * then swaps in any fragments the fragment manager restored, and these keep their own arguments.
 * When a page is selected, the adapter stops playback in the hosting RingtoneActivity and resets
 * that page's selection.
 */
package cz.GalmeTra.VyjezdSMS.Ui.Adapters;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cz.GalmeTra.VyjezdSMS.R;
import cz.GalmeTra.VyjezdSMS.Ui.Activities.RingtoneActivity;
import cz.GalmeTra.VyjezdSMS.Ui.Fragments.AppRingtoneFragment;
import cz.GalmeTra.VyjezdSMS.Ui.Fragments.MyRingtoneFragment;
import cz.GalmeTra.VyjezdSMS.Ui.Fragments.RingtonesFragment;
import cz.GalmeTra.VyjezdSMS.Ui.Fragments.TelephoneRingtoneFragment;

public class RingtonePageAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    private Context ctx;
    private AppRingtoneFragment appRingtoneFragment;
    private TelephoneRingtoneFragment telephoneRingtoneFragment;
    private MyRingtoneFragment myRingtoneFragment;

    public RingtonePageAdapter(FragmentManager fm, Context ctx, String soundUri) {
        super(fm);
        this.ctx = ctx;

        // The same Bundle object is passed to all three fragments.
        Bundle args = new Bundle();
        args.putString("ARG_SOUND_URI", soundUri);

        this.appRingtoneFragment = new AppRingtoneFragment();
        this.appRingtoneFragment.setArguments(args);

        this.telephoneRingtoneFragment = new TelephoneRingtoneFragment();
        this.telephoneRingtoneFragment.setArguments(args);

        this.myRingtoneFragment = new MyRingtoneFragment();
        this.myRingtoneFragment.setArguments(args);

        // After a recreation the pager shows the fragments the manager restored and never asks
        // getItem for them, so those are the ones kept.
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof AppRingtoneFragment)
                this.appRingtoneFragment = (AppRingtoneFragment) fragment;
            else if (fragment instanceof TelephoneRingtoneFragment)
                this.telephoneRingtoneFragment = (TelephoneRingtoneFragment) fragment;
            else if (fragment instanceof MyRingtoneFragment)
                this.myRingtoneFragment = (MyRingtoneFragment) fragment;
        }
    }

    @Override
    public int getCount() {
        // This count must match the three cases in getItem and getPageTitle.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return ctx.getResources().getString(R.string.title_app_ringtones);
            case 1:
                return ctx.getResources().getString(R.string.title_phone_ringtones);
            case 2:
                return ctx.getResources().getString(R.string.title_my_ringtones);
            default:
                return "";
        }
    }


    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return appRingtoneFragment;
            case 1:
                return telephoneRingtoneFragment;
            case 2:
                return myRingtoneFragment;
        }

        // Reached only for positions outside 0 to 2.
        return null;
    }

    /**
     * Left empty because the listener interface requires it, like onPageScrollStateChanged.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // getActivity is null while the page's fragment is not attached, and then the stop and the
        // reset are both skipped.
        RingtoneActivity activity = (RingtoneActivity) getItem(position).getActivity();
        if(activity != null) {
            // Playback stops before the selection reset. The reset casts the page to
            // RingtonesFragment, so each page's class must extend it.
            activity.mediaPlayerStop();
            ((RingtonesFragment)getItem(position)).resetSelection();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
