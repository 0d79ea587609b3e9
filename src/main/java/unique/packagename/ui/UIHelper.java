/*
 * Static UI helpers for Android: the screen rectangle of a view, toasts and dialogs posted to the
 * context's main looper, and dp/px conversion. showChoiceDialog and showProgressDialog return a
 * DialogHolder at once, before their posted runnable has built the dialog. The dialog field is
 * filled later on the main thread. dismissDialog reads that field inside its own posted runnable,
 * so when both are queued to the same looper, the dismissal runs after the creation. Choice
 * dialogs also register an ActivityListener, which dismisses them when the activity finishes.
 */
package unique.packagename.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.jalvatra.util.Log;

public class UIHelper {

	/**
	 * Returns null for a null view, or when getLocationOnScreen throws a NullPointerException. For
	 * a view at screen position (10, 20) with size 100x50, it returns left 10, top 20, right 110,
	 * bottom 70.
	 */
	public static Rect locateView(View v)
    {
		int[] location = { 0, 0 };

		if(v != null)
		{
	        try 
	        {
				v.getLocationOnScreen(location);				
			}
	        catch (NullPointerException npe) 
	        {
				return null;
			}
			
	        Rect rect = new Rect();
	        rect.left = location[0];
	        rect.top = location[1];
	        rect.right = rect.left + v.getWidth();
	        rect.bottom = rect.top + v.getHeight();
	        return rect;
		}
        return null;
    }
		
