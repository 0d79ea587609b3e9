/*
 * Static factories build the registration module's modal dialogs, plus a mute-settings dialog and
 * a GPS prompt. Each is configured and returned unshown, for the caller to show. Most are built on
 * RegistrationDialog or its ActionBar and Hint variants, and user choices come back through
 * IRegistrationDialog.onClickListener. That listener's varargs carry extra values such as an
 * e-mail string, or a mute period id with a notification flag. The GPS prompt instead returns an
 * AlertDialog.Builder and reports back through onActivityResult with request code
 * GpsChangeToEnabled.
 */
package unique.packagename.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beeptool.beeptool.R;

import unique.packagename.dialer.FeedbackActivity;
import unique.packagename.features.policies.Policy;
import unique.packagename.ui.dialog.IRegistrationDialog;
import unique.packagename.ui.dialog.RegistrationDialog;
import unique.packagename.ui.dialog.RegistrationDialogActionBar;
import unique.packagename.ui.dialog.RegistrationDialogHint;

/**
 * Visual scheme of modal dialogs used in registration module.
 */
public class DialogProvider {


    /**
     * Tapping the support e-mail text calls the listener with the dialog and no extra values. The
     * go button is hidden, so that tap is the action this method wires up.
     */
    public static RegistrationDialog getHelpDialog(final Activity activity,
                                                   final IRegistrationDialog.onClickListener listener) {
        final RegistrationDialog dlg = new RegistrationDialog(activity);

        final View layout = dlg.setMainViewRes(R.layout.registration_dialog_number_register_help);
        final TextView emailTextView = (TextView) layout.findViewById(R.id.registration_dialog_support_email);
        emailTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onClick(dlg);

            }
        });
        dlg.setGoButtonVisibile(false);
        return dlg;
    }

    /**
     * Asks whether to send an SMS to the given number, where Yes runs the listener and No is the
     * back button. Both icons are hidden so only the labels show, and no back listener is set
     * here.
     */
    public static RegistrationDialog getSmsSendDialog(final Activity activity, String number,
                                                      IRegistrationDialog.onClickListener listener) {

        RegistrationDialogActionBar dlg = new RegistrationDialogActionBar(activity);
        View layout = dlg.setMainViewRes(R.layout.registration_dialog_sms_ask);

        TextView numberTextView = (TextView) layout.findViewById(R.id.registration_dialog_sms_number);
        numberTextView.setText(number);
        dlg.setGoButton(activity.getString(R.string.button_yes), 0, listener);
        dlg.setGoButtonIconVisible(false);
        dlg.setBackButtonText(activity.getString(R.string.button_no));
        dlg.setBackButtonIconVisible(false);
        dlg.setFullscreen();
        dlg.setMainViewBgRes(R.drawable.bg_gradient);

        return dlg;
    }

    public static RegistrationDialog getFeedbackDialog(final Activity activity, final IRegistrationDialog.onClickListener listener) {
        RegistrationDialog dlg = new RegistrationDialog(activity);
        View layout = dlg.setMainViewRes(R.layout.registration_dialog_number_register_nocode);

        // The e-mail field is prefilled with the text held by the view that
        // FeedbackActivity.getEditTextWithEmail returns for this activity.
        final EditText emailTextView = (EditText) layout.findViewById(R.id.registration_dialog_nocode_email);
        emailTextView.setText(FeedbackActivity.getEditTextWithEmail(activity).getText());

        dlg.setGoButton(activity.getString(R.string.button_ok), -1, new IRegistrationDialog.onClickListener() {
            @Override
            public void onClick(RegistrationDialog dlg, Object... params) {
                // The text is read at click time, so the listener receives the user's edits as its
                // single extra value.
                Editable emailValue = emailTextView.getText();
                listener.onClick(dlg, emailValue.toString());
            }
        });

        return dlg;
    }

    /**
     * Same question as the SMS dialog but for a callback. Only the go listener is set, so the
     * button labels stay at the dialog's defaults, and the background is white instead of the
     * gradient.
     */
    public static RegistrationDialog getCallbackStartDialog(Activity activity, String number,
                                                            IRegistrationDialog.onClickListener listener) {

        RegistrationDialogActionBar dlg = new RegistrationDialogActionBar(activity);
        View layout = dlg
                .setMainViewRes(R.layout.registration_dialog_callback_ask);

        TextView numberTextView = (TextView) layout.findViewById(R.id.registration_dialog_callback_number);
        numberTextView.setText(number);
        dlg.setGoButtonListener(listener);
        dlg.setGoButtonIconVisible(false);
        dlg.setBackButtonIconVisible(false);
        dlg.setFullscreen();
        dlg.setMainViewBgColorRes(R.color.white);
        return dlg;
    }

    /**
     * Formats the hint with the app name and, unlike the other hints here, hides the about
     * section.
     */
    public static RegistrationDialog getLoginPasswordHint(Activity a) {
        RegistrationDialogHint dialog = new RegistrationDialogHint(a);
        String brandName = a.getString(R.string.app_name);
        String helpHtml = String.format(a.getString(R.string.registration_hint_login_password), brandName);
        dialog.setText(Html.fromHtml(helpHtml));
        dialog.setAboutSectionVisible(false);
        return dialog;
    }

    /**
     * The app name is passed twice so the format string can use it in two places. String.format
     * ignores any unused extra arguments.
     */
    public static RegistrationDialog getLoginIdHint(Activity a) {
        RegistrationDialogHint dialog = new RegistrationDialogHint(a);
        String brandName = a.getString(R.string.app_name);
        String helpHtml = String.format(a.getString(R.string.registration_hint_login_vippieid), brandName, brandName);
        dialog.setText(Html.fromHtml(helpHtml));
        return dialog;
    }

    public static RegistrationDialog getRegistrationMailHint(Activity a) {
        RegistrationDialogHint dialog = new RegistrationDialogHint(a);
        dialog.setText(Html.fromHtml(a.getString(R.string.registration_hint_register_mail)));
        return dialog;
    }

    /**
     * getString with format arguments applies the same formatting as the String.format calls in
     * the sibling hints.
     */
    public static RegistrationDialog getRegistrationPasswordHint(Activity a) {
        RegistrationDialogHint dialog = new RegistrationDialogHint(a);
        String brandName = a.getString(R.string.app_name);
        String helpText = a.getString(R.string.registration_hint_register_password, brandName, brandName);
        dialog.setText(Html.fromHtml(helpText));
        return dialog;
    }

    public static RegistrationDialog getRegistrationIdHint(Activity a) {
        RegistrationDialogHint dialog = new RegistrationDialogHint(a);
        String brandName = a.getString(R.string.app_name);
        String helpHtml = String.format(a.getString(R.string.registration_hint_vippieid), brandName, brandName);
        dialog.setText(Html.fromHtml(helpHtml));
        return dialog;
    }

    public static RegistrationDialog getOperationCodeHint(Activity a) {
        RegistrationDialogHint dialog = new RegistrationDialogHint(a);
        String brandName = a.getString(R.string.app_name);
        String helpHtml = String.format(a.getString(R.string.activation_hint_operation_code), brandName, brandName);
        dialog.setText(Html.fromHtml(helpHtml));
        return dialog;
    }

    /**
     * The caller's text is set as given, not parsed as HTML. The single OK button calls the
     * listener and the back button is hidden.
     */
    public static RegistrationDialog getAccountActivatedDialog(Activity a, String text, IRegistrationDialog.onClickListener listener) {
        RegistrationDialogHint dialog = new RegistrationDialogHint(a);
        dialog.setText(text);
        dialog.setGoButtonText(a.getString(R.string.button_ok));
        dialog.setGoButtonVisibile(true);
        dialog.setBackButtonVisibile(false);
        dialog.setGoButtonListener(listener);
        return dialog;
    }

    /**
     * Shows the activation-by-email message with the app name filled in, using the same single-OK
     * setup as getAccountActivatedDialog.
     */
    public static RegistrationDialog getAccountActivationInProgressDialog(Activity a, IRegistrationDialog.onClickListener listener) {
        RegistrationDialogHint dialog = new RegistrationDialogHint(a);
        dialog.setText(String.format(a.getString(R.string.registration_activation_by_email), a.getString(R.string.app_name)));
        dialog.setGoButtonText(a.getString(R.string.button_ok));
        dialog.setGoButtonVisibile(true);
        dialog.setBackButtonVisibile(false);
        dialog.setGoButtonListener(listener);
        return dialog;
    }

    public static RegistrationDialog getRegistrationNumberHint(Activity a) {
        RegistrationDialogHint dialog = new RegistrationDialogHint(a);
        String brandName = a.getString(R.string.app_name);
        String helpHtml = String.format(a.getString(R.string.registration_hint_number), brandName, brandName);
        dialog.setText(Html.fromHtml(helpHtml));
        return dialog;
    }

    /**
     * The support e-mail view is both the tap target that calls the listener and the place where
     * the HTML code hint is shown, so the whole hint text is clickable. The go button is hidden.
     */
    public static RegistrationDialog getRegistrationNumberCodeDialog(final Activity activity,
                                                                     final IRegistrationDialog.onClickListener listener) {
        final RegistrationDialog dlg = new RegistrationDialog(activity);

        final View layout = dlg.setMainViewRes(R.layout.registration_dialog_number_register_code);
        final TextView emailTextView = (TextView) layout.findViewById(R.id.registration_dialog_support_email);
        emailTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onClick(dlg);

            }
        });

        ((TextView) layout.findViewById(R.id.registration_dialog_support_email)).setText(Html.fromHtml(activity
                .getString(R.string.registration_hint_number_code)));
        dlg.setGoButtonVisibile(false);

        return dlg;
    }

    /**
     * Asks whether to create an account for the number. The number is written into a view looked
     * up by the same id as in the SMS dialog, so the create_ask layout must contain that id.
     */
    public static RegistrationDialog getNotRegisteredNumberDialog(Activity activity, String number,
                                                                  IRegistrationDialog.onClickListener listener) {
        RegistrationDialogActionBar dlg = new RegistrationDialogActionBar(activity);
        View layout = dlg.setMainViewRes(R.layout.registration_dialog_number_create_ask);

        TextView numberTextView = (TextView) layout.findViewById(R.id.registration_dialog_sms_number);
        numberTextView.setText(number);
        dlg.setGoButton(activity.getString(R.string.button_yes), 0, listener);
        dlg.setGoButtonIconVisible(false);
        dlg.setBackButtonText(activity.getString(R.string.button_no));
        dlg.setBackButtonIconVisible(false);
        dlg.setFullscreen();
        dlg.setMainViewBgColorRes(R.color.white);

        return dlg;
    }

    /**
     * Request code passed to startActivityForResult when opening location settings, so the calling
     * activity can recognise the result in onActivityResult.
     */
    public static final int GpsChangeToEnabled = 5;

    /**
     * Returns a builder rather than a dialog, so the caller still has to create or show it. Cancel
     * adds nothing beyond the dismissal AlertDialog performs for any button.
     */
    public static AlertDialog.Builder getEnableGPSDialog(final Activity activity) {
        return new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.map_gps_disabled))
                .setPositiveButton(activity.getString(R.string.map_gps_enable), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activity.startActivityForResult(callGPSSettingIntent, GpsChangeToEnabled);
                    }
                }).setNegativeButton(activity.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
    }

    /**
     * The radio group and checkbox start from the policy's mute period id and its mute-but-notify
     * flag. group.check expects the view id of one of the radio buttons.
     */
    public static RegistrationDialog getMuteMessagesDialog(Activity activity, Policy policy, final IRegistrationDialog.onClickListener listener) {
        final RegistrationDialogActionBar dlg = new RegistrationDialogActionBar(activity);
        final View rv = dlg.setMainViewRes(R.layout.dialog_mute_sms);
        final RadioGroup group = ((RadioGroup) rv.findViewById(R.id.mute_chat_rg));
        final CheckBox box = (CheckBox) rv.findViewById(R.id.mute_chat_show_notifications);

        box.setChecked(policy.getMuteButNotifications());
        group.check(policy.getMutePeriodId());

        dlg.setGoButtonText(activity.getString(R.string.button_ok));
        dlg.setGoButtonIconVisible(false);
        dlg.setGoButtonListener(new IRegistrationDialog.onClickListener() {
            @Override
            public void onClick(RegistrationDialog dlg1, Object... arguments) {
                // getCheckedRadioButtonId returns -1 when no button is checked, and in that case
                // the dialog is cancelled without calling the listener.
                int checkedRadioButtonId = group.getCheckedRadioButtonId();
                if (checkedRadioButtonId >= 0) {
                    // The listener receives the checked radio button's view id and whether
                    // notifications stay on.
                    listener.onClick(dlg1, checkedRadioButtonId, box.isChecked());
                } else {
                    dlg1.cancel();
                }

            }
        });
        dlg.setBackButtonText(activity.getString(R.string.button_cancel_uppercase));
        dlg.setBackButtonIconVisible(false);
        dlg.setBackButtonListener(new IRegistrationDialog.onClickListener() {
            @Override
            public void onClick(RegistrationDialog dlg, Object... arguments) {
                // Cancel reports a period of -1 and false before closing, so the listener sees the
                // same -1 that getCheckedRadioButtonId uses for no selection.
                listener.onClick(dlg, -1, false);
                dlg.cancel();
            }
        });
        dlg.setFullscreen();
        dlg.setMainViewBgColorRes(R.color.white);

        return dlg;
    }


}
