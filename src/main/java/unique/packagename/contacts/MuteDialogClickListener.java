/*
 * Handles the choice made in the mute dialog. For a non-negative id, it stores the notify flag,
 * the period id and the mute end date in the policy, saves it and closes the dialog. Whatever the
 * id, it then calls onInvalidate, so the switch and date label are redrawn from the stored policy.
 * A negative id therefore leaves the policy unchanged, and the switch falls back to its saved
 * state.
 */
package unique.packagename.contacts;

import android.app.Activity;
import android.view.View;

import com.beeptool.beeptool.R;

import java.util.Calendar;
import java.util.Date;

import unique.packagename.features.policies.Policy;
import unique.packagename.ui.dialog.IRegistrationDialog;
import unique.packagename.ui.dialog.RegistrationDialog;
import unique.packagename.util.DateAndTimeFormater;

final class MuteDialogClickListener implements IRegistrationDialog.onClickListener
{

    final Policy policy;
    final Activity activity;
    final View.OnClickListener onInvalidate;

    MuteDialogClickListener(Policy policy, Activity activity, View.OnClickListener onInvalidate)
    {
        this.policy = policy;
        this.activity = activity;
        this.onInvalidate = onInvalidate;
    }

    @Override
    public final void onClick(RegistrationDialog dialog, Object... args)
    {
        // Get values
        int id = (Integer) args[0];
        boolean doNotNotify = (Boolean) args[1];

        if (id >= 0)
        {
            policy.setmMuteButNotifications(doNotNotify);

            // Starts from the current time. For example, the 8 hour option chosen at 10:00 stores
            // 18:00 the same day, while an id not listed below keeps the current time.
            Date date = Calendar.getInstance().getTime();
            switch (id)
            {
                // Add offset
                case R.id.mute_chat_for_8h:
                    date = DateAndTimeFormater.appendDateHours(date, 8);
                    break;
                case R.id.mute_chat_for_1w:
                    date = DateAndTimeFormater.appendDateDays(date, 7);
                    break;

                case R.id.mute_chat_for_1y:
                    date = DateAndTimeFormater.appendDateYears(date, 1);
                    break;

                default:
                    break;
            }

            // Set value
            policy.setMutePeriodId(id);
            policy.setMuteDate(date);
            policy.save();

            // Dismiss dialog
            dialog.dismiss();

        }

        ContactInfoOptions.printPolicyIfNotRelease(activity, policy);

        // Refresh switch after click
        onInvalidate.onClick(null);
    }

}
