/*
 * Key for the device configuration table: a model name plus a platform version string, or "any"
 * when built from the model alone. Equality compares both fields while the hash uses only the
 * model, so entries for one model share a hash bucket but stay distinct keys.
 */
package com.jalvatra.pjsipwrapper;

public class PJSIPAudioDevices$Device {
	private static final String PLATFORM_ANY = "any";
	private String mModel;
	private String mPlatform;

	public PJSIPAudioDevices$Device(String model) {
      this.mModel = model;
      this.mPlatform = PLATFORM_ANY;
	}

	public PJSIPAudioDevices$Device(String model, String platform) {
		this.mModel = model;
		this.mPlatform = platform;
	}

	@Override
	public boolean equals(Object o) {
		if(!(o instanceof PJSIPAudioDevices$Device)) {
			return false;
		} else if(o == this) {
			return true;
		} else {
			PJSIPAudioDevices$Device d = (PJSIPAudioDevices$Device)o;
			boolean result = false;
			result = this.mModel.equals(d.mModel) && this.mPlatform.equals(d.mPlatform);
			return result;
		}
	}

	@Override
	public int hashCode() {
		return this.mModel.hashCode();
	}

	@Override
	public String toString() {
		return String.format("Model:%s Platform:%s", new Object[]{this.mModel, this.mPlatform});
	}
}
