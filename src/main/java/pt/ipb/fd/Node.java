/*
 * Contract for a participant that owns a process identity and a failure detector, and sends and
 * receives messages through a channel, to one process or to all.
 */
package pt.ipb.fd;

import java.io.Serializable;

import pt.ipb.fd.channel.ChannelException;
import pt.ipb.fd.channel.ChannelListener;
import pt.ipb.fd.channel.Message;

public interface Node extends ChannelListener {

	Process getProcess();

	FailureDetector getDetector();

	void setDetector(FailureDetector detector);

	void broadcast(Message<? extends Serializable> message) throws ChannelException;

	void sendTo(Process destination, Message<? extends Serializable> message) throws ChannelException;

	void addChannelListener(ChannelListener channelListener);

	void removeChannelListener(ChannelListener channelListener);

}
