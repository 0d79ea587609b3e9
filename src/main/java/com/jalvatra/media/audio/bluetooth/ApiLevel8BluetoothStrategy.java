/*
 * Routes call audio over Bluetooth SCO through AudioManager. init must run first, because it
 * fetches the manager that connect uses and registers a receiver for SCO audio state broadcasts.
 * connect records the requested state at once, and later broadcasts overwrite it with the reported
 * state and notify the listener. The instance lock guards the connected flag, but the listener is
 * called outside it.
 */
package com.jalvatra.media.audio.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.jalvatra.util.Log;

public class ApiLevel8BluetoothStrategy implements IBluetoothStrategy
{
	private Context	mContext;
	private boolean	mBluetoothConnected;
	private IBluetoothListener mListener;
	AudioManager mAudioManager;

	public ApiLevel8BluetoothStrategy(Context context)
	{
		mContext = context;
	}

	@Override
	public synchronized void init()
	{
		mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		registerBroadcastReceiver();
	}

	@Override
	public synchronized boolean connected()
	{
		return mBluetoothConnected;
	}

	/**
	 * Change actual bluetooth connection state.
	 * @param connect
	 * <b>true</b> - try to connect
	 * <b>false</b> - disconnect
	 */
	@Override
	public synchronized void connect(boolean connect)
	{
		// Repeated requests for the current state do nothing. If the SCO calls throw, the stored
		// state is left unchanged.
		if (connect == mBluetoothConnected)
		{
			return;
		}
		try
		{
			if (connect)
			{
				Log.d("Bluetooth connecting...");
				mAudioManager.setBluetoothScoOn(true);
				mAudioManager.startBluetoothSco();
			}
			else
			{
				Log.d("Bluetooth disconnecting...");
				mAudioManager.stopBluetoothSco();
				mAudioManager.setBluetoothScoOn(false);
			}
			// The state is set before any broadcast confirms it.
			setBluetoothConnected(connect);
		}
		catch (Exception e)
		{
			Log.w("Bluetooth connect failed: " + e);
		}
	}

	@Override
	public synchronized void release()
	{
		Log.d("Bluetooth releasing...");
		unregisterBroadcastReceiver();
		Log.d("Bluetooth released");
	}

	@Override
	public void setListener(IBluetoothListener listener)
	{
		mListener = listener;
	}


	final synchronized void setBluetoothConnected(boolean value)
	{
		mBluetoothConnected = value;
		Log.d("Bluetooth connected:" + value);
	}

	final void notifyBluetoothConnected(boolean connected)
	{
		// The field is read once into a local variable, so a concurrent setListener(null) cannot
		// turn the null check into a NullPointerException.
		IBluetoothListener listener = mListener;
		if (listener != null)
		{
			listener.onBluetoothConnected(connected);
		}
	}

	private void registerBroadcastReceiver()
	{
		IntentFilter filter = new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED);
		try
		{
			mContext.registerReceiver(bluetoothStateReceiver, filter);
			Log.d("Bluetooth broadcast receiver registered");
		}
		catch (Exception e)
		{
			Log.w("Bluetooth could not register broadcast receiver: " + e);
		}
	}

	private void unregisterBroadcastReceiver()
	{
		try
		{
			mContext.unregisterReceiver(bluetoothStateReceiver);
			Log.d("Bluetooth broadcast receiver unregistered");
		}
		catch (Exception e)
		{
			Log.w("Bluetooth could not unregister broadcast receiver: " + e);
		}
	}


	/**
	 * BroadcastReceiver for getting Bluetooth broadcasts
	 */
	private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED.equals(intent.getAction()))
			{
				// A missing extra defaults to the error state. Any state other than CONNECTED,
				// including the error state, is treated as disconnected.
				int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR);
				logBluetoothStateChanged(state);
				boolean connected = state == AudioManager.SCO_AUDIO_STATE_CONNECTED;
				handleBluetoothStateChanged(connected);
			}
		}

		private void logBluetoothStateChanged(int state)
		{
			switch(state)
			{
			case AudioManager.SCO_AUDIO_STATE_CONNECTED:
				Log.i("Bluetooth state changed : CONNECTED");
				break;
			case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
				Log.e("Bluetooth state changed : DISCONNECTED");
				break;
			default:
				Log.i("Bluetooth state changed : UNKNOWN");
				break;
			}
		}

		// The flag is updated under the outer instance's lock, but the listener runs after the
		// lock is released, so its callback cannot hold up connect or connected.
		private void handleBluetoothStateChanged(boolean connected)
		{
			synchronized(ApiLevel8BluetoothStrategy.this)
			{
				setBluetoothConnected(connected);
				if (!connected)
				{
					// SCO connection is gone, make sure it is stopped on our side too
					mAudioManager.stopBluetoothSco();
				}
			}
			notifyBluetoothConnected(connected);
		}
	};
}
