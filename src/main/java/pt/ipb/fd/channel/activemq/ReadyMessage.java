/*
 * Message a channel broadcasts once started, to announce that its process is ready; the payload is
 * the sender's pid unless another UUID is given.
 */
package pt.ipb.fd.channel.activemq;

import java.io.Serializable;
import java.util.UUID;

import pt.ipb.fd.Process;
import pt.ipb.fd.channel.Message;

public class ReadyMessage extends Message<UUID> implements Serializable {

	private static final long serialVersionUID = 1L;

	public ReadyMessage(Process src) {
		this(src, src.getPid());
	}

	public ReadyMessage(Process src, UUID uuid) {
		super(src);
		this.setPayload(uuid);
	}
}
