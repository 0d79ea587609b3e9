/*
 * Callback for RegistrationDialog clicks, giving the dialog and any optional extras.
 */
package unique.packagename.ui.dialog;

public interface IRegistrationDialog 
{
	public interface onClickListener
	{
		public void onClick(RegistrationDialog vippieDialog, Object... extras);
	}
}
