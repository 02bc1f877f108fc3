/*
 * Callback that receives a ProbeEvent each time a result is reported.
 */
package pt.ipb.fd.probe;

import java.util.EventListener;

public interface ProbeListener extends EventListener {
	void gotResult(ProbeEvent e);
}
