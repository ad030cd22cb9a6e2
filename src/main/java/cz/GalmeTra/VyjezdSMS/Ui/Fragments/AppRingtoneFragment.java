/*
 * Fills the inherited ringtone list with the bundled siren sounds, labelling each with the siren
 * text and its 1-based index. It sets lastPosition to the entry whose URI string equals the host
 * RingtoneActivity's selectedSound.
 */
package cz.GalmeTra.VyjezdSMS.Ui.Fragments;

import cz.GalmeTra.VyjezdSMS.Model.RingtoneItem;
import cz.GalmeTra.VyjezdSMS.R;
import cz.GalmeTra.VyjezdSMS.Ui.Activities.RingtoneActivity;

public class AppRingtoneFragment extends RingtonesFragment {

	public AppRingtoneFragment() {
	}

	@Override
	public void getData() {
		ringtones.clear();
		int allSounds[] = { R.raw.siren1, R.raw.siren2, R.raw.siren3,
				R.raw.siren4, R.raw.siren5, R.raw.siren6, R.raw.siren7,
				R.raw.siren8, R.raw.siren9, R.raw.siren10, R.raw.siren11,
				R.raw.siren12, R.raw.siren13, R.raw.siren14, R.raw.siren15,
				R.raw.siren16, R.raw.siren17, R.raw.siren18, R.raw.siren19 };
		for (int i = 0; i < allSounds.length; i++) {
			if (((RingtoneActivity) getActivity()).selectedSound.equals(RingtoneItem
					.resIdToUri(getActivity(), allSounds[i]).toString())) {
				// Example: a match on the third sound gives lastPosition 2 and the label siren
				// text plus 3. With no match, lastPosition keeps its previous value.
				lastPosition = i;
			}
			ringtones.add(new RingtoneItem(this.getString(R.string.siren) + " "
					+ (i + 1), RingtoneItem
					.resIdToUri(getActivity(), allSounds[i])));
		}
	}
}
