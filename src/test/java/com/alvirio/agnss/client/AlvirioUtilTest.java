/*
 * Tests AlvirioUtil's file helpers inside a JUnit temp directory: copy, move and delete in the
 * "linux" mode, gzip unpacking, HTTP download into a folder, and reading a file's modification
 * time. setUp gives each test a fresh Log whose files also land in that directory.
 */
package com.alvirio.agnss.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

class AlvirioUtilTest {
	@TempDir
	File dir;

	private Log log;
	private byte[] data = "ephemeris data".getBytes();

	@BeforeEach
	void setUp() {
		// The trailing slash is needed because Log receives a folder prefix, so its output stays
		// inside the temp dir that JUnit removes.
		log = new Log(Thread.currentThread(), dir.getPath() + "/");
	}

	private String path(String name) {
		return new File(dir, name).getPath();
	}

	@Test
	void copyMoveAndDeleteOnLinux() throws Exception {
		Files.write(new File(dir, "a.dat").toPath(), data);

		// One chain: a.dat is copied to b.dat, b.dat is moved to c.dat so b.dat must vanish, then
		// c.dat is deleted, with content or absence checked after each step.
		assertTrue(AlvirioUtil.copyFile(path("a.dat"), path("b.dat"), log, "linux"));
		assertArrayEquals(data, Files.readAllBytes(new File(dir, "b.dat").toPath()));
		assertTrue(AlvirioUtil.moveFileLinux(path("b.dat"), path("c.dat"), log));
		assertFalse(AlvirioUtil.fileExists(path("b.dat")));
		assertArrayEquals(data, Files.readAllBytes(new File(dir, "c.dat").toPath()));
		assertTrue(AlvirioUtil.deleteFile(path("c.dat"), log, "linux"));
		assertFalse(AlvirioUtil.fileExists(path("c.dat")));
	}

	@Test
	void unZipZFileWritesTheUnpackedBytes() throws Exception {
		try (OutputStream out = new GZIPOutputStream(new FileOutputStream(new File(dir, "a.dat.gz")))) {
			out.write(data);
		}

		assertTrue(AlvirioUtil.unZipZFile(path("a.dat.gz"), path("a.dat"), log));
		assertArrayEquals(data, Files.readAllBytes(new File(dir, "a.dat").toPath()));
		// A missing archive yields false rather than an exception.
		assertFalse(AlvirioUtil.unZipZFile(path("missing.gz"), path("b.dat"), log));
	}

	@Test
	void downloadFileLinuxFetchesIntoTheFolder() throws Exception {
		// Port 0 lets the system choose a free port, which is read back through getAddress to
		// build the URL.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/a.dat", exchange -> {
			exchange.sendResponseHeaders(200, data.length);
			exchange.getResponseBody().write(data);
			exchange.close();
		});
		http.start();
		try {
			// The target is the folder "down", which does not exist yet; the saved file takes its
			// name from the URL path, as the check on down/a.dat shows.
			assertTrue(AlvirioUtil.downloadFileLinux("http://127.0.0.1:" + http.getAddress().getPort() + "/a.dat",
					path("down"), log));
			assertArrayEquals(data, Files.readAllBytes(new File(dir, "down/a.dat").toPath()));
		} finally {
			http.stop(0);
		}
	}

	@Test
	void localFileModifyTimeIsEpochMillisOrEmpty() throws Exception {
		File f = new File(dir, "a.dat");
		Files.write(f.toPath(), data);
		assertTrue(f.setLastModified(1704447000000L));

		// The result is the epoch milliseconds set above as a decimal string; a missing file gives
		// an empty string instead.
		assertEquals("1704447000000", AlvirioUtil.getLocalFileModifyTime(path("a.dat"), log));
		assertEquals("", AlvirioUtil.getLocalFileModifyTime(path("missing.dat"), log));
	}
}
