package pt.ipb.fd.detector;

/**
 * Consulted on every rescheduled suspicion, so successive values may differ.
 */
public interface TimeoutGenerator {
	/**
	 * Retrieves the next timeout to use
	 * @return timeout in milliseconds
	 */
	public long getTimeout();
}
