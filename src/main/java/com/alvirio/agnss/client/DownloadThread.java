/*
 * Runs forever. Each cycle fetches the configured files by FTP into localPath, copies them to
 * releasePath, saves a timestamped backup, deletes the downloads and then sleeps checkInterval
 * seconds. downFailTimes counts failed download attempts made one second apart; each checkInterval
 * of them adds one to failTimes, and so does a cycle whose release missed a file. When failTimes
 * passes timeout, an alarm mail is sent and the count restarts. SystemParam is built before Log
 * because the log directory comes from it.
 */
package com.alvirio.agnss.client;

import com.alvirio.mail.MailHelper;

import java.io.File;

public class DownloadThread extends Thread {
	private SystemParam param;
	private Log log;
	
	public Log getLog()
	{
		return log;
	}
	
	
	public DownloadThread() {
		super();
		param = new SystemParam(this);
		log = new Log(this,param.getLogRootPath());		
	}

	private void sleepSeconds(int seconds)
	{		
		try {
			sleep(seconds*1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	private void backupFiles()
	{
		//	1)make dir
		String distPath = AlvirioUtil.getTimeDir(param.getLocalPath());
		//	2)copy file
		String srcPath = param.getLocalPath();
		String[] fls =  param.getFileList();
		for(int i = 0;i<fls.length;i++)
		{
			AlvirioUtil.copyFile(srcPath+fls[i], distPath+fls[i],log,param.getOsType());
		}
	}
	
	/**
	 * A file of 10 bytes or fewer counts as bad, so an empty or truncated download is not
	 * released.
	 */
	private boolean fileOk(String fileName)
	{
		File f = new File(fileName);
		
		if(!f.exists() || f.length() <= 10)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * True only when every listed file passed the size check and copied; one failure fails the
	 * cycle.
	 */
	private boolean releaseFiles()
	{
		//	1)copy file
		String srcPath = param.getLocalPath();
		String[] fls =  param.getFileList(); 		
		int count = 0;
		for(int i = 0;i<fls.length;i++)
		{			
			if(fileOk(srcPath + fls[i]))
			{
				if(AlvirioUtil.copyFile(srcPath+fls[i], param.getReleasePath() + fls[i],log,param.getOsType()))
					count++;
			}
			else
			{
				log.serverLog("file size error: " + srcPath + fls[i]);
			}
		}
		
		if(count == fls.length)
		{
			return true;
		}
		return false;
	}
	
	private void clearFiles()
	{
		//	delete downloaded files
		String srcPath = param.getLocalPath();
		String[] fls =  param.getFileList();
		for(int i = 0;i<fls.length;i++)
		{
			AlvirioUtil.deleteFile(srcPath+fls[i],log,param.getOsType());
		}		
	}
	
	private void sendAlarm() {	
		MailHelper.sendAlarmMail(log);
	}
	
	@Override
	public void run() {
		log.serverLog("server start");
		
		int failTimes = 0;
		long downFailTimes = 0;
		MailHelper.sendRestartMail(log);
		
		while (true) {
			//	1)check mail
			if (failTimes > param.getTimeout()) {
				sendAlarm();
				failTimes = 0;
			}
			//	2)check failed times
			if (downFailTimes >= param.getCheckInterval()) {
				downFailTimes = 0;
				failTimes++;
			}

			//	3)download file ftp
			if (!FTPHelper.downFile(param.getHost(), param.getPort(),
					param.getUser(), param.getPassword(),
					param.getRemotePath(), param.getFileList(),
					param.getLocalPath(), log)) {
				log.serverLog("download failed. now try again");
				sleepSeconds(1);
				downFailTimes++;
				// continue skips release, backup and cleanup, so retries run every second instead
				// of waiting a full interval.
				continue;
			}
			downFailTimes = 0;
			//	5)release file
			if(releaseFiles()){				
				failTimes = 0;
			}else{
				failTimes++;
			}

			//	6)back up file
			backupFiles();
			//	7)clean download dir
			clearFiles();			
			//	8)sleep
			sleepSeconds(param.getCheckInterval());
		}
	}
}
