/*
 * Tests FTPHelper's upload, its MDTM time lookup and its multi-file download against TestFtpServer
 * rooted at the temp folder home, with the temp folder local as the download target and log
 * folder. The server is started before and stopped after each test.
 */
package com.alvirio.agnss.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FTPHelperTest {
	@TempDir
	File home;
	@TempDir
	File local;

	private FtpServer ftp;
	private Log log;

	@BeforeEach
	void setUp() throws Exception {
		ftp = TestFtpServer.start(home);
		log = new Log(Thread.currentThread(), local.getPath() + "/");
	}

	@AfterEach
	void tearDown() {
		ftp.stop();
	}

	@Test
	void uploadFileStoresTheBytesAndARefusalGivesFalse() throws Exception {
		new File(home, "incoming").mkdir();
		byte[] data = "uploaded bytes".getBytes();

		// Host, port and agnss/agnss match TestFtpServer; the remote folder "incoming" is created
		// in home first.
		assertTrue(FTPHelper.uploadFile("127.0.0.1", 21, "agnss", "agnss", "incoming", "up.dat",
				new ByteArrayInputStream(data)));
		assertArrayEquals(data, Files.readAllBytes(new File(home, "incoming/up.dat").toPath()));

		// A wrong password must give false and leave no file; so must a path into a subfolder that
		// does not exist.
		assertFalse(FTPHelper.uploadFile("127.0.0.1", 21, "agnss", "wrong", "incoming", "bad.dat",
				new ByteArrayInputStream(data)));
		assertFalse(new File(home, "incoming/bad.dat").exists());
		assertFalse(FTPHelper.uploadFile("127.0.0.1", 21, "agnss", "agnss", "incoming", "missing/bad.dat",
				new ByteArrayInputStream(data)));
	}

	@Test
	void getModifyTimeGivesTheServersMdtmTime() throws Exception {
		File f = new File(home, "ephemeris.dat");
		Files.write(f.toPath(), "ephemeris".getBytes());
		assertTrue(f.setLastModified(1704447000000L));
		// The expected prefix is the set time as UTC yyyyMMddHHmmss; startsWith accepts anything
		// the server appends after those 14 digits.
		SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmmss");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));

		// No credentials are passed here; TestFtpServer also defines an anonymous user.
		assertTrue(FTPHelper.getModifyTime("ftp://127.0.0.1", "ephemeris.dat", log).startsWith(utc.format(1704447000000L)));
	}

	@Test
	void downFileIsFalseWhenAListedFileIsMissingOnTheServer() throws Exception {
		Files.write(new File(home, "ephemeris.dat").toPath(), "ephemeris".getBytes());

		// almanac.dat is listed but absent, so the call gives false, yet ephemeris.dat, listed
		// before it, is still downloaded.
		assertFalse(FTPHelper.downFile("127.0.0.1", 21, "agnss", "agnss", "/",
				new String[] {"ephemeris.dat", "almanac.dat"}, local.getPath() + "/", log));
		assertTrue(new File(local, "ephemeris.dat").exists());
	}
}
