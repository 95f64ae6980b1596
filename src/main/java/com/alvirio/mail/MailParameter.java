/*
 * Loads the mail settings (SMTP connection, credentials, recipients, server name, subject, ip and
 * body) from a properties file into string fields that the getters return. The constructor fixes
 * the file path and then calls load, which is public and can be called again to re-read the file
 * and overwrite every field. If opening or parsing the file fails, no field is assigned.
 */
package com.alvirio.mail;

import com.alvirio.agnss.client.AlvirioUtil;
import com.alvirio.agnss.client.Log;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/**
 * Reads MailParameter.properties from the classpath root once, at construction.
 */
public class MailParameter
{
	private String auth,host,port,user,password,to,cc,bcc,serverName,subject,ip,content;
	
	private String paramFileName;
	
	public MailParameter(Log log)
	{
		// The file name is appended to the work path directly, with no separator added.
		paramFileName = AlvirioUtil.getWorkPath() + "MailParameter.properties";
		load(log);
	}
	
	public void load(Log log)
	{
		Properties prop = new Properties();
		
		try(FileInputStream in = new FileInputStream(new File(paramFileName)))
		{
			prop.load(in);
			
			// getProperty returns null for a key missing from the file, so any getter may return
			// null.
			auth = prop.getProperty("auth");
			host = prop.getProperty("host");
			port = prop.getProperty("port");
			user = prop.getProperty("user");
			password = prop.getProperty("password");
			to = prop.getProperty("to");
			cc = prop.getProperty("cc");
			bcc = prop.getProperty("bcc");
			serverName = prop.getProperty("serverName");
			// subject and content are the alarm mail's subject and HTML body.
			subject = prop.getProperty("subject");
			ip = prop.getProperty("ip");
			content = prop.getProperty("content");
		}
		catch(Exception e)
		{
			// The exception is swallowed either way; a null log just skips the message.
			if(log!=null)
				log.serverLog("load properties failed: " + paramFileName);
		}
	}

	public String getAuth() {
		return auth;
	}

	public String getHost() {
		return host;
	}

	public String getPort() {
		return port;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public String getTo() {
		return to;
	}

	public String getCc() {
		return cc;
	}

	public String getBcc() {
		return bcc;
	}

	public String getServerName() {
		return serverName;
	}

	public String getSubject() {
		return subject;
	}

	public String getIp() {
		return ip;
	}

	public String getContent() {
		return content;
	}
}
