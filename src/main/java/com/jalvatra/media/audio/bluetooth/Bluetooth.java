package com.jalvatra.media.audio.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.jalvatra.util.Log;

import java.util.Set;

/**
 * Picks the SCO strategy on API level 8 and above, and a no-op strategy below that.
 */
public class Bluetooth
{
	/**
	 * Shared by all instances and replaced on every isCurrentBluetoothAdapterSupported call.
	 */
	private static BluetoothAdapter sBluetoothAdapter;
	private IBluetoothStrategy mStrategy;

	/**
	 * Create instance and set correct strategy based on current api level.
	 * @param context Android context
	 */
	public Bluetooth(Context context)
	{
		mStrategy = chooseStrategy(context);
	}

	/**
	 * Initialize bluetooth
	 */
	public void init()
	{
		mStrategy.init();
	}

	/**
	 * Release bluetooth
	 */
	public void release()
	{
		mStrategy.release();
	}

	private IBluetoothStrategy chooseStrategy(Context context)
	{
		return 	getApiLevel() >= 8 ? new ApiLevel8BluetoothStrategy(context) : new UnsupportedBluetoothStrategy();
	}

	/**
	 * Gets actual api level of android device
	 */
	private static int getApiLevel()
	{
		return Integer.parseInt(Build.VERSION.SDK);
	}

	private static boolean isBluetoothSupportedInCurrentApiLevel()
	{
		return getApiLevel() >= 8;
	}

	/**
	 * Search for current bluetooth adapter
	 */
	private static synchronized void detectCurrentBluetoothAdapter()
	{
		// Cleared first, so a failed lookup leaves null rather than an old adapter.
		sBluetoothAdapter = null;
		try
		{
			sBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			Log.i("Bluetooth adapter detected: " + (sBluetoothAdapter != null));
		} catch(RuntimeException err)
		{
			// 'getDefaultAdapter' may throw a runtime exception
			Log.w("Bluetooth could not get default bluetooth adapter: " + err);
		}
	}
	
	/**
	 * Check if bluetooth is supported
	 */
	public synchronized static boolean isBluetoothSupported()
	{
		Log.v("Bluetooth checking if bluetooth is supported...");
		if (!isBluetoothSupportedInCurrentApiLevel())
		{
			Log.v("Bluetooth not supported in current api level");
			return false;
		}
		Log.v("Bluetooth is supported");
		return true;
	}
	
	/**
	 * Check if current bluetooth device is supported
	 */
	public static boolean isCurrentBluetoothAdapterSupported(Context context)
	{
		Log.v("Bluetooth checking if current bluetooth adapter is supported...");
		detectCurrentBluetoothAdapter();
		if (sBluetoothAdapter == null)
		{
			Log.v("Bluetooth no adapter found");
			return false;
		}
		try
		{
			boolean connectedSupportedDevice = false;
			// Only bonded devices are checked, and only while the adapter is enabled. A disabled
			// adapter yields false.
			if (sBluetoothAdapter.isEnabled())
			{
				Set<BluetoothDevice> devices = sBluetoothAdapter.getBondedDevices();
				// One supported bonded device is enough to make this true.
				for (BluetoothDevice dev : devices)
				{
					if (isBluetoothDeviceSupported(dev))
					{
						connectedSupportedDevice = true;
					}
				}
			}
			else
			{
				Log.v("Bluetooth adapter not connected");
			}
			boolean bluetoothOffCallSupported = isBluetoothScoAvailableOffCall(context);
			Log.v(String.format("Bluetooth connectedSupportedDevice:%b bluetoothOffCallSupported:%b",
					connectedSupportedDevice, bluetoothOffCallSupported));
			// Both a supported bonded device and off-call SCO are required.
			return connectedSupportedDevice && bluetoothOffCallSupported;
		}
		catch (Exception e)
		{
			Log.w("Bluetooth error while checking if device is supported: " + e);
			return false;
		}
	}

	private static boolean isBluetoothScoAvailableOffCall(Context context)
	{
		 AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		 return audioManager.isBluetoothScoAvailableOffCall();
	}

	/**
	 * Check if bluetooth device is supported
	 */
	private static boolean isBluetoothDeviceSupported(BluetoothDevice device)
	{
		BluetoothClass btClass = device.getBluetoothClass();
		if (btClass != null) 
		{
			int classId = btClass.getDeviceClass();
			// isBluetoothDeviceClassSupported accepts every class, so any device with a non-null
			// BluetoothClass passes.
			return  btClass.hasService(BluetoothClass.Service.RENDER) 
					|| 
					isBluetoothDeviceClassSupported(classId);
		}
		// A device without a class is not supported.
		return false;
	}

	private static boolean isBluetoothDeviceClassSupported(int classId)
	{
		return true;
	}

	public boolean connected()
	{
		return mStrategy.connected();
	}

	/**
	 * Connects or disconnects bluetooth
	 * @param connect flag
	 */
	public void connect(boolean connect)
	{
		mStrategy.connect(connect);
	}

	/**
	 * Set bluetooth listener for Bluetooth events. Note that you cannot mess and use many listeners
	 * at the same time with one instance of {@link Bluetooth}
	 * @param listener IBluetoothListener Bluetooth state listener
	 */
	public void setListener(IBluetoothListener listener)
	{
		mStrategy.setListener(listener);
	}
}
