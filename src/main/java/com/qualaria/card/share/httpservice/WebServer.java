package com.qualaria.card.share.httpservice;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.http.impl.DefaultBHttpServerConnection;
import org.apache.http.protocol.HttpProcessorBuilder;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;
import org.apache.http.protocol.UriHttpRequestHandlerMapper;

/**
 * 本机 HTTP 服务：浏览器中的分享页通过 127.0.0.1:port 访问 HttpFileHandler
 */
public class WebServer extends Thread {
	static final String TAG = "WebServer";
	private int port;
	private Context context;
	private boolean isLoop = false;
	private ServerSocket serverSocket;

	public WebServer(int port, Context context) {
		super();
		this.port = port;
		this.context = context;
	}

	@Override
	public void run() {
		try {
			serverSocket = new ServerSocket();
			// Address reuse lets a new server bind the same port soon after an earlier one closed
			// it, even while the old socket is still in TIME_WAIT.
			serverSocket.setReuseAddress(true);
			serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
			UriHttpRequestHandlerMapper registry = new UriHttpRequestHandlerMapper();
			// The "*" pattern matches any request URI, so every path reaches the same handler.
			registry.register("*", new HttpFileHandler(context));
			HttpService httpService = new HttpService(HttpProcessorBuilder.create()
					.add(new ResponseDate()).add(new ResponseServer("WebServer/1.1"))
					.add(new ResponseContent()).add(new ResponseConnControl()).build(), registry);
			isLoop = true;
			while (isLoop && !Thread.interrupted()) {
				Socket socket = serverSocket.accept();
				// 8 * 1024 gives each connection an 8192-byte buffer.
				DefaultBHttpServerConnection conn = new DefaultBHttpServerConnection(8 * 1024);
				conn.bind(socket);
				WorkerThread worker = new WorkerThread(httpService, conn);
				// Daemon workers do not keep the process alive after the other threads end.
				worker.setDaemon(true);
				worker.start();
			}
		} catch (IOException e) {
			Log.d(TAG, "server stopped: " + e.getMessage());
		} finally {
			close();
		}
	}

	public void close() {
		isLoop = false;
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
