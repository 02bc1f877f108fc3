/*
 * Keeps channel listeners in a set and lets subclasses deliver each received message to all of
 * them; adding the same listener twice keeps only one entry.
 */
package pt.ipb.fd.channel;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public abstract class AbstractChannel implements Channel {

	Set<ChannelListener> channelListenerList = new HashSet<ChannelListener>();

	@Override
	public void addChannelListener(ChannelListener channelListener) {
		channelListenerList.add(channelListener);

	}

	@Override
	public void removeChannelListener(ChannelListener channelListener) {
		channelListenerList.remove(channelListener);
	}

	protected void notifyChannelListeners(Message<Serializable> message) {
		// Delivery order follows the HashSet and is not fixed.
		for (ChannelListener l : channelListenerList) {
			l.receive(message);
		}
	}
}
