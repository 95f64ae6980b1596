/*
 * Tests MailHelper's static senders against a GreenMail SMTP server on its test port, checking the
 * subject, body and recipient built from the test mail settings, and checks that with no server
 * running a send gives false and writes a log line.
 */
package com.alvirio.mail;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alvirio.agnss.client.Log;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

class MailHelperTest {

	@Test
	void closeAndDnsMailsReachTheServer() throws Exception {
		GreenMail mail = new GreenMail(ServerSetupTest.SMTP);
		mail.start();
		try {
			// A null log is accepted here.
			assertTrue(MailHelper.sendCloseMail(null));
			assertTrue(MailHelper.sendDNSMail(null, "dns1.local", "dns2.local"));

			MimeMessage[] got = mail.getReceivedMessages();
			// These expected strings show the subject format serverName:event from ip.
			assertEquals("test-client:server closed from 127.0.0.1", got[0].getSubject());
			assertEquals("server closed", GreenMailUtil.getBody(got[0]));
			assertEquals("admin@localhost", got[0].getAllRecipients()[0].toString());
			assertEquals("test-client:dns change from 127.0.0.1", got[1].getSubject());
			assertEquals("server dns1.local dead. Now dns change to dns2.local", GreenMailUtil.getBody(got[1]));
		} finally {
			mail.stop();
		}
	}

	@Test
	void noServerGivesFalseAndALogLine(@TempDir File dir) throws Exception {
		Log log = new Log(Thread.currentThread(), dir.getPath() + "/");

		// No GreenMail is started in this test, so the SMTP connection fails.
		assertFalse(MailHelper.sendAlarmMail(log));
		// The temp folder holds only the Log's file, so logs[0] is that file.
		File[] logs = dir.listFiles();
		assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("send email alarm exception"));
	}
}
