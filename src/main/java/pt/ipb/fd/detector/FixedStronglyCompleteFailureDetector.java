package pt.ipb.fd.detector;

import java.util.Set;

import pt.ipb.fd.Node;
import pt.ipb.fd.Process;

public class FixedStronglyCompleteFailureDetector extends AbstractStronglyCompleteFailureDetector {

	long heartbeatPeriod;
	

	public FixedStronglyCompleteFailureDetector(Node node,  Heartbeat heartbeat, Set<Process> dstProcesses, long heartbeatPeriod) {
		super(node, heartbeat, dstProcesses);
		
		this.heartbeatPeriod = heartbeatPeriod;
	}

	/**
	 * Every process gets the same timeout, made from the heartbeat period: period 1000 gives
	 * 2001 ms.
	 */
	@Override
	public TimeoutGenerator getTimeoutGeneratorFor(Process p) {
		return new FixedTimeoutGenerator(heartbeatPeriod);
	}
	
	
}
