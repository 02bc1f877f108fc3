/*
 * Transport contract: start and stop the link, send a message to one process or to all known ones,
 * and register listeners for received messages.
 */
package pt.ipb.fd.channel;

import java.io.Serializable;

import pt.ipb.fd.Process;

public interface Channel {

	void start() throws ChannelException;

	void stop() throws ChannelException;

	void sendTo(Process p, Message<? extends Serializable> m) throws ChannelException;

	void broadcast(Message<? extends Serializable> m) throws ChannelException;

	void addChannelListener(ChannelListener channelListener);

	void removeChannelListener(ChannelListener channelListener);
}
