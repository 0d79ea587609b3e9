/*
 * Runs after a mute change, reaching the options through the switch listener to redraw the mute
 * date and switch from the stored policy.
 */
package unique.packagename.contacts;

import android.view.View;

class MuteInvalidateListener implements View.OnClickListener
{

    final MuteSwitchCheckedListener muteSwitchListener;

    MuteInvalidateListener(MuteSwitchCheckedListener muteSwitchListener)
    {
        this.muteSwitchListener = muteSwitchListener;
    }

    @Override
    public void onClick(View v)
    {
        muteSwitchListener.options.invalidateMuteComponents();
    }

}
