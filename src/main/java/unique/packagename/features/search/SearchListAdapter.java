/*
 * Supplies rows for a list of FoundUser search results, using one of three layouts chosen by the
 * adapterType given to the constructor. getView inflates or reuses a row, keeps its views in a
 * ViewHolder tag, and delegates to a builder that fills two text rows and the avatar. The three
 * builders share the same fallback chain for the second row. They also share one avatar rule: a
 * stored thumbnail when the user has a file, otherwise a default icon.
 */
package unique.packagename.features.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beeptool.beeptool.R;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import unique.packagename.util.StorageUtils;
import unique.packagename.util.StringUtils;

public class SearchListAdapter extends BaseAdapter
{
	/**
	 * These are the values for adapterType. Any other value renders like TYPE_MAIL.
	 */
	public static final int TYPE_VIPPIE_ID = 1;
	public static final int TYPE_PHONE_NO = 2;
	public static final int TYPE_MAIL = 3;
	

	private LayoutInflater mLayoutInflater;
	private ArrayList<FoundUser> mEntries;
	private int adapterType;
	private Context mContext;

	public SearchListAdapter(Context context, int adapterType)
	{
		this.adapterType = adapterType;
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;

	}

	/**
	 * Keeps the caller's list by reference. It does not notify observers, so the list view
	 * refreshes only after notifyDataSetChanged is called.
	 */
	public void setEntries(ArrayList<FoundUser> arrayList)
	{
		mEntries = arrayList;
	}

	@Override
	public int getCount()
	{
		// With no list set, the adapter reports zero rows.
		return mEntries != null ? mEntries.size() : 0;	
	}

	@Override
	public Object getItem(int position)
	{
		// Assumes setEntries has already supplied a list.
		return mEntries.get(position);	
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, so no stable ids are offered.
		return 0;
	}
	
