/*
 * Event that carries only its source object, for ProbeListener callbacks.
 */
package pt.ipb.fd.probe;

import java.util.EventObject;

public class ProbeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public ProbeEvent(Object source) {
		super(source);
	}

}
