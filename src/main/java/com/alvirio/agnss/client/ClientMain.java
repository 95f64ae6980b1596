/*
 * Entry point that starts one DownloadThread, which runs the whole download loop.
 */
package com.alvirio.agnss.client;

public class ClientMain {
	public static void main(String[] args) {
		DownloadThread dt = new DownloadThread();
		dt.start();
	}
}
