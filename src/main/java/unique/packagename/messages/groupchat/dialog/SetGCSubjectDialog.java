/*
 * Alert dialog for entering a group chat subject. The constructor inflates the layout and prefills
 * the field with the current subject. The caller attaches the OK listener and reads the trimmed
 * input from it.
 */
package unique.packagename.messages.groupchat.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.beeptool.beeptool.R;

import unique.packagename.ui.CustomAlertDialog;
import unique.packagename.util.StringUtils;

public class SetGCSubjectDialog extends CustomAlertDialog {

	private String		subject;
	private EditText	enterSubject;
	private ImageButton okBtn;

	public SetGCSubjectDialog(Activity context, String subject) {
		super(context);
		this.subject = subject;
		initView();
	}

	private void initView() {
		setCustomTitle(R.string.gc_dialog_title);
		
		View dialogLayout = setView(R.layout.set_gc_subject_dialog);
		enterSubject = (EditText) dialogLayout.findViewById(R.id.set_gc_subject_et);
		okBtn =  (ImageButton) dialogLayout.findViewById(R.id.set_gc_subject_ok_btn);
		// A null or empty subject leaves the field blank instead of setting text.
		if (!StringUtils.isNullOrEmpty(subject)) {
			enterSubject.setText(subject);
		}
	}
	
	/**
	 * okBtn is set in the constructor through initView, so this can be called any time after
	 * construction.
	 */
	public void setOkBtnListener(View.OnClickListener okListener) {
		okBtn.setOnClickListener(okListener);
	}
	
	/**
	 * Trimmed, so input of only spaces comes back as an empty string.
	 */
	public String getUserInputName(){
		return enterSubject.getText().toString().trim();
	}
}
