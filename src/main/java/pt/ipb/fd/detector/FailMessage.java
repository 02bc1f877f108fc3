/*
 * Announces that the sender declares itself failed; by default the payload is the sender's own
 * pid.
 */
package pt.ipb.fd.detector;

import java.io.Serializable;
import java.util.UUID;

import pt.ipb.fd.Process;
import pt.ipb.fd.channel.Message;

public class FailMessage 
	extends Message<UUID> implements Serializable {

	private static final long serialVersionUID = 1L;

	public FailMessage(Process src) {
		this(src, src.getPid());
	}
	
	public FailMessage(Process src, UUID uuid) {
		super(src);
		
		setPayload(uuid);
	}

}
