/*
 * Checks that ProbeSampler feeds results into the detector. Beside ping and DNS probes on the
 * local host, a test probe reports whatever sampled holds every 50 ms. Setting sampled to 0.4
 * makes a suspect itself and b suspect a, and setting it back to 1 clears both.
 */
package pt.ipb.fd.probe;

import static pt.ipb.fd.Cluster.waitUntil;

import org.junit.jupiter.api.Test;

import pt.ipb.fd.Cluster;
import pt.ipb.fd.Process;
import pt.ipb.fd.detector.FixedStronglyCompleteFailureDetector;

class ProbeSamplerTest {

	/**
	 * The test thread writes this value while sample() reads it during sampling.
	 */
	volatile double sampled = 1;

	@Test
	void badResultFailsTheNodeAndAGoodOneResurrectsIt() throws Exception {
		try (Cluster cluster = new Cluster(2, 10_000)) {
			FixedStronglyCompleteFailureDetector atA = cluster.detectors.get(0);
			FixedStronglyCompleteFailureDetector atB = cluster.detectors.get(1);
			Process a = cluster.processes.get(0);
			Probe probe = new AbstractProbe("test", 50) {
				@Override
				public void sample() {
					setLiveness(sampled);
				}
			};
			ProbeSampler sampler = ProbeSampler.sampleProbes(atA, new PingProbe("localhost"), new DnsProbe("127.0.0.1"),
					probe);
			sampler.start();
			try {
				sampled = 0.4;
				waitUntil(() -> atA.isSuspect(a) && atB.isSuspect(a));
				sampled = 1;
				waitUntil(() -> !atA.isSuspect(a) && !atB.isSuspect(a));
			} finally {
				sampler.stop();
			}
		}
	}
}
