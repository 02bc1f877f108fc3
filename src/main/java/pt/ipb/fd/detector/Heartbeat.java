package pt.ipb.fd.detector;

/**
 * Heartbeat to be sent regularly to the group of processes.
 * The implementations can differ, e.g. depending on the link behavior or conditions, on how the instance should send and adjust the period of transmitting a heartbeat
 */
public interface Heartbeat {

	/**
	 * Start sending heartbeats
	 */
	public abstract void start();

	/**
	 * Stop sending heartbeats
	 */
	public abstract void stop();

}
