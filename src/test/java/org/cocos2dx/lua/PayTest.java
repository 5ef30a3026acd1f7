/*
 * Payment tests against a local AgentServer: after a QQ sign-in, each pay request goes through the
 * channel's Unipay flow and the agent's order check, and the test reads Lua's status and the
 * Unipay log line of any payment. The agent URL travels in the agent.url system property, which
 * stopAgent clears after each test.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import agent.AgentServer;

public class PayTest extends LuaHarness {
	private AgentServer agent;

	private void signedInAgainst(String paySign) throws Exception {
		start();
		// Port 0 lets the system pick a free port, which url() reports.
		agent = new AgentServer(0, paySign);
		System.setProperty("agent.url", agent.url());
		signInWithQq("payer");
		await(Cocos2dxActivity.SDKLOGINSUCCESS);
		Thread.sleep(600); // past the channel's 500 ms guard against double clicks
	}

	@After
	public void stopAgent() {
		if (agent != null) agent.stop();
		System.clearProperty("agent.url");
	}

	private static String paid(String payer) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unipay")) {
			// A payment shows up as a Unipay log line ending in " for " and the payer; null means
			// none was logged.
			if (item.msg.endsWith(" for " + payer)) return item.msg;
		}
		return null;
	}

	@Test
	public void unpaidBuyIsCancelledWithTheBillingCode() throws Exception {
		signedInAgainst("testPaySign");
		Cocos2dxActivity.luaCall("5#@$o1#@$r1#@$role#@$1#@$元宝#@$p1#@$60#@$600");
		// Without approveNextPayment, the buy ends with code 4 for Lua and the pay dialog closed.
		assertEquals("4", await(Cocos2dxActivity.SDKPAYCANCEL));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void paidBuyAndPaidChargeSucceed() throws Exception {
		signedInAgainst("testPaySign");
		UnipayPlugAPI.approveNextPayment();
		Cocos2dxActivity.luaCall("5#@$o2#@$r1#@$role#@$1#@$元宝#@$p1#@$7#@$600");
		await(Cocos2dxActivity.SDKPAYSUCCESS);
		assertTrue(paid("payer").endsWith(": 7 for payer"));

		// Clearing the log keeps paid() from finding the first payment's line, and the sleep waits
		// out the double-click guard again.
		ShadowLog.clear();
		Thread.sleep(600);
		UnipayPlugAPI.approveNextPayment();
		// Field 6 is empty, so this is a charge; its payCount of 1200 shows up as 120 in the
		// Unipay log.
		Cocos2dxActivity.luaCall("5#@$o3#@$r1#@$role#@$1#@$元宝#@$#@$0#@$1200");
		await(Cocos2dxActivity.SDKPAYSUCCESS);
		assertTrue(paid("payer").endsWith(": 120 for payer"));
	}

	@Test
	public void orderTheAgentKnowsPaidSucceedsWithoutPaying() throws Exception {
		signedInAgainst("testPaySign");
		// The agent answers ret 1 for a marked order, so Lua gets success with nothing paid and a
		// toast is shown.
		agent.markPaid("o4");
		Cocos2dxActivity.luaCall("5#@$o4#@$r1#@$role#@$1#@$元宝#@$p1#@$60#@$600");
		await(Cocos2dxActivity.SDKPAYSUCCESS);
		assertEquals(null, paid("payer"));
		assertEquals("有未完成订单，已完成消费", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongPaySignIsRefusedByTheAgent() throws Exception {
		signedInAgainst("anotherPaySign");
		Cocos2dxActivity.luaCall("5#@$o5#@$r1#@$role#@$1#@$元宝#@$p1#@$60#@$600");
		// The agent refuses a sign made with another pay sign; Lua gets code 11 and nothing is
		// paid.
		assertEquals("11", await(Cocos2dxActivity.SDKPAYCANCEL));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, paid("payer"));
	}

	@Test
	public void paidOrderTheAgentFailsToTakeIsReportedFailed() throws Exception {
		signedInAgainst("testPaySign");
		agent.stop();
		agent = new AgentServer(0, "testPaySign") {
			private int requests;

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Only the first request gets the normal answer; each later one gets 500 with no
				// body, so a payment that did go through still reaches Lua as code 11.
				if (++requests == 1) super.handle(exchange);
				else exchange.sendResponseHeaders(500, -1);
				exchange.close();
			}
		};
		System.setProperty("agent.url", agent.url());
		UnipayPlugAPI.approveNextPayment();
		Cocos2dxActivity.luaCall("5#@$o6#@$r1#@$role#@$1#@$元宝#@$p1#@$7#@$600");
		assertEquals("11", await(Cocos2dxActivity.SDKPAYCANCEL));
		assertTrue(paid("payer").endsWith(": 7 for payer"));
	}
}
