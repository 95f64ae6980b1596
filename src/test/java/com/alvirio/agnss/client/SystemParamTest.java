/*
 * Checks that SystemParam, when its properties file in the work path is missing, writes a failure
 * line naming that file to log/log.txt; the file is renamed aside and restored in finally.
 */
package com.alvirio.agnss.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class SystemParamTest {

	@Test
	void missingPropertiesFileIsLogged() throws Exception {
		File props = new File(AlvirioUtil.getWorkPath() + "SystemParam.properties");
		File aside = new File(props.getPath() + ".aside");
		File logFile = new File(AlvirioUtil.getWorkPath() + "log/log.txt");
		// Deleting the old log leaves only lines written by this run.
		logFile.delete();
		assertTrue(props.renameTo(aside));
		try {
			new SystemParam(Thread.currentThread());
		} finally {
			assertTrue(aside.renameTo(props));
		}
		assertTrue(new String(Files.readAllBytes(logFile.toPath())).contains("load properties failed: " + props.getPath()));
	}
}
