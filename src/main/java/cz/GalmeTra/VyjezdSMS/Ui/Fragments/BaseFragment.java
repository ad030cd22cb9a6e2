/*
 * Gives fragments a typed handle on a hosting BaseActivity. For the three phone-number list
 * fragments, it hides the contact entry method and shows a permission snackbar when contacts
 * access is missing.
 */
package cz.GalmeTra.VyjezdSMS.Ui.Fragments;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cz.GalmeTra.VyjezdSMS.Ui.Activities.BaseActivity;

public class BaseFragment extends Fragment {
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (this instanceof ResendPhoneNumbersFragment
				|| this instanceof AnswerPhoneNumbersFragment
				|| this instanceof PhoneNumbersFragment) {
			BaseActivity baseActivity = getBaseActivity();
			if (baseActivity != null) {
				if (!baseActivity.isContactPermissionsGranted()) {
					baseActivity.hideContactMethod();
					baseActivity.displayContactsPermissionsSnackBar();
				}
			}
		}
	}

	/**
	 * Returns null when the host is not a BaseActivity, which includes the case where the fragment
	 * has no activity.
	 */
	@Nullable
	public BaseActivity getBaseActivity() {
		if (this.getActivity() instanceof BaseActivity) {
			return (BaseActivity) this.getActivity();
		} else {
			return null;
		}
	}
}
