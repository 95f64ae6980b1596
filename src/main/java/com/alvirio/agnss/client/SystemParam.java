/*
 * Loads the client's settings from SystemParam.properties in the classpath root at construction
 * and exposes them through getters. The constructor fixes the work and log paths first and creates
 * the log directory, so a load failure can still be recorded in log.txt there. fileList is the
 * comma-split list shared by the download, release, backup and cleanup steps.
 */
package com.alvirio.agnss.client;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class SystemParam
{
	private String host,user,password,remotePath,localPath,releasePath;
	
	private int port,checkInterval,timeout;
	
	private String[] fileList;
	
	private String workPath;
	private String logRootPath;
	private String paramFileName;
	private String systemLogPath;
	
	private String osType;
	
	public SystemParam(Thread server)
	{
		
		workPath = AlvirioUtil.getWorkPath();
		logRootPath = workPath + "log/";
		
		AlvirioUtil.createDirIfNotExist(logRootPath);
		systemLogPath = logRootPath + "log.txt";		
		
		paramFileName = workPath + "SystemParam.properties";
		load();
	}
	
	public void load()
	{
		Properties prop = new Properties();
		
		// On any failure (missing file, missing key or non-numeric number) loading stops at that
		// point. Fields set earlier keep their values, the rest stay null or 0, and only a line in
		// log.txt records it.
		try(FileInputStream in = new FileInputStream(new File(paramFileName)))
		{
			prop.load(in);
						
			host = prop.getProperty("host");
			port = Integer.parseInt(prop.getProperty("port"));
			user= prop.getProperty("user");
			password= prop.getProperty("password");
			remotePath = prop.getProperty("remotePath");
			localPath = prop.getProperty("localPath");
			// The split keeps spaces, so "a.dat, b.dat" yields " b.dat", which will not match a
			// remote name.
			fileList = prop.getProperty("fileList").split(",");
			releasePath = prop.getProperty("releasePath");
			
			// checkInterval is the number of seconds slept between cycles and the number of
			// retries that count as one failure; timeout is the failure count that triggers an
			// alarm.
			checkInterval = Integer.parseInt(prop.getProperty("checkInterval"));
			timeout = Integer.parseInt(prop.getProperty("timeout"));
			osType = prop.getProperty("osType");
		}
		catch(Exception e)
		{
			Log.printMessage("load properties failed: " + paramFileName,systemLogPath);
		}
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public String getRemotePath() {
		return remotePath;
	}

	public String getLocalPath() {
		return localPath;
	}

	public String[] getFileList() {
		return fileList;
	}

	public String getLogRootPath() {
		return logRootPath;
	}
	
	public String getReleasePath()
	{
		return releasePath;
	}
	
	public int getCheckInterval()
	{
		return checkInterval;
	}
	
	public int getTimeout()
	{
		return timeout;
	}

	public String getOsType() {
		return osType;
	}

	/**
	 * Uses the same exact, case-sensitive match as FTPHelper's check.
	 */
	public boolean needDownload(String fileName) {
		for (int i = 0; i < fileList.length; i++) {
			if (fileList[i].equals(fileName))
				return true;
		}
		return false;
	}
	
}
