/*
 * Wrappers around Apache Commons Net FTPClient. Each opens a fresh connection, does one job and
 * disconnects in finally. All of them apply the same timeouts first. downFile, used by
 * DownloadThread, lists the remote directory and fetches only the names on the wanted list. It
 * reports success only when every listed name came down. Errors are logged or printed and returned
 * as false or "" instead of being thrown.
 */
package com.alvirio.agnss.client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FTPHelper {

	/**
	 * Timeouts are in milliseconds: 30 s for the socket default, 30 s for connect and 60 s for
	 * data transfers.
	 */
	public static void setFtpTimeOut(FTPClient ftp) {
		ftp.setDefaultTimeout(30000);
		ftp.setConnectTimeout(30000);
		ftp.setDataTimeout(60000);
	}

	public static boolean uploadFile(String url, int port, String username,
			String password, String path, String filename, InputStream input) {
		boolean success = false;
		FTPClient ftp = new FTPClient();
		try {
			setFtpTimeOut(ftp);

			ftp.connect(url, port);
			ftp.login(username, password);

			// The reply code checked is the one from login, so a rejected login ends the call
			// here.
			int reply = ftp.getReplyCode();
			if (!FTPReply.isPositiveCompletion(reply)) {
				ftp.disconnect();
				return success;
			}
			ftp.changeWorkingDirectory(path);
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			boolean stored = ftp.storeFile(filename, input);

			input.close();
			ftp.logout();
			success = stored;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (ftp.isConnected()) {
				try {
					ftp.disconnect();
				} catch (IOException ioe) {
				}
			}
		}
		return success;
	}

	/**
	 * Exact, case-sensitive match against the configured names.
	 */
	private static boolean needDownload(String[] fileList, String fileName) {
		for (int i = 0; i < fileList.length; i++) {
			if (fileList[i].equals(fileName))
				return true;
		}
		return false;
	}

	public static boolean downFile(String url, int port, String username,
			String password, String remotePath, String[] fileList,
			String localPath, Log log) {
		boolean success = false;
		FTPClient ftp = new FTPClient();

		try {
			setFtpTimeOut(ftp);
			ftp.connect(url, port);
			ftp.login(username, password);
			int reply = ftp.getReplyCode();
			if (!FTPReply.isPositiveCompletion(reply)) {
				ftp.disconnect();
				log.serverLog("connect failed");
				return success;
			}
			ftp.changeWorkingDirectory(remotePath);
			// Passive mode must be set before listFiles, so the client opens the data connections.
			ftp.enterLocalPassiveMode();
			ftp.setFileType(FTP.BINARY_FILE_TYPE);			
			FTPFile[] fs = ftp.listFiles();

			log.serverLog("connect ok, now get data......");
			int count = 0;
			for (FTPFile ff : fs) {
				if (needDownload(fileList, ff.getName())) {
					File localFile = new File(localPath + ff.getName());

					boolean ret;
					// try-with-resources closes the local file even if the retrieve throws; a
					// failed retrieve can leave a partial file, which fileOk later rejects.
					try (OutputStream os = new FileOutputStream(localFile)) {
						ret = ftp.retrieveFile(ff.getName(), os);
					}
					log.serverLog(ff.getName() + " download " + ret);
					if(ret)
						count++;
				}
			}
			// Example: with fileList a,b,c and only a and b on the server, count is 2, not 3, so
			// the whole download fails.
			success = count == fileList.length;
			ftp.logout();
		} catch (Exception e) {
			log.serverLog("ftp exception occur: " + e.toString());
		} finally {
			if (ftp.isConnected()) {
				try {
					ftp.disconnect();
				} catch (Exception ioe) {
					log.serverLog("ftp disconnect exception occur: " + ioe.toString());
				}
			}
		}
		return success;
	}

	public static String getModifyTime(String server, String path, Log log) {
		FTPClient ftp = new FTPClient();
		try {
			setFtpTimeOut(ftp);
			ftp.connect(server.substring("ftp://".length()));
			int reply = ftp.getReplyCode();
			if (!FTPReply.isPositiveCompletion(reply)) { 
	
				return "";
			}
			if (ftp.isConnected() && ftp.login("anonymous", "a@a.com")) {
				ftp.enterLocalPassiveMode();
				return ftp.getModificationTime(path);
			}

		} catch (Exception ex) {
			log.serverLog("ftp connecte exception");
		} finally {
			// logout sits in an inner try so that disconnect still runs if logout throws.
			try {
				try {
					ftp.logout();
				} finally {
					if (ftp.isConnected()) {
						ftp.disconnect();
					}
				}
			} catch (Exception ex) {
				log.serverLog("ftp disconnecte exception");
			}
		}
		return "";
	}

}
