/*
 * Runs detectors on real clusters. With a 200 ms period, the first test waits for a heartbeat in
 * each direction and checks that nobody is suspected while heartbeats flow. It then stops b's
 * heartbeat and expects a to raise exactly one suspect event naming b, while b does not suspect a.
 * With three nodes, the second test checks that forceFail makes a suspect itself at once and its
 * peers suspect it soon after, and that resurrect clears every list.
 */
package pt.ipb.fd.detector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pt.ipb.fd.Cluster.waitUntil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import pt.ipb.fd.Cluster;
import pt.ipb.fd.Process;
import pt.ipb.fd.SuspectsEvent;

class FixedStronglyCompleteFailureDetectorTest {

	@Test
	void suspectsOnlyAPeerWhoseHeartbeatsStop() throws Exception {
		try (Cluster cluster = new Cluster(2, 200)) {
			FixedStronglyCompleteFailureDetector atA = cluster.detectors.get(0);
			FixedStronglyCompleteFailureDetector atB = cluster.detectors.get(1);
			Process a = cluster.processes.get(0);
			Process b = cluster.processes.get(1);
			List<SuspectsEvent> events = new CopyOnWriteArrayList<>();
			atA.addSuspectListener(events::add);

			// Waiting for a first heartbeat in each direction means the quiet period below starts
			// with heartbeats already flowing.
			waitUntil(() -> atA.getLastHeartbeatFor(b) != null && atB.getLastHeartbeatFor(a) != null);
			// Three timeouts of 401 ms pass with heartbeats flowing.
			Thread.sleep(1200);
			assertTrue(atA.getSuspects().isEmpty());
			assertTrue(atB.getSuspects().isEmpty());

			atB.stopHeartbeat();
			waitUntil(() -> events.stream().anyMatch(e -> e.getSuspects().contains(b)));
			// One event naming b, not a stream of repeats, is expected by the time the wait ends.
			assertEquals(1, events.stream().filter(e -> e.getSuspects().contains(b)).count());
			assertTrue(atA.isSuspect(b));
			assertFalse(atB.isSuspect(a));
		}
	}

	@Test
	void forceFailAndResurrectReachThePeers() throws Exception {
		// A 10 s period keeps timeouts out of the test, so only Fail and Resurrect messages act.
		try (Cluster cluster = new Cluster(3, 10_000)) {
			FixedStronglyCompleteFailureDetector atA = cluster.detectors.get(0);
			Process a = cluster.processes.get(0);

			atA.forceFail();
			// This is asserted without waiting, so a's own list changes inside forceFail, while
			// the peers learn of it by message.
			assertTrue(atA.isSuspect(a));
			waitUntil(() -> cluster.detectors.get(1).isSuspect(a) && cluster.detectors.get(2).isSuspect(a));

			atA.resurrect();
			assertFalse(atA.isSuspect(a));
			waitUntil(() -> cluster.detectors.get(1).getSuspects().isEmpty()
					&& cluster.detectors.get(2).getSuspects().isEmpty());
		}
	}
}
