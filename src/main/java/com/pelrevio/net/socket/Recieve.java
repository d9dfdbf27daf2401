package com.pelrevio.net.socket;

public class Recieve extends Thread {
	
	private volatile boolean stop;
	private Object event = new Object();
	private CimSocket socket;
	
	public Recieve(CimSocket socket) {
		this.socket = socket;
		this.start();
	}
	
	public void runNotify() {
		synchronized(event) {
			event.notifyAll();
		}
	}
	
	@Override
	public void run() {
		while (!stop) {
			try {
				if (socket.isConnected()) {
					socket.recieve();
				} else {
					synchronized(event) {
						// Checked again under the lock: a connect that notified since the check above is not missed.
						if (!socket.isConnected()) {
							event.wait();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				socket.close();
			}
		}
	}
	
	public void termniate() {
		stop = true;
		runNotify();
	}

}
