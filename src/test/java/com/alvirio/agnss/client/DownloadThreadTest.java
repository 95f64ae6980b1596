/*
 * Runs DownloadThread end to end against TestFtpServer and a GreenMail SMTP server, then watches
 * the download and release folders, the daily log file and the received mails. setUp empties and
 * recreates the folders and starts mail; each test puts files in the FTP home, may start FTP,
 * starts the service thread and polls with waitFor. tearDown stops the thread first and then the
 * servers.
 */
package com.alvirio.agnss.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.function.BooleanSupplier;

import javax.mail.internet.MimeMessage;

import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * Runs the service as ClientMain does, with the settings in src/test/resources.
 */
class DownloadThreadTest {
	/**
	 * Relative paths resolve against the working directory; the log check expects this exact
	 * relative form in its message.
	 */
	private static final File LOCAL = new File("target/test-download/");
	private static final File RELEASE = new File("target/test-release/");

	@TempDir
	File ftpHome;

	/**
	 * JUnit creates a new test instance per method, so each test gets its own GreenMail with an
	 * empty inbox.
	 */
	private GreenMail mail = new GreenMail(ServerSetupTest.SMTP);
	private FtpServer ftp;
	private DownloadThread thread;

	@BeforeEach
	void setUp() throws Exception {
		for (File dir : new File[] {LOCAL, RELEASE, new File(AlvirioUtil.getWorkPath() + "log")}) {
			if (dir.exists())
				Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			dir.mkdirs();
		}
		mail.start();
	}

	@AfterEach
	@SuppressWarnings("removal")
	void tearDown() throws Exception {
		// The service loops forever and has no stop of its own.
		thread.stop();
		// join waits for the thread to end so it cannot keep writing files into the next test's
		// folders.
		thread.join();
		// ftp stays null in the test that never starts an FTP server.
		if (ftp != null)
			ftp.stop();
		mail.stop();
	}

	private void startService() {
		thread = new DownloadThread();
		// Daemon, so a service thread still running does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 150 polls of 100 ms, about 15 seconds; the final assert makes a timeout fail the
		// test.
		for (int i = 0; i < 150 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}

	private static boolean backedUp(String name) {
		// The expected backup path comes from the current clock, for example
		// 20240105/0930_ephemeris.dat under LOCAL.
		String prefix = new SimpleDateFormat("yyyyMMdd/HHmm_").format(new Date());
		return new File(LOCAL, prefix + name).exists();
	}

	@Test
	void fullCycleReleasesBacksUpClearsAndMailsRestart() throws Exception {
		byte[] ephemeris = "ephemeris data for today".getBytes();
		byte[] almanac = "almanac data for this week".getBytes();
		Files.write(new File(ftpHome, "ephemeris.dat").toPath(), ephemeris);
		Files.write(new File(ftpHome, "almanac.dat").toPath(), almanac);
		ftp = TestFtpServer.start(ftpHome);
		startService();

		// Done means both files are released and backed up under the date folder, and the plain
		// downloaded copies are gone from LOCAL.
		waitFor(() -> new File(RELEASE, "almanac.dat").exists() && new File(RELEASE, "ephemeris.dat").exists()
				&& backedUp("ephemeris.dat") && backedUp("almanac.dat")
				&& !new File(LOCAL, "ephemeris.dat").exists() && !new File(LOCAL, "almanac.dat").exists());
		assertArrayEquals(ephemeris, Files.readAllBytes(new File(RELEASE, "ephemeris.dat").toPath()));
		assertArrayEquals(almanac, Files.readAllBytes(new File(RELEASE, "almanac.dat").toPath()));

		// The one mail expected here is the restart notice, checked by its subject.
		assertTrue(mail.waitForIncomingEmail(5000, 1));
		assertEquals("test-client:server restart from 127.0.0.1", mail.getReceivedMessages()[0].getSubject());
	}

	@Test
	void fileOfTenBytesIsNotReleased() throws Exception {
		Files.write(new File(ftpHome, "ephemeris.dat").toPath(), "ephemeris data for today".getBytes());
		// The almanac here is exactly ten bytes, and the test expects it to be rejected and logged
		// while the longer ephemeris file is still released.
		Files.write(new File(ftpHome, "almanac.dat").toPath(), "0123456789".getBytes());
		ftp = TestFtpServer.start(ftpHome);
		startService();

		File log = new File(AlvirioUtil.getWorkPath() + "log/DownloadThread_"
				+ new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log");
		waitFor(() -> log.exists() && new String(readAll(log)).contains("file size error: target/test-download/almanac.dat"));
		assertTrue(new File(RELEASE, "ephemeris.dat").exists());
		assertFalse(new File(RELEASE, "almanac.dat").exists());
	}

	@Test
	void alarmMailGoesOutWhenDownloadsKeepFailing() throws Exception {
		// No FTP server is started, so every download fails; the second mail received must be the
		// alarm.
		startService();

		assertTrue(mail.waitForIncomingEmail(15000, 2));
		MimeMessage alarm = mail.getReceivedMessages()[1];
		assertEquals("test-client:download alarm from 127.0.0.1", alarm.getSubject());
		assertEquals("<p>files not released</p>", GreenMailUtil.getBody(alarm));
	}

	@Test
	void alarmMailGoesOutWhenTheReleaseCopyFails() throws Exception {
		Files.write(new File(ftpHome, "ephemeris.dat").toPath(), "ephemeris data for today".getBytes());
		Files.write(new File(ftpHome, "almanac.dat").toPath(), "almanac data for this week".getBytes());
		ftp = TestFtpServer.start(ftpHome);
		// Removing the release folder makes the release copy fail; delete succeeds only because
		// setUp left the folder empty.
		assertTrue(RELEASE.delete());
		startService();

		assertTrue(mail.waitForIncomingEmail(15000, 2));
		assertEquals("test-client:download alarm from 127.0.0.1", mail.getReceivedMessages()[1].getSubject());
	}

	/**
	 * A read failure gives an empty array, so the polling condition stays false instead of
	 * throwing.
	 */
	private static byte[] readAll(File f) {
		try {
			return Files.readAllBytes(f.toPath());
		} catch (Exception e) {
			return new byte[0];
		}
	}
}
