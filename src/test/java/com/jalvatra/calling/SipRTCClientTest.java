/*
 * Writes codec priorities into the current profile's codec preferences before any call, places
 * alice's call to bob through SipCallTest's helpers, and reads the offer bob's leg receives.
 */
package com.jalvatra.calling;

import android.content.Context;
import android.content.SharedPreferences;

import com.beeptool.beeptool.HttpAwareRobolectricTestRunner;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unique.packagename.settings.profile.SettingsProfileStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The offer SipRTCClient sends follows the codec order of the settings (as the codec screen stores
 * it: a priority per codec, negative when disabled); what the callee receives is checked.
 */
@RunWith(HttpAwareRobolectricTestRunner.class)
@Config(sdk = 35)
public class SipRTCClientTest {

	@Test
	public void offerFollowsCodecOrder() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences codecs = app.getSharedPreferences(
				"codec_pref_" + new SettingsProfileStorage().getCurrentProfileName(app), Context.MODE_PRIVATE);
		// Enabled priorities 1, 2 and 4 put PCMA, G722 and PCMU in that order. VP8 and H264 are
		// video codecs and do not appear in the audio line.
		codecs.edit().putInt("PCMA", 1).putInt("G722", 2).putInt("OPUS", -3).putInt("PCMU", 4).putInt("G729", -5)
				.putInt("ISAC", -6).putInt("VP8", 7).putInt("H264", 8).commit();
		SipCallTest.signInAliceAndBob();
		SipCallTest.callBob();

		String offer = PJSIPWrapper.onIncomingUiConnected(SipCallTest.ringingCallId());
		// PCMA (8), G722 (9), PCMU (0), then telephone-event (126); disabled codecs are gone
		assertEquals("8 9 0 126", offer.replaceAll("(?s).*m=audio \\S+ \\S+ ([^\r\n]*).*", "$1"));
		assertFalse(offer.contains("opus"));
	}
}
