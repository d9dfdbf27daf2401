package com.pelrevio.net.socket;

import android.content.Context;

import com.pelrevio.net.socket.message.CimAbstractMessage;
import com.pelrevio.net.socket.message.CimMessageListener;
import com.pelrevio.util.Config;
import com.pelrevio.vo.SystemParams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The app's one socket to the server (Config.IP, at the port the login reply names): one XML
 * message a line each way. Recieve reads what arrives and hands each decoded message to the
 * listener; a message sent while no socket is open is dropped.
 */
public class CimSocket {

	private static CimSocket instance;
	private Context context;
	private volatile Socket socket;
	private BufferedReader reader;
	private OutputStream out;
	private Recieve recieve;
	private CimMessageListener listener;

	private CimSocket(Context context) {
		this.context = context;
		recieve = new Recieve(this);
	}

	public static synchronized CimSocket getInstance(Context context) {
		if (instance == null) {
			instance = new CimSocket(context.getApplicationContext());
		}
		return instance;
	}

	public void setListener(CimMessageListener listener) {
		this.listener = listener;
	}

	/** Connects and logs in with the session id, then tells the status; runs on a worker thread. */
	public void connect() throws IOException {
		close();
		SystemParams params = SystemParams.getInstance(context);
		Socket s = new Socket(Config.IP, params.getSocketPort());
		reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
		out = s.getOutputStream();
		socket = s;
		sendMsg("<cim client=\"bs\" type=\"login\"><session id=\"" + params.getSessionId() + "\"/></cim>");
		sendMsg("<cim client=\"bs\" type=\"setStatus\"><user status=\"" + params.getStatus() + "\"/></cim>");
		recieve.runNotify();
	}

	public synchronized void sendMsg(String msg) {
		if (!isConnected()) {
			return;
		}
		try {
			out.write((msg + "\n").getBytes("UTF-8"));
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			close();
		}
	}

	public boolean isConnected() {
		Socket s = socket;
		return s != null && !s.isClosed();
	}

	/**
	 * Reads one message and hands it to the listener. At the end of a connection its socket is
	 * closed, unless a new connection has taken its place meanwhile.
	 */
	public void recieve() throws Exception {
		Socket s = socket;
		String line = null;
		try {
			line = reader.readLine();
		} catch (IOException e) {
		}
		if (line == null) {
			synchronized (this) {
				if (socket == s) {
					close();
				}
			}
			return;
		}
		if (listener != null) {
			listener.dealMessage(CimAbstractMessage.decode(line));
		}
	}

	public synchronized void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
			socket = null;
		}
	}
}