	/**
	 * Empties the shared list itself, so the caller's list is cleared as well. Nothing happens
	 * when no list has been set.
	 */
	public void clearAdapter(){
		if(mEntries != null){
			mEntries.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		ViewHolder holder;
		// A new row gets a holder that caches its three child views. A reused row gets the holder
		// back from its tag, which avoids repeated findViewById calls.
		if (view == null)
		{
			view = mLayoutInflater.inflate(R.layout.search_list_row, null);	

			holder = new ViewHolder();
			holder.avatar = (ImageView) view.findViewById(R.id.search_row_avatar);
			holder.firstRow = (TextView) view.findViewById(R.id.search_first_row);
			holder.secondRow = (TextView) view.findViewById(R.id.search_second_row);	
			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}

		final FoundUser temp = mEntries.get(position);
		

		// The adapter type is fixed at construction, so every row in one adapter uses the same
		// builder.
		switch (adapterType)
		{
			case TYPE_VIPPIE_ID:
			{
				view = getVippieIDView(mEntries.get(position), view, holder);
			}
				break;
			case TYPE_PHONE_NO:
			{
				view = getPhoneNumberView(temp, view, holder);
			}
				break;
			case TYPE_MAIL:
			{
				view = getMailView(temp, view, holder);	
			}
				break;
			default:
				view = getMailView(temp, view, holder);
		}

		return view;
	}


	/**
	 * The second row shows the email and the first row the full name. When the name is blank, the
	 * first row is cleared and the second row shows the phone, then the email, then the country,
	 * using the first one that is non-empty.
	 */
	private View getMailView(final FoundUser temp, View view, ViewHolder holder)
	{
		 holder.secondRow.setText(temp.getEmail());
			
	      String firstNameAndLastName = temp.getFirstName() + " " + temp.getLastName();
			
			// Two empty names give " ", which counts as blank after trimming, so the fallback
			// branch runs.
			if (!StringUtils.isNullOrEmptyWhenTrimmed(firstNameAndLastName))
			{
				holder.firstRow.setText(firstNameAndLastName);
				holder.firstRow.setVisibility(View.VISIBLE);	
			} else
			{
				holder.firstRow.setText("");
				if (!StringUtils.isNullOrEmpty(temp.getPhoneNumber()))
				{
					holder.secondRow.setText(temp.getPhoneNumber());
					holder.secondRow.setVisibility(View.VISIBLE);	
				} else
				{
					if (!StringUtils.isNullOrEmpty(temp.getEmail()))
					{
						holder.secondRow.setText(temp.getEmail());
						holder.secondRow.setVisibility(View.VISIBLE);	
					} else
					{
						holder.secondRow.setText(temp.getCountry());
						holder.secondRow.setVisibility(View.VISIBLE);	
					}
				}
			}
			
			// Without a stored file, the default icon replaces whatever image a reused row held
			// before.
			if (temp.isFileExist())
			{
			   loadAvatarIfFound(String.valueOf(temp.getLogin()), holder.avatar);
			}else
			{
			   resetAvatarToDefault(holder.avatar);
			}
			
			return view;
	}

	/**
	 * The first row shows the phone number, and the second row shows the full name. When the name
	 * is blank and the phone is non-empty, the second row repeats the phone. After that the chain
	 * falls back to the email and then the country.
	 */
	private View getPhoneNumberView(final FoundUser temp, View view, ViewHolder holder)
	{
    holder.firstRow.setText(temp.getPhoneNumber());
			
			String firstNameAndLastName = temp.getFirstName() + " " + temp.getLastName();
			
			if (!StringUtils.isNullOrEmptyWhenTrimmed(firstNameAndLastName))
			{
				holder.secondRow.setText(firstNameAndLastName);
				holder.secondRow.setVisibility(View.VISIBLE);	
			} else
			{
				if (!StringUtils.isNullOrEmpty(temp.getPhoneNumber()))
				{
					holder.secondRow.setText(temp.getPhoneNumber());
					holder.secondRow.setVisibility(View.VISIBLE);	
				} else
				{
					if (!StringUtils.isNullOrEmpty(temp.getEmail()))
					{
						holder.secondRow.setText(temp.getEmail());
						holder.secondRow.setVisibility(View.VISIBLE);	
					} else
					{
						holder.secondRow.setText(temp.getCountry());
						holder.secondRow.setVisibility(View.VISIBLE);	
					}
				}
			}
			
			if (temp.isFileExist())
         {
            loadAvatarIfFound(String.valueOf(temp.getLogin()), holder.avatar);
         }else
         {
            resetAvatarToDefault(holder.avatar);
         }
			
			return view;
	}

	/**
	 * The first row shows the user name and is forced visible. The second row follows the same
	 * name, phone, email, country chain as the phone layout.
	 */
	private View getVippieIDView(final FoundUser temp, View view, ViewHolder holder)
	{
		 holder.firstRow.setText(temp.getUserName());
			holder.firstRow.setVisibility(View.VISIBLE);	
			String firstNameAndLastName = temp.getFirstName() + " " + temp.getLastName();
			
			if (!StringUtils.isNullOrEmptyWhenTrimmed(firstNameAndLastName))
			{
				holder.secondRow.setText(firstNameAndLastName);
				holder.secondRow.setVisibility(View.VISIBLE);	
			} else
			{
				if (!StringUtils.isNullOrEmpty(temp.getPhoneNumber()))
				{
					holder.secondRow.setText(temp.getPhoneNumber());
					holder.secondRow.setVisibility(View.VISIBLE);	
				} else
				{
					if (!StringUtils.isNullOrEmpty(temp.getEmail()))
					{
						holder.secondRow.setText(temp.getEmail());
						holder.secondRow.setVisibility(View.VISIBLE);	
					} else
					{
						holder.secondRow.setText(temp.getCountry());
						holder.secondRow.setVisibility(View.VISIBLE);	
					}
				}
			}
			
			if (temp.isFileExist())
         {
            loadAvatarIfFound(String.valueOf(temp.getLogin()), holder.avatar);
         }else
         {
            resetAvatarToDefault(holder.avatar);
         }
			return view;
	}

	/**
	 * An empty login leaves the ImageView unchanged.
	 */
	private void loadAvatarIfFound(String login, ImageView avatar)
	{	
		if (!StringUtils.isNullOrEmpty(login))
		{
			loadAvatar(login, avatar);
		}	
	}

	/**
	 * Reads the storage "temp/" folder plus the login plus "_thumbnail.jpg". A missing file resets
	 * the view to the default icon. When decoding yields a null bitmap, the view keeps its current
	 * image.
	 */
	private void loadAvatar(String login, ImageView avatar)
	{
		String absolutePath = StorageUtils.getFolder("temp/") + login + "_thumbnail.jpg";
		try
		{
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(absolutePath));
			Bitmap mIcon = BitmapFactory.decodeStream(in);
			try
			{
				// The stream is closed right after decoding, and a failure to close is only
				// printed.
				in.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			if (mIcon != null)
			{

				avatar.setImageBitmap(mIcon);
			}	
		} catch (FileNotFoundException e)
		{

			resetAvatarToDefault(avatar);

			e.printStackTrace();
		}
	}

	/**
	 * Protected, so a subclass can choose a different default list icon. It reads resources
	 * through the context kept by the constructor.
	 */
	protected void resetAvatarToDefault(ImageView avatar)
	{
		avatar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_list_contact));
	}

	/**
	 * Caches a row's three child views and is stored as the row's tag in getView.
	 */
	static class ViewHolder
	{
	   ImageView avatar;
	   TextView firstRow;
	   TextView secondRow;
	}

}
