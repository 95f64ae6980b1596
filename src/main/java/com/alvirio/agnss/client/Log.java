/*
 * Appends timestamped lines to a per-day file named from the owning thread's class, such as
 * DownloadThread_ plus the eight date digits plus .log under logRootPath. Each call opens, writes
 * and closes the file, so no handle is kept between calls.
 */
package com.alvirio.agnss.client;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Log {
	private String serverName;
	private String logRootPath;
	
	public Log(Thread server, String logRootPath)
	{
		this.serverName = server.getClass().getSimpleName();
		this.logRootPath = logRootPath;
	}
	
	public void serverLog(String msg)
	{				
		Date currentTime = new Date();
		
		SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMdd");
		
		String logFileName = logRootPath + serverName + "_" + formatDate.format(currentTime)+".log";
		
		printMessage(msg,logFileName);
	}
	
	public static void printMessage(String msg, String fileName)
	{		
		try
		{
			File f = new File(fileName);
			// The append flag is f.exists(): a new file is created, and an existing one is
			// appended to.
			FileWriter fw = new FileWriter(f,f.exists());
			fw.write("[");
			fw.write(AlvirioUtil.getTimeString());
			fw.write("] : ");
			fw.write(msg);
			fw.write("\n");
			fw.close();
	
		}
		catch(Exception e)
		{
			// Write failures go only to stderr, so logging never throws to the caller.
			e.printStackTrace();
		}
	}
}
