/*
 * Samples a set of probes periodically and uses their liveness to drive a failure detector.
 * sampleProbes subscribes the sampler to each given probe, start schedules each probe on a shared
 * four-thread pool with no initial delay, and each result event rechecks every probe to fail or
 * resurrect the detector. After stop the pool takes no new work, so a later start throws.
 */
package pt.ipb.fd.probe;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pt.ipb.fd.FailureDetector;

public final class ProbeSampler implements ProbeListener {
	private static final Logger LOG = LogManager.getLogger(ProbeSampler.class);
	private FailureDetector detector;
	private List<Probe> probes = new ArrayList<>();
	protected final ScheduledExecutorService executor;
	/**
	 * Keyed by probe id, so a repeated id keeps only the later future, and Hashtable rejects a
	 * null id.
	 */
	private Map<String, ScheduledFuture<?>> runningProbes = new Hashtable<>();

	private ProbeSampler(FailureDetector detector) {
		this.detector = detector;
		// AbortPolicy makes any scheduling after shutdown throw RejectedExecutionException.
		this.executor = new ScheduledThreadPoolExecutor(4,
				new ThreadPoolExecutor.AbortPolicy());
	}

	public static final ProbeSampler sampleProbes(final FailureDetector detector, Probe... probes) {
		ProbeSampler sampler = new ProbeSampler(detector);
		for (Probe p : probes) {
			p.addProbeListener(sampler);
			sampler.addProbe(p);
		}
		return sampler;
	}

	private void addProbe(Probe p) {
		probes.add(p);
	}

	public void start() {
		LOG.trace("Starting all probes");
		for (Probe p : probes) {
			startProbe(p);
		}
	}

	public void stop() {
		stopProbes();
	}

	private void startProbe(Probe p) {
		// Under fixed-rate scheduling, a sample that throws cancels that probe's later runs, and a
		// slow sample delays the next run instead of overlapping it.
		Runnable probeTask = new Runnable() {
			@Override
			public void run() {
				LOG.info("Sampling probe " + p.getId());
				p.sample();

			}
		};
		ScheduledFuture<?> futureTask = null;
		// Non-positive sampling periods fall back to 10 seconds
		if (p.getSamplingPeriod() <= 0) {
			futureTask = executor.scheduleAtFixedRate(probeTask, 0, 10 * 1000,
					TimeUnit.MILLISECONDS);
		} else {
			futureTask = executor.scheduleAtFixedRate(probeTask, 0,
					p.getSamplingPeriod(), TimeUnit.MILLISECONDS);
		}
		runningProbes.put(p.getId(), futureTask);
	}

	private void stopProbes() {

		try {
			LOG.trace("attempt to shutdown executor");
			executor.shutdown();
			// Waits at most five seconds, and the finally block then interrupts whatever is still
			// running.
			executor.awaitTermination(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			LOG.error("tasks interrupted", e);
		} finally {
			if (!executor.isTerminated()) {
				LOG.error("cancel non-finished tasks");
			}
			executor.shutdownNow();
			LOG.trace("shutdown finished");
		}

	}

	@Override
	public void gotResult(ProbeEvent e) {
		// The event is ignored and all probes are rechecked, so one probe below 0.5 fails the
		// detector. Liveness 1 and 0 gives forceFail, all 1 gives resurrect, and no probes also
		// resurrects.
		boolean setFailed = false;
		for (Probe p : probes) {
			LOG.info(p.liveness() + " < 0.01");
			if (p.liveness() < 0.5) {
				setFailed = true;
				break;
			}
		}
		if (setFailed)
			detector.forceFail();
		else
			detector.resurrect();
	}

}
