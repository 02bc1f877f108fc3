/*
 * Announces that the sender has recovered, so receivers drop it from their suspects; by default
 * the payload is the sender's pid.
 */
package pt.ipb.fd.detector;

import java.io.Serializable;
import java.util.UUID;

import pt.ipb.fd.Process;
import pt.ipb.fd.channel.Message;

public class ResurrectMessage 
	extends Message<UUID> implements Serializable {

	private static final long serialVersionUID = 1L;

	public ResurrectMessage(Process src) {
		this(src, src.getPid());
	}
	
	public ResurrectMessage(Process src, UUID uuid) {
		super(src);
		
		setPayload(uuid);
	}

}
