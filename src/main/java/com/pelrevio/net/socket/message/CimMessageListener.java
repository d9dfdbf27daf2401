/*
 * Callback contract: implementers handle a decoded message passed to dealMessage.
 */
package com.pelrevio.net.socket.message;

public interface CimMessageListener {

	void dealMessage(CimAbstractMessage message);
	
}
