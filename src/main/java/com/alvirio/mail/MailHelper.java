/*
 * Sends plain-text or HTML alert emails over SMTP, with all server, credential, address and
 * default text settings taken from a MailParameter built for each call. The public wrappers pass a
 * fixed subject tail and body to sendMail, or null to use the configured subject and content.
 * sendMail builds the session, fills in sender, recipients, subject and body, and reports success
 * as a boolean instead of throwing.
 */
package com.alvirio.mail;

import com.alvirio.agnss.client.Log;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class MailHelper {
	
	/**
	 * Both arguments are null, so the subject and body come from MailParameter.
	 */
	public static boolean sendAlarmMail(Log log){
		return sendMail(log,null,null);
	}
	
	public static boolean sendRestartMail(Log log) {
		return sendMail(log,"server restart","server restart");
	}
	
	public static boolean sendCloseMail(Log log) {
		return sendMail(log,"server closed","server closed");
	}
	
	/**
	 * The body names both addresses, e.g. "server a dead. Now dns change to b".
	 */
	public static boolean sendDNSMail(Log log,String oldAddress,String newAddress) {
		return sendMail(log,"dns change","server " + oldAddress + " dead. Now dns change to " + newAddress);
	}
	

	/**
	 * Returns true only once Transport.send returns; any failure, including bad addresses, is
	 * caught and yields false.
	 */
	public static boolean sendMail(Log log,String tail,String content){
		Properties props = new Properties();
		
		MailParameter param = new MailParameter(log);
		
		props.put("mail.smtp.auth",param.getAuth());
		props.put("mail.smtp.host", param.getHost());
		props.put("mail.smtp.port", param.getPort());
		props.put("mail.user", param.getUser());
		// User and password are kept in props so the authenticator below can read them back.
		props.put("mail.password", param.getPassword());
		
		// 构建授权信息，用于进行邮件服务器的用户身份认证
		Authenticator authenticator = new Authenticator() {
			// The session calls this when the server asks for authentication.
			protected PasswordAuthentication getPasswordAuthentication() {
				
				// 用户名、密码
				String userName = props.getProperty("mail.user");
				String password = props.getProperty("mail.password");
				return new PasswordAuthentication(userName, password);
			}
		};
		
		// 使用环境属性和授权信息，创建邮件会话
		Session mailSession = Session.getInstance(props, authenticator);
		// 创建邮件消息  
        MimeMessage message = new MimeMessage(mailSession);  
        
        try {
        	// 设置发件人
    		InternetAddress from = new InternetAddress(props.getProperty("mail.user"));
    		message.setFrom(from);
    		
    		// 设置收件人
			InternetAddress[] tos = InternetAddress
					.parse(param.getTo());
			message.setRecipients(Message.RecipientType.TO, tos);

			// 设置抄送
			InternetAddress[] ccs = InternetAddress
					.parse(param.getCc());
			message.setRecipients(Message.RecipientType.CC, ccs);

			// 设置密送，其他的收件人不能看到密送的邮件地址
			InternetAddress[] bccs = InternetAddress.parse(param.getBcc());
			message.setRecipients(Message.RecipientType.BCC, bccs);

			// 设置邮件标题
			String serverName = param.getServerName();
			if(tail==null) {
				// A null server name shows as the text "null", so the subject is still built, e.g.
				// "null:subject from ip".
				message.setSubject(serverName + ":" + param.getSubject() + " from " + param.getIp());
			}
			else {
				message.setSubject(serverName + ":" + tail + " from " + param.getIp());
			}
			
			// A null content selects the configured alarm body, sent as UTF-8 HTML like the other
			// branch.
			if(content==null) {
				if(log!=null)
					log.serverLog("---mail Alarm in---");
				message.setContent(param.getContent(), "text/html;charset=UTF-8");
			}
			else {
				if(log!=null)
					log.serverLog("---mail other in---");
				message.setContent(content, "text/html;charset=UTF-8");
			}
			
			// 发送邮件
			Transport.send(message);
			return true;
        }
		catch (Exception ex) {
			ex.printStackTrace();
			// The log is optional, so every use is null-checked.
			if(log!=null)
				log.serverLog("send email alarm exception");
			return false;
		}
	}	


}
