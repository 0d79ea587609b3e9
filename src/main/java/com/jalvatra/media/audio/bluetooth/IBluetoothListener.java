/*
 * Notified with true when Bluetooth audio connects and with false when it goes away.
 */
package com.jalvatra.media.audio.bluetooth;

/**
 * Told when the Bluetooth audio connection comes up or goes away.
 */
public interface IBluetoothListener
{
	void onBluetoothConnected(boolean connected);
}
