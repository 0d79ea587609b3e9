/*
 * init before use and release after; connect(true/false) asks for or drops Bluetooth audio, and
 * the listener hears the result.
 */
package com.jalvatra.media.audio.bluetooth;

/**
 * How Bluetooth audio is set up and routed on one API level.
 */
public interface IBluetoothStrategy
{
	void init();

	void release();

	void setListener(IBluetoothListener listener);

	boolean connected();

	void connect(boolean connect);
}
