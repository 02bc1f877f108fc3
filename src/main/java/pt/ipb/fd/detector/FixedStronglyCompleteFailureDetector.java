package pt.ipb.fd.detector;

import java.util.Set;

import pt.ipb.fd.Node;
import pt.ipb.fd.Process;

public class FixedStronglyCompleteFailureDetector extends AbstractStronglyCompleteFailureDetector {

	long timeout;
	

	public FixedStronglyCompleteFailureDetector(Node node,  Heartbeat heartbeat, Set<Process> dstProcesses, long timeout) {
		super(node, heartbeat, dstProcesses);
		
		this.timeout = timeout;
	}

	/**
	 * Every process gets the same timeout. The value is passed as a period, so timeout 1000 gives
	 * 2001 ms.
	 */
	@Override
	public TimeoutGenerator getTimeoutGeneratorFor(Process p) {
		return new FixedTimeoutGenerator(timeout);
	}
	
	
}
