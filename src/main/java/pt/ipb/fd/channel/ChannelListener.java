/*
 * Callback invoked for each message a channel receives.
 */
package pt.ipb.fd.channel;

import java.io.Serializable;

public interface ChannelListener {
	void receive(Message<? extends Serializable> m);
}
