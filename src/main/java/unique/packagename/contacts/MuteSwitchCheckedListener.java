/*
 * Reacts to the user toggling the mute switch. It fetches the current policy and passes it to
 * ContactInfoOptions.onClickMute, which either opens the mute dialog or unmutes at once. Changes
 * made by code are ignored while the flag is cleared.
 */
package unique.packagename.contacts;

import android.widget.CompoundButton;

import unique.packagename.features.policies.Policy;

class MuteSwitchCheckedListener implements CompoundButton.OnCheckedChangeListener
{
    final ContactInfoOptions options;

    MuteSwitchCheckedListener(ContactInfoOptions options)
    {
        this.options = options;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // After locking, do nothing
        if (options.mMuteSwitchListenerEnabled)
        {
            Policy policy = options.getPolicy();
            ContactInfoOptions.onClickMute(options.mActivity, policy, isChecked, new MuteInvalidateListener(this));
        }
    }


}
