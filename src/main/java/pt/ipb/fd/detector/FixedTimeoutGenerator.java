/*
 * Gives a constant timeout of twice the heartbeat period plus one: period 500 gives 1001 ms.
 */
package pt.ipb.fd.detector;

public class FixedTimeoutGenerator extends AbstractTimeoutGenerator {

	private long heartbeatPeriod;
	
	public FixedTimeoutGenerator(long heartbeatPeriod) {
		this.heartbeatPeriod = heartbeatPeriod;
	}

	@Override
	public long getTimeout() {
		return 2 * heartbeatPeriod + 1;
	}

}
