/*
 * Helpers that do file work through operating system commands instead of java.io, plus a few local
 * path and time helpers. copyFile and deleteFile pick a Linux or Windows variant by the osType
 * string. Each variant builds a command line and hands it to one of the callSystemCmd runners,
 * which wait under a time cap and turn the exit status into a boolean. The runners catch errors
 * from starting or waiting, log them and return false. Directory creation, existence checks and
 * timestamps use java.io.File and SimpleDateFormat directly.
 */
package com.alvirio.agnss.client;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class AlvirioUtil {

	
	/**
	 * The command is split on spaces by Runtime.exec, so paths with spaces break it. The wait is
	 * capped at two minutes, after which the command is stopped; true means it exited with 0.
	 */
	public static boolean callSystemCmdLinux(String command, Log log) {
		Process p = null;

		try {
			p = Runtime.getRuntime().exec(command);
			if (!p.waitFor(2, TimeUnit.MINUTES)) {
				p.destroy();
				return false;
			}
		} catch (Exception e) {
			log.serverLog("Error win exec!" + command);
			return false;
		}
		return p.exitValue() == 0;
	}
	
	
	/**
	 * Works like the Linux runner but passes the text to cmd.exe /c, so shell built-ins such as
	 * copy and del can run; the wait is capped at two minutes, and true means exit code 0.
	 */
	public static boolean callSystemCmdWindows(String command, Log log) {
		Process p = null;

		try {
			p = Runtime.getRuntime().exec("cmd.exe /c" + command);
			if (!p.waitFor(2, TimeUnit.MINUTES)) {
				p.destroy();
				return false;
			}
		} catch (Exception e) {
			log.serverLog("Error win exec!" + command);
			return false;
		}
		return p.exitValue() == 0;
	}
	
	/**
	 * The array form is not split on spaces, so unZipZFile can give /bin/sh -c one whole shell
	 * line that holds a > redirect; the wait cap here is one minute.
	 */
	public static boolean callSystemCmdWithRedirect(String[] command, Log log) {
		Process p = null;

		try {
			p = Runtime.getRuntime().exec(command);
			if (!p.waitFor(1, TimeUnit.MINUTES)) {
				p.destroy();
				return false;
			}
		} catch (Exception e) {
			log.serverLog("Error win exec!" + command);
			return false;
		}
		return p.exitValue() == 0;
	}
    
	
	/**
	 * Any osType other than exactly "linux" (case-sensitive) takes the Windows path, and a null
	 * osType throws NullPointerException.
	 */
	public static boolean copyFile(String from, String to, Log log, String osType) {
		if(osType.equals("linux"))
			return copyFileLinux(from,to,log);
		else 
			return copyFileWindows(from,to,log);
	}
	
	
    public static boolean copyFileLinux(String from, String to, Log log) {  
    	
    	// cp -f overwrites an existing target, so a release or backup replaces the previous
    	// cycle's copy.
    	String cmd = "cp -f " + from + " " + to;
    	
        return callSystemCmdLinux(cmd,log);  
    }  
    
    
    public static boolean copyFileWindows(String from, String to, Log log) {  
    	
    	String cmd = from + " " + to;
    	// Windows copy and del need backslashes, so every slash in both paths is swapped; /Y lets
    	// copy overwrite the file of the last cycle without asking.
    	cmd = "copy /Y " + cmd.replace("/", "\\");
        return callSystemCmdWindows(cmd,log);  
    }
    
    
    
    public static boolean moveFileLinux(String from, String to, Log log) {  
    	
    	// mv -f replaces an existing target without prompting.
    	String cmd = "mv -f " + from + " " + to;
    	
        return callSystemCmdLinux(cmd,log);  
    }

	public static boolean deleteFile(String file,Log log, String osType)
	{
		// Dispatches on osType in the same way as copyFile.
		if(osType.equals("linux"))
			return deleteFileLinux(file,log);
		else 
			return deleteFileWindows(file,log);
	}
    
    public static boolean deleteFileLinux(String file,Log log)
    {
    	// rm -f also exits 0 when the file is absent, so true does not prove that a file was
    	// removed.
    	String cmd = "rm -f " + file;
    	return callSystemCmdLinux(cmd,log);
    }    
    
    public static boolean deleteFileWindows(String file,Log log)
    {
    	// Slashes become backslashes for del, as they do for copy.
    	String cmd = "del " + file;
    	cmd = cmd.replace("/", "\\");
    	return callSystemCmdWindows(cmd,log);
    }  
    
    
    public static boolean downloadFileLinux(String serverPath, String localPath, Log log)
    {
    	// wget -P saves into the localPath directory under the remote file's own name.
    	String cmd = "wget -P " + localPath + " " + serverPath;
    	
    	return callSystemCmdLinux(cmd,log);
    }
    
    
    public static boolean unZipZFile(String src, String dist, Log log)
    {
    	// gunzip -c writes the decompressed data to stdout and the shell redirect sends it to
    	// dist; without /bin/sh -c, Runtime.exec would pass ">" as a literal argument.
    	String[] cmd = {"/bin/sh","-c",("gunzip -c " +
    					src + " > "  + dist)};
    	   
    	return callSystemCmdWithRedirect(cmd, log);
    }
    
    
    public static boolean fileExists(String fileFullPath)
    {
    	File f = new File(fileFullPath);
    	
    	return f.exists();
    }
    
    public static boolean createDirIfNotExist(String dir,Log log)
    {
    	// Strips one trailing slash before mkdirs, which also creates any missing parent
    	// directories.
    	if(dir.endsWith("/"))
    	{
    		dir = dir.substring(0, dir.lastIndexOf("/"));
    	}
    	
    	File f = new File(dir);
    	boolean ret;
    	if(!f.exists()){
    		ret = f.mkdirs();
    		
    		if(ret){
    			log.serverLog("create result is true");
    		}
    		else{
    			log.serverLog("create result is false");
    		}
    		
    		return ret;
    	}    	   	
    	return true;
    }
    
    /**
     * Same as the logged variant, for callers without a Log, such as SystemParam while it creates
     * the log directory before any Log exists.
     */
    public static boolean createDirIfNotExist(String dir)
    {
    	if(dir.endsWith("/"))
    	{
    		dir = dir.substring(0, dir.lastIndexOf("/"));
    	}
    	
    	File f = new File(dir);
    	boolean ret;
    	if(!f.exists()){
    		ret = f.mkdirs();
    		
    		return ret;
    	}    	   	
    	return true;
    }
    
    
    public static String getWorkPath()
    {
    	// getResource("/") gives the classpath root; a trailing slash is ensured so callers can
    	// append file names directly.
    	String path = AlvirioUtil.class.getResource("/").getPath();
    	if(!path.endsWith("/"))
    		path+="/";
    	return path;
    }
    
    public static String getTimeString()
    {    	
		Date d = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(d);
    }
    
  /**
   * rootPath must end with a slash because the date is appended directly. Example: root "/data/"
   * at 14:05 creates "/data/" plus the eight date digits and returns that directory plus "/1405_",
   * so a backed-up a.dat becomes 1405_a.dat inside it.
   */
  public static String getTimeDir(String rootPath)
  {
	  Date d = new Date();
	  SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMdd");
	  SimpleDateFormat formatTime = new SimpleDateFormat("HHmm");
	  
	  String dir = rootPath + formatDate.format(d);
	  createDirIfNotExist(dir);
	  return dir + "/" + formatTime.format(d) + "_";
  }
  
/**
 * Returns lastModified as epoch milliseconds in decimal text, or "" when the file is missing or an
 * exception occurs.
 */
public static String getLocalFileModifyTime(String fileFullPath,Log log)
{

	try {
		
		File file = new File(fileFullPath);
		if(!file.exists())
			return "";
		
		return String.valueOf(file.lastModified());
		
	} catch (Exception ex) {
		log.serverLog("ftp connecte exception");
	} 
	return "";
}
       
}
