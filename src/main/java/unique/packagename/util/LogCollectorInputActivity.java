/*
 * Dialog-style activity that collects an email address and a description for a log report. The
 * email field is pre-filled with the address saved in settings. Send only proceeds when both
 * fields are non-empty; it then closes the screen, saves the email for next time and passes both
 * values to LogCollector. Otherwise it shows an error toast.
 */
package unique.packagename.util;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.beeptool.beeptool.R;
import com.jalvatra.settings.Settings;
import com.jalvatra.util.Log;

import unique.packagename.VippieActivity;
import unique.packagename.VippieApplication;

public class LogCollectorInputActivity extends VippieActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setupWindow calls requestWindowFeature, which Android only accepts before
        // setContentView, so these two calls must stay in this order.
        setupWindow();

        setContentView(R.layout.log_input_dialog);

        final EditText emailInput = findViewById(R.id.email);

        final String logSenderEmail = getLogSenderEmail();
        Log.v("Saved sender: " + logSenderEmail);

        emailInput.setText(logSenderEmail);

        final EditText descriptionInput = findViewById(R.id.description);
        Button btn = findViewById(R.id.send_btn);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String email = emailInput.getText().toString();
                String description = descriptionInput.getText().toString();

                // Both fields must be non-null and non-empty; whitespace-only input passes this
                // check.
                if (!StringUtils.isNullOrEmpty(email) && !StringUtils.isNullOrEmpty(description)) {
                    // finish() only schedules the close, so the save and the send calls after it
                    // still run.
                    finish();

                    saveLogSenderEmail(email);

                    new LogCollector().collectAndSendLog(email, description);

                } else {
                    Toast.makeText(LogCollectorInputActivity.this, R.string.log_input_error_msg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void setupWindow() {

        // try to make some space available by hiding things
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // On low-density screens, ADJUST_PAN is added so the window shifts to keep the focused
        // field visible, and in every case the keyboard starts hidden.
        if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
            // low density devices
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    private static String getLogSenderEmail() {
        Settings settings = VippieApplication.getSettings();

        return settings.getLogSenderEmail();
    }

    static void saveLogSenderEmail(String logSenderEmail) {
        Settings settings = VippieApplication.getSettings();

        settings.saveLogSenderEmail(logSenderEmail);
    }
}
