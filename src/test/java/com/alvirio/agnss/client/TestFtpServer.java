/*
 * Builds and starts an Apache FtpServer with one listener and a user manager holding two users
 * that share a password, home folder and write permission; the caller must stop the returned
 * server. The fixed port 21 allows only one such server at a time.
 */
package com.alvirio.agnss.client;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Starts Apache FtpServer on 127.0.0.1:21 serving home, for the user agnss/agnss of the test
 * SystemParam.properties and for anonymous login.
 */
public class TestFtpServer {
	public static FtpServer start(File home) throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		// The factory is given no properties file; the users saved below are the ones it holds.
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		for (String name : new String[] {"agnss", "anonymous"}) {
			BaseUser user = new BaseUser();
			user.setName(name);
			user.setPassword("agnss");
			user.setHomeDirectory(home.getAbsolutePath());
			// WritePermission is what lets uploads succeed, as FTPHelperTest checks.
			user.setAuthorities(Collections.singletonList(new WritePermission()));
			users.save(user);
		}
		factory.setUserManager(users);
		FtpServer server = factory.createServer();
		// start binds the port and throws if it is already taken.
		server.start();
		return server;
	}
}
