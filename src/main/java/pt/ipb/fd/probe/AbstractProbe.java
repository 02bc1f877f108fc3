package pt.ipb.fd.probe;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps a probe's id, period and last liveness, and reports each sample to its listeners.
 */
public abstract class AbstractProbe implements Probe {
	private String id;

	private long samplingPeriod;

	/**
	 * 1 until the first sample, so an unsampled probe never forces a failure.
	 */
	private volatile double liveness = 1;

	private Set<ProbeListener> probeListenerList = new CopyOnWriteArraySet<ProbeListener>();

	public AbstractProbe(String id, long samplingPeriod) {
		this.id = id;
		this.samplingPeriod = samplingPeriod;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public long getSamplingPeriod() {
		return samplingPeriod;
	}

	@Override
	public void addProbeListener(ProbeListener l) {
		probeListenerList.add(l);
	}

	@Override
	public void removeProbeListener(ProbeListener l) {
		probeListenerList.remove(l);
	}

	@Override
	public double liveness() {
		return liveness;
	}

	/**
	 * Keeps the sampled value, then tells each listener.
	 */
	protected void setLiveness(double liveness) {
		this.liveness = liveness;
		for (ProbeListener l : probeListenerList)
			l.gotResult(new ProbeEvent(this));
	}
}
