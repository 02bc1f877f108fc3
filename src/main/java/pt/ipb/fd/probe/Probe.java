/*
 * Contract for a named health check that is sampled periodically, reports liveness and has
 * listeners.
 */
package pt.ipb.fd.probe;

public interface Probe {
	String getId();

	void addProbeListener(ProbeListener l);

	void removeProbeListener(ProbeListener l);

	long getSamplingPeriod();

	void sample();

	double liveness();
}
