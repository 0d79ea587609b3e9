package com.jalvatra.media.audio.bluetooth;

/**
 * Does nothing for any call and always reports no connection. It is chosen on API levels below 8.
 */
public class UnsupportedBluetoothStrategy implements IBluetoothStrategy
{

	@Override
	public void init()
	{
	}

	@Override
	public void release()
	{
	}

	@Override
	public void setListener(IBluetoothListener listener)
	{
	}

	@Override
	public boolean connected()
	{
		return false;
	}

	@Override
	public void connect(boolean connect)
	{
	}
}
