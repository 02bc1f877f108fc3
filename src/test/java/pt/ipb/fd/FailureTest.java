/*
 * Checks the JMX MBean named for process b. Its Process attribute is b's pid string. After a's
 * detector forces a to fail, b's SuspectList holds a's pid as a string, and one notification
 * carries the set holding process a as its new value. After resurrect, a second notification
 * arrives, SuspectList is empty, and its old value equals the first notification's new value.
 */
package pt.ipb.fd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static pt.ipb.fd.Cluster.waitUntil;

import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.AttributeChangeNotification;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

class FailureTest {

	@Test
	void mbeanShowsTheNodeAndItsSuspects() throws Exception {
		// A 10 s period keeps timeouts from adding suspects during the test.
		try (Cluster cluster = new Cluster(2, 10_000)) {
			String a = cluster.processes.get(0).getPid().toString();
			String b = cluster.processes.get(1).getPid().toString();
			MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
			ObjectName name = new ObjectName("pt.ipb.fd:type=Failure-" + b);
			// The notification callback writes this list while waitUntil polls it, so it is a
			// concurrent list.
			List<AttributeChangeNotification> notifications = new CopyOnWriteArrayList<>();
			mbs.addNotificationListener(name, (n, handback) -> notifications.add((AttributeChangeNotification) n),
					null, null);

			assertEquals(b, mbs.getAttribute(name, "Process"));
			cluster.detectors.get(0).forceFail();
			waitUntil(() -> notifications.size() == 1);
			assertEquals(Set.of(a), mbs.getAttribute(name, "SuspectList"));
			assertEquals(Set.of(cluster.processes.get(0)), notifications.get(0).getNewValue());

			cluster.detectors.get(0).resurrect();
			waitUntil(() -> notifications.size() == 2);
			assertEquals(Set.of(), mbs.getAttribute(name, "SuspectList"));
			assertEquals(notifications.get(0).getNewValue(), notifications.get(1).getOldValue());
		}
	}
}
