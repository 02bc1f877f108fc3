/*
 * Builds a test cluster of size processes with random UUIDs on one non-persistent broker. Each
 * process gets an ActiveMqChannel to that broker, a node that ignores received messages, and a
 * detector that watches every other process with the given heartbeat period. All channels start
 * before any detector. close stops the detectors, then the channels, then the broker.
 */
package pt.ipb.fd;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.apache.activemq.broker.BrokerService;

import pt.ipb.fd.channel.Message;
import pt.ipb.fd.channel.activemq.ActiveMqChannel;
import pt.ipb.fd.detector.FixedPeriodHeartbeat;
import pt.ipb.fd.detector.FixedStronglyCompleteFailureDetector;

/**
 * Test helper: nodes joined as a library user joins them, each watching all the others, over one
 * in-process broker on loopback.
 */
public class Cluster implements AutoCloseable {
	/**
	 * As a field initializer the broker is already running when the constructor reads its URL.
	 */
	public final BrokerService broker = startBroker();

	public final List<Process> processes = new ArrayList<>();

	public final List<ActiveMqChannel> channels = new ArrayList<>();

	public final List<FixedStronglyCompleteFailureDetector> detectors = new ArrayList<>();

	public Cluster(int size, int heartbeatPeriod) throws Exception {
		String url = url(broker);
		for (int i = 0; i < size; i++)
			processes.add(new Process(UUID.randomUUID()));
		for (Process p : processes) {
			// Each process gets its own copy of the list, so removing p leaves the shared
			// processes list whole. With size 3, each detector watches two peers.
			Set<Process> others = new HashSet<>(processes);
			others.remove(p);
			ActiveMqChannel channel = new ActiveMqChannel(url, p, others);
			Node node = new AbstractNode(p, channel) {
				@Override
				public void receive(Message<? extends Serializable> m) {
				}
			};
			FixedStronglyCompleteFailureDetector detector = new FixedStronglyCompleteFailureDetector(node,
					new FixedPeriodHeartbeat(node, heartbeatPeriod), others, heartbeatPeriod);
			node.setDetector(detector);
			channels.add(channel);
			detectors.add(detector);
		}
		for (ActiveMqChannel channel : channels)
			channel.start();
		for (FailureDetector detector : detectors)
			detector.start();
	}

	public static BrokerService startBroker() throws Exception {
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		// Port 0 lets the OS choose a free port, so url reads the real port from the connector
		// after start.
		broker.addConnector("tcp://127.0.0.1:0");
		broker.start();
		return broker;
	}

	public static String url(BrokerService broker) throws Exception {
		// startBroker adds only one connector, so index 0 is that connector.
		return broker.getTransportConnectors().get(0).getConnectUri().toString();
	}

	/**
	 * Polls the condition until it holds, failing after ten seconds.
	 */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// A condition that already holds returns at once. Each false check after ten seconds fails
		// through assertTrue; otherwise the loop sleeps 20 ms and checks again.
		long deadline = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < deadline, "timed out waiting");
			Thread.sleep(20);
		}
	}

	@Override
	public void close() throws Exception {
		for (FailureDetector detector : detectors)
			detector.stop();
		for (ActiveMqChannel channel : channels)
			channel.stop();
		broker.stop();
	}
}
