package com.jalvatra.sip;

import com.beeptool.beeptool.AppHost;
import com.beeptool.beeptool.HttpAwareRobolectricTestRunner;
import com.jalvatra.messages.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import unique.packagename.VippieApplication;
import webapi.WebApiServer;

import static org.junit.Assert.assertEquals;

/**
 * Offline SMS handed over by the siplink service, in the registered app. (The host's SAX parser
 * is not namespace aware by default, as Android's is, so the SMS are handed over parsed.)
 */
@RunWith(HttpAwareRobolectricTestRunner.class)
@Config(sdk = 35)
public class SiplinkManagerTest {

	@Test
	public void offlineSmsWithTheCommandWordIsAMessageFromItsSender() throws Exception {
		WebApiServer server = AppHost.startWebApi();
		try {
			server.addAccount("48600100200", "s3cret", true).number = "48600100200";
			AppHost.storeRegisteredAccount("48600100200", "s3cret", "pl", "48");
			AppHost.launch();
			SipUri bob = new SipUri("48500100300", "", "48500100300", "");
			((AbstractSiplinkManager) VippieApplication.getSipManager().getSiplinkManager()).onSmsMessages(Collections.singletonList(
					new AbstractSiplinkManager$SmsMessage(bob, "7", null, new Date(), "SIPLINK_COMMAND : contacts del : []")));
			List<Message> got = VippieApplication.getMessagesRepository().fetch(Message.Type.SMS, "48500100300");
			assertEquals(1, got.size());
			assertEquals("SIPLINK_COMMAND : contacts del : []", got.get(0).getBody());
		} finally {
			server.stop();
		}
	}
}
