/*
 * Periodic liveness signal whose payload is the send time; the detector records its own arrival
 * time instead.
 */
package pt.ipb.fd.detector;

import java.io.Serializable;
import java.util.Date;

import pt.ipb.fd.Process;
import pt.ipb.fd.channel.Message;

public class HeartbeatMessage extends Message<Date> implements Serializable {

	private static final long serialVersionUID = 1L;

	public HeartbeatMessage(Process src) {
		this(src, new Date());
	}
	
	public HeartbeatMessage(Process src, Date date) {
		super(src);
		
		setPayload(date);
	}

	
}
