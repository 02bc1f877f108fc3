/*
 * Heartbeat-driven failure detector that controls its own heartbeat, reports last-heartbeat times
 * and gives per-process timeouts.
 */
package pt.ipb.fd.detector;

import java.util.Date;

import pt.ipb.fd.FailureDetector;
import pt.ipb.fd.Process;

public interface StronglyCompleteFailureDetector extends FailureDetector {

	
	public abstract void startHeartbeat();
	public abstract void stopHeartbeat();
	
	public abstract Date getLastHeartbeatFor(Process p);

	public abstract TimeoutGenerator getTimeoutGeneratorFor(Process p);
}