	synchronized public static void showToast(final Context context, final String msg, final int length)
	{
		
		// Posting to the main looper lets callers on any thread show a toast; the toast appears
		// after this method has already returned.
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() 
		{			
			@Override
			public void run() 
			{
                Toast.makeText(context, msg, length).show();				
			}
		});	
	}

	synchronized public static void showErrorDialog(IActivity activity, int messageId, final DialogInterface.OnClickListener callback)
	{
		// Resolves the string resource through the activity's context, then delegates to the
		// String overload.
		showErrorDialog(activity, activity.getContext().getString(messageId), callback);
	}

	synchronized public static void showErrorDialog(IActivity activity, final String message, final DialogInterface.OnClickListener callback)
	{
		final Context context = activity.getContext();
				
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() 
		{
					
			@Override
			public void run() 
			{
				// intentionally shows nothing
			}
		});		
	}

    synchronized public static DialogHolder showChoiceDialog(IActivity activity, int messageRes, int positiveButtonTextId, final DialogInterface.OnClickListener positiveButtonClickListener, int negativeButtonTextId, final DialogInterface.OnClickListener negativeButtonClickListener)
    {
    	return showChoiceDialog(activity, activity.getContext().getString(messageRes), positiveButtonTextId, positiveButtonClickListener, negativeButtonTextId, negativeButtonClickListener);
    }
	
    synchronized public static DialogHolder showChoiceDialog(final IActivity activity, final String message, final int positiveButtonTextId, final DialogInterface.OnClickListener positiveButtonClickListener, final int negativeButtonTextId, final DialogInterface.OnClickListener negativeButtonClickListener)
    {
    	final Context context = activity.getContext();
    	// The holder is returned before the dialog exists. holder.dialog stays null until the
    	// runnable runs, and stays null for good if the activity is finishing or the builder
    	// throws.
    	final DialogHolder holder = new DialogHolder();
    	holder.context = context;
    	
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {			
                @Override
                public void run() {
            		try
            		{
	                	if(!activity.isFinishing())			//here need both try/catch and if activity is finishing check
						{

	                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
	                        
	                        builder.setMessage(message);

                            builder.setPositiveButton(positiveButtonTextId, positiveButtonClickListener);
                            builder.setNegativeButton(negativeButtonTextId, negativeButtonClickListener);

                            // With cancelable off, back presses and outside touches do not close
                            // the dialog, so only the two buttons or an explicit dismiss do.
                            builder.setCancelable(false);
	                                                	
		                	Dialog dialog = builder.create();
		                	holder.dialog = dialog;
		                	
	                        //dismiss the dialog when the activity finishes
		                	IActivity.IActivityListener listener = new ActivityListener(dialog);
		                	// The listener removes itself and dismisses this dialog when the
		                	// activity reports onFinish, so the dialog does not outlive its
		                	// activity.
		                	activity.addActivityListener(listener);
		                	
		                    dialog.show();
						}
            		}
					catch(Exception e)
					{
						Log.w("UIHelper Error while creating dialog: " + e);
					}
                }
            });
    	return holder;
    }
	
	synchronized public static DialogHolder showProgressDialog(final IActivity activity, final int messageId, final DialogInterface.OnDismissListener dismissListener)
	{
		
		final DialogHolder holder = new DialogHolder();
		
		final Context context = activity.getContext();
    	holder.context = context;
				
		// The outer catch only covers creating the handler and posting; failures inside the
		// runnable are logged by the inner catch.
		try {
	        Handler handler = new Handler(context.getMainLooper());
	        handler.post(new Runnable() 
	        {			
	            @Override
	            public void run() 
	            {
	            		if(!activity.isFinishing())
						{
	                		try
	                		{
		                		ProgressDialog dialog = new ProgressDialog(context);
		                		holder.dialog = dialog;
		                		dialog.setMessage(context.getString(messageId));
		                		dialog.setOnDismissListener(dismissListener);			
		                	    dialog.show(); 
	                		}
							catch(Exception e)
							{
								Log.w("UIHelper Error while creating dialog: " + e);
							}
						}
	            }
	        });		
		}
		catch(Exception e)
		{
			Log.w("UIHelper error showing progress dialog");
		}
        
		return holder;
	}	
	
	synchronized public static void dismissDialog(final DialogHolder holder) 
	{
		// Clearing context synchronously makes a second call on the same holder log a warning and
		// return, even before the first posted dismissal has run.
		Context context = holder.context;
		holder.context = null;
		
		if(context == null)
		{
			Log.w("Dissmising already dismissed dialog");
		}
		else
		{
            try 
            {
        		Handler handler = new Handler(context.getMainLooper());
        		handler.post(new Runnable() 
        		{			
        			@Override
        			public void run() 
        			{
        				// The dialog is read inside the runnable because it is created by an
        				// earlier posted runnable. If creation was skipped, dialog is null and the
        				// resulting exception is caught and logged.
        				Dialog dialog = holder.dialog;
        				holder.dialog = null;        				
        				
        				try
        				{
        					dialog.dismiss();				
        				}
        				catch (Exception e) 
        				{
        					Log.w("UIHelper error while dismissing dialog: " + e);
        				}
        			}
        		});
            }
            catch(Exception e)
            {
            	Log.w("UIHelper error dismissing dialog: " + e);
            }
		}
	}
		
	/**
	 * Holds one dialog and dismisses it on activity finish. It unregisters itself first, so it
	 * fires at most once.
	 */
	static class ActivityListener implements IActivity.IActivityListener 
	{
		private Dialog mDialog;
		
		public ActivityListener(Dialog dialog) 
		{
			mDialog = dialog;
		}
		
		@Override
		public void onFinish(IActivity activity) 
		{
			activity.removeActivityListener(this);
			try
			{
				mDialog.dismiss();
			}
			catch(Exception e)
			{
				Log.w("UIHelper dismissing dialog on activity finish error: " + e);
			}
		}
	}
	
	/**
	 * Shared between the caller's thread and the main-thread runnables: context is set on creation
	 * and cleared by dismissDialog, while dialog is set when the dialog is built.
	 */
	public static class DialogHolder
	{
		Dialog dialog;
		Context context;
		
		public boolean isDismissed()
		{
			// Also reports true while creation is still pending, because dialog is null until the
			// posted runnable runs.
			return context == null || dialog == null;
		}
	}
	
    public static int getDpAsPx(Context context, float dp)
    {
        // Scale is densityDpi / 160. At 480 dpi the scale is 3.0, so 10 dp gives 30 px; the cast
        // truncates, so 3 dp at scale 1.5 gives 4.5, which becomes 4.
        final float scale = context.getResources().getDisplayMetrics().densityDpi / 160f;

        return (int) (dp * scale);
    }

    public static float getPxAsDp(Context context, int px) 
	{
		final float scale = context.getResources().getDisplayMetrics().densityDpi / 160f;

		// The inverse conversion keeps the fraction: 45 px at scale 3.0 gives 15.0 dp.
		return px / scale;
	}

}
