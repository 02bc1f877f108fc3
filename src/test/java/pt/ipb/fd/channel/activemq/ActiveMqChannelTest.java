/*
 * Tests ActiveMqChannel on a shared broker and the channel with a federated embedded broker. The
 * first test checks that each channel announces itself with a ReadyMessage, that sendTo reaches
 * only its target, that broadcast reaches every peer, and that sendTo throws ChannelException for
 * a process outside the sender's peers. The second test checks that only the first federated
 * channel owns an embedded broker, that messages still pass between the two channels, and that
 * port 61616 is free once both stop.
 */
package pt.ipb.fd.channel.activemq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pt.ipb.fd.Cluster.waitUntil;

import java.io.Serializable;
import java.net.Socket;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.Test;

import pt.ipb.fd.Cluster;
import pt.ipb.fd.Process;
import pt.ipb.fd.channel.ChannelException;
import pt.ipb.fd.channel.Message;

class ActiveMqChannelTest {

	Process a = new Process(UUID.randomUUID());
	Process b = new Process(UUID.randomUUID());
	Process c = new Process(UUID.randomUUID());

	/**
	 * Channel listener callbacks write these lists while the test thread polls them.
	 */
	List<Message<? extends Serializable>> atB = new CopyOnWriteArrayList<>();
	List<Message<? extends Serializable>> atC = new CopyOnWriteArrayList<>();

	/**
	 * True once any received message is of the given class and came from src. The tests use it to
	 * wait for ReadyMessages.
	 */
	boolean got(List<Message<? extends Serializable>> received, Class<?> type, Process src) {
		return received.stream().anyMatch(m -> type.isInstance(m) && m.getSrc().equals(src));
	}

	@Test
	void processesOnOneBrokerExchangeMessages() throws Exception {
		BrokerService broker = Cluster.startBroker();
		String url = Cluster.url(broker);
		ActiveMqChannel channelA = new ActiveMqChannel(url, a, Set.of(b, c));
		ActiveMqChannel channelB = new ActiveMqChannel(url, b, Set.of(a));
		ActiveMqChannel channelC = new ActiveMqChannel(url, c, Set.of(a));
		channelB.addChannelListener(atB::add);
		channelC.addChannelListener(atC::add);
		try {
			channelA.start();
			channelB.start();
			channelC.start();
			// A started first, so its ReadyMessage waited on the broker until B and C consumed.
			waitUntil(() -> got(atB, ReadyMessage.class, a) && got(atC, ReadyMessage.class, a));

			Message<UUID> direct = new Message<>(a, b);
			direct.setPayload(b.getPid());
			channelA.sendTo(b, direct);
			waitUntil(() -> atB.stream().anyMatch(m -> b.getPid().equals(m.getPayload()) && m.getSrc().equals(a)));

			Message<UUID> all = new Message<>(a);
			all.setPayload(a.getPid());
			channelA.broadcast(all);
			// The direct message carries b's pid, so a non-ready message carrying a's pid can only
			// be the broadcast.
			Predicate<Message<?>> isAll = m -> a.getPid().equals(m.getPayload()) && !(m instanceof ReadyMessage);
			waitUntil(() -> atC.stream().anyMatch(isAll) && atB.stream().anyMatch(isAll));
			// C never received the direct message addressed to b.
			assertEquals(0, atC.stream().filter(m -> b.getPid().equals(m.getPayload())).count());

			// B was built with only a as a peer, and sending to c throws ChannelException.
			assertThrows(ChannelException.class, () -> channelB.sendTo(c, direct));
		} finally {
			// The channels stop in the reverse of their start order, and the broker stops last.
			channelC.stop();
			channelB.stop();
			channelA.stop();
			broker.stop();
		}
	}

	@Test
	void secondChannelUsesTheEmbeddedBrokerOfTheFirst() throws Exception {
		ActiveMqChannelWithFederatedEmbeddedBroker first = new ActiveMqChannelWithFederatedEmbeddedBroker(a, Set.of(b));
		ActiveMqChannelWithFederatedEmbeddedBroker second = new ActiveMqChannelWithFederatedEmbeddedBroker(b, Set.of(a));
		second.addChannelListener(atB::add);
		first.start();
		try {
			second.start();
			assertNotNull(first.getBroker());
			// The second channel has no broker of its own, yet it still receives from the first
			// channel below.
			assertNull(second.getBroker());
			first.sendTo(b, new ReadyMessage(a));
			waitUntil(() -> got(atB, ReadyMessage.class, a));
			second.stop();
		} finally {
			first.stop();
		}
		// Passes once a connection to localhost:61616, ActiveMQ's default port, is refused, that
		// is, once nothing listens there.
		waitUntil(() -> {
			try (Socket s = new Socket("localhost", 61616)) {
				return false;
			} catch (Exception e) {
				return true;
			}
		});
		assertTrue(first.getBroker().isStopped());
	}
}
