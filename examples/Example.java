/*
 * Runs one failure-detecting node from the command line: args[0] is the host for the ping and DNS
 * probes, args[1] is this process's UUID, and any further arguments are its peers. It wires a
 * channel, a node, a heartbeat and a detector, and prints each received message and each change of
 * suspects. It then starts the channel, the detector and the probe sampler, in that order.
 */
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import pt.ipb.fd.AbstractNode;
import pt.ipb.fd.Node;
import pt.ipb.fd.Process;
import pt.ipb.fd.channel.Channel;
import pt.ipb.fd.channel.Message;
import pt.ipb.fd.channel.activemq.ActiveMqChannelWithFederatedEmbeddedBroker;
import pt.ipb.fd.detector.FixedPeriodHeartbeat;
import pt.ipb.fd.detector.FixedStronglyCompleteFailureDetector;
import pt.ipb.fd.probe.DnsProbe;
import pt.ipb.fd.probe.PingProbe;
import pt.ipb.fd.probe.ProbeSampler;

/**
 * Usage: Example HOST SELF-UUID PEER-UUID... Prints the peers' messages and this node's suspects.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		Process self = new Process(UUID.fromString(args[1]));
		Set<Process> peers = new HashSet<>();
		// A malformed UUID argument makes UUID.fromString throw IllegalArgumentException. With
		// exactly two arguments the peer set stays empty.
		for (int i = 2; i < args.length; i++)
			peers.add(new Process(UUID.fromString(args[i])));

		Channel channel = new ActiveMqChannelWithFederatedEmbeddedBroker(self, peers);
		Node node = new AbstractNode(self, channel) {
			@Override
			public void receive(Message<? extends Serializable> m) {
				System.out.println("received " + m);
			}
		};
		node.addChannelListener(node);

		// One period serves as both the heartbeat period and the detector's period, as in the test
		// Cluster.
		FixedPeriodHeartbeat heartbeat = new FixedPeriodHeartbeat(node, FixedPeriodHeartbeat.HEARTBEAT_PERIOD_MS);
		FixedStronglyCompleteFailureDetector detector = new FixedStronglyCompleteFailureDetector(node, heartbeat,
				peers, FixedPeriodHeartbeat.HEARTBEAT_PERIOD_MS);
		node.setDetector(detector);
		detector.addSuspectListener(e -> System.out.println("suspects: " + e.getSuspects()));

		channel.start();
		detector.start();
		// As ProbeSamplerTest shows, a low probe result such as 0.4 makes this node suspect itself
		// and its peers suspect it, and a result of 1 clears that.
		ProbeSampler.sampleProbes(detector, new PingProbe(args[0]), new DnsProbe(args[0])).start();
	}
}
