/*
 * Offers a list preference for choosing a vibration pattern. Entries come from a string-array
 * resource, and each stored value is the matching Type constant's ordinal as a string. getType and
 * setType convert between that string and Type, and an unrecognised or missing value reads back as
 * TYPE_DEFAULT.
 */
package unique.packagename.settings.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.beeptool.beeptool.R;

public class VibrationPreference extends ListPreference {

	public VibrationPreference(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}
	
	public VibrationPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	public VibrationPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public VibrationPreference(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		setupEntries();
		setupValue();
	}
	
	private void setupEntries() {
		setEntries(getContext().getResources().getStringArray(R.array.vibration_strings));
	}
	
	private void setupValue() {
		Type[] types = Type.values();
		// The resource array must have exactly one label per Type constant, otherwise construction
		// fails; labels are matched to constants by position.
		if (getEntries().length != types.length) {
			throw new IllegalArgumentException("Values and entries length must be the same. Entries: " + getEntries().length + " values: " + types.length);
		}
		String[] values = new String[types.length];
		for (int index = 0; index < types.length; index++) {
			// Stored values are ordinals, so reordering or inserting enum constants changes what a
			// previously saved value maps to.
			values[index] = String.valueOf(types[index].ordinal());
		}
		setEntryValues(values);
	}
	
	public static Type getTypeByIndex(int index) {
		// Throws ArrayIndexOutOfBoundsException for an index outside 0 to 3.
		return Type.values()[index];
	}
	
	/**
	 * @return Ustawiony typ wibracji.
	 */
	public Type getType() {
		return getType(getValue());
	}
	
	private Type getType(String valueStr) {
		Type[] params = Type.values();
		for (int index = 0; index < params.length; index++) {
			// Compares strings, so a value such as "2" maps to TYPE_SHORT.
			if (String.valueOf(params[index].ordinal()).equals(valueStr)) {
				return params[index];
			}
		}
		// Null, empty or unknown values fall back here.
		return Type.TYPE_DEFAULT;
	}
	
	/**
	 * Ustawia wybrany rodzaj wibracji
	 * @param type typ wibracji
	 */
	public void setType(Type type) {
		setValue(String.valueOf(type.ordinal()));
	}
	
	/**
	 * @see setType
	 * */
	@Override
	@Deprecated
	public void setValue(String value) {
		super.setValue(value);
	}
	
	/**
	 * @see getType
	 * */
	@Override
	@Deprecated
	public String getValue() {
		return super.getValue();
	}	
	
	
	/**
	 * Rodzaje wibracji
	 * */
	public enum Type {
		
		/**
		 * Each constant holds the array of durations returned by getVibrationTime.
		 */
		TYPE_OFF(new long[] {0, 0, 0}),
		TYPE_DEFAULT(new long[] {0, 400, 400}),
		TYPE_SHORT(new long[] {0, 300, 300, 300, 300}),
		TYPE_LONG(new long[] {0, 600, 600, 600, 600});
		
		long[] vibrationTimeParrent;
		
		Type(long[] vibrationTimeParrent) {
			this.vibrationTimeParrent = vibrationTimeParrent;
		}
		
		/**
		 * @return tablice odliczanych czasów.
		 * */
		public final long[] getVibrationTime() {
			return this.vibrationTimeParrent;
		}
		
		public final String getStringValue() {
			return String.valueOf(ordinal());
		}
		
	}

}
