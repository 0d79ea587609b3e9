/*
 * Builds a dialog on a shared frame layout made of a title, a close icon, a body container and an
 * OK/Cancel action row. The constructors inflate this frame once in init and cache its views, so
 * every setter and getter works on those cached views. Callers fill the body with setView. The
 * close icon and Cancel share a guarded listener that dismisses only while the dialog is showing
 * and its activity is not finishing. OK gets no listener here, so callers attach their own through
 * getOkButton.
 */
package unique.packagename.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beeptool.beeptool.R;

public class CustomAlertDialog extends Dialog {
    
    private Activity mApp = null;
    
    private LinearLayout container = null;
    private View dialogLayoutParent = null;
    private TextView title = null;
    private ImageView dialog_exit = null;
    
    private LinearLayout actionsContainer = null;
    
    protected TextView buttonCancel = null;
    public TextView buttonOK = null;
    
    public CustomAlertDialog(Activity context) {
        
        // Uses the default theme; the second constructor takes any theme id instead.
        super(context, R.style.PasswordDialogTheme);
        mApp = context;
        init();
    }

    public CustomAlertDialog(Activity context, int themeResId) {
        
        super(context, themeResId);
        mApp = context;
        init();
    }

    private void init() {
        // The frame is inflated without a parent and set directly on super; body content is later
        // added into its container rather than replacing the content view.
        dialogLayoutParent = getLayoutInflater().inflate(R.layout.custom_dialog_container, null);
        super.setContentView(dialogLayoutParent);
        
        container = (LinearLayout) dialogLayoutParent.findViewById(R.id.dialog_container);
        
        dialog_exit = (ImageView) dialogLayoutParent.findViewById(R.id.message_notification_close_btn);
        dialog_exit.setOnClickListener(onDialogExitButton());
        title = (TextView) dialogLayoutParent.findViewById(R.id.call_status);
        
        actionsContainer = (LinearLayout) dialogLayoutParent.findViewById(R.id.custom_dialog_action_container);
        buttonOK = (TextView) dialogLayoutParent.findViewById(R.id.custom_dialog_ok);
        buttonCancel = (TextView) dialogLayoutParent.findViewById(R.id.custom_dialog_cancel);
        
        // Cancel reuses the close icon's guarded dismiss, and OK is left without a listener.
        buttonCancel.setOnClickListener(onDialogExitButton());
    }
    
    public View setView(int layoutResId) {
        // attachToRoot is true, so the returned View is the container itself, not the inflated
        // layout's root; callers find the body's children by id from it.
        return getLayoutInflater().inflate(layoutResId, container, true);
    }
    
    public View getLayout() {
        return this.container;
    }
    
    public Dialog setCustomTitle(String dialogTitle) {
        
        if (title != null) {
            title.setText(dialogTitle);
        }
        return this;
    }
    
    public Dialog setCustomTitle(int resourceId) {
        if (title != null) 
            title.setText(resourceId);
        return this;
    }
    
    public Dialog showExitButton(boolean show) {
        
        if (dialog_exit != null) 
            dialog_exit.setVisibility(show ? View.VISIBLE : View.GONE);
        
        return this;
    }
    
    private View.OnClickListener onDialogExitButton() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDialogAvaiable()) {
                    selfDismiss();
                }
            }
        };
    }
    
    public void selfDismiss() {
        dismiss();
    }
    
    /**
     * Dismiss runs only while the dialog is on screen and the owning activity is not finishing, so
     * a late click on a closing screen does nothing.
     */
    final boolean isDialogAvaiable() {

        return (isShowing() && !mApp.isFinishing());
    }
    
    /**
     * Shows or hides the whole action row at once; the buttons' own visibility is never changed
     * here.
     */
    public void setDialogActionsVisibility(boolean isVisible){  
        
        if (isVisible) 
            actionsContainer.setVisibility(View.VISIBLE);
        else 
            actionsContainer.setVisibility(View.GONE);
    }
    
    public TextView getOkButton() {
        
        return buttonOK;
    }
    
    public TextView getCancelButton() {
        
        return buttonCancel;
    }

}
