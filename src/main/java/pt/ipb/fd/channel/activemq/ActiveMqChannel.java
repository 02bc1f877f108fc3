package pt.ipb.fd.channel.activemq;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQObjectMessage;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pt.ipb.fd.Process;
import pt.ipb.fd.channel.AbstractChannel;
import pt.ipb.fd.channel.ChannelException;
import pt.ipb.fd.channel.Message;

/**
 * This class implements a channel based on ActiveMQ.
 * The channel has a broker reference to create the endpoints to fire/receive message from the ActiveMQ broker.
 * For each process in this channel, there is a message producer for each other process.
 * Each message producer has a particular ActiveMQ queue destination.
 * Each process in this channel has one message consumer on its own queue;
 * producers are created for the destination processes given in the constructor argument (if not null).
 * The broadcast method sends the same message to all destination processes in the channel.
 */
public class ActiveMqChannel extends AbstractChannel implements MessageListener {

	private static final Logger LOG = LogManager.getLogger(ActiveMqChannel.class);

	String brokerUrl;

	Connection connection;

	Session session;

	/**
	 * One producer per destination, filled by start. sendTo rejects processes missing here, so
	 * sending before start always throws.
	 */
	Map<Process, MessageProducer> p2pMessageProducerMap = new ConcurrentHashMap<Process, MessageProducer>();

	String queueToRcv;

	Process srcProcess;

	Set<Process> dstProcesses = new HashSet<Process>();

	/**
	 * Creates an ActiveMQ channel instance
	 * 
	 * @param brokerUrl The broker URL
	 * @param srcProcess The source process that is using this channel
	 * @param dstProcesses The other processes that the source will attempt to reach
	 * @throws JMSException
	 */
	public ActiveMqChannel(String brokerUrl, Process srcProcess, Set<Process> dstProcesses)
			throws JMSException, ChannelException {
		this.brokerUrl = brokerUrl;

		this.srcProcess = srcProcess;
		// This process consumes from the queue named after its own pid; null when there is no
		// source process.
		this.queueToRcv = getQueueToRecv();

		// The processes are copied into this channel's own set. Later changes to the caller's set
		// do not change the recipients.
		if (dstProcesses != null)
			this.dstProcesses.addAll(dstProcesses);
	}

	/**
	 * Gets the queue name created to receive messages
	 * 
	 * @return The queue name
	 */
	public String getQueueToRecv() {
		if (srcProcess != null)
			return srcProcess.getPid().toString();
		return null;
	}

	/**
	 * Gets the queue names used to send messages to other processes
	 * 
	 * @return The queue names
	 */
	public Set<String> getQueuesToSend() {
		Set<String> s = new HashSet<String>();
		if (dstProcesses != null)
			for (Process p : dstProcesses)
				s.add(p.getPid().toString());
		return s;

	}

	/**
	 * Creates the Connection and Session to ActiveMQ broker
	 * 
	 * @throws JMSException
	 */
	private void createConnectionAndSession() throws JMSException {
		LOG.trace("Creating connection to " + brokerUrl);
		ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(brokerUrl);
		
		// ActiveMQ deserializes object messages only for classes in these packages. A payload type
		// from any other package cannot be read on receipt. The list is one comma-joined string
		// split into entries.
		connectionFactory.setTrustedPackages(
				new ArrayList<String>(Arrays.asList("pt.ipb.fd,pt.ipb.fd.channel.activemq,pt.ipb.fd.detector,java.util".split(","))));
		
		connection = connectionFactory.createConnection();
		// The connection is started before the consumer is set up, so messages flow as soon as the
		// listener is attached.
		connection.start();

		LOG.trace("Creating session on " + brokerUrl);
		// Non-transacted; each message is acknowledged automatically after onMessage returns.
		session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
	}

	/**
	 * Creates a message producer for the queue of each destination process
	 * 
	 * @throws JMSException
	 */
	protected void setupMessageProducer() throws JMSException {
		if (dstProcesses != null) {
			for (Process p : dstProcesses) {
				// The queue is named after the destination's pid, matching the queue that process
				// consumes from.
				String dstQueueStr = p.getPid().toString();
				LOG.info("Creating destination " + dstQueueStr);
				Destination queue = session.createQueue(dstQueueStr);
				MessageProducer messageProducer = session.createProducer(queue);
				p2pMessageProducerMap.put(p, messageProducer);
			}
		}
	}

	/**
	 * Creates the destination to consume messages
	 * 
	 * @throws JMSException
	 */
	private void setupMessageConsumer() throws JMSException {
		LOG.trace("Creating consumer " + queueToRcv);
		Destination receivingQueue = session.createQueue(queueToRcv);
		MessageConsumer consumer = session.createConsumer(receivingQueue);
		// Messages then arrive asynchronously on a JMS thread, not on the caller's thread.
		consumer.setMessageListener(this);
	}

	@Override
	public synchronized void sendTo(Process p, Message<? extends Serializable> message) throws ChannelException {
		LOG.trace("Sending message " + message + " to " + p);
		// Only processes given at construction can be addressed.
		if (!p2pMessageProducerMap.containsKey(p)) {
			throw new ChannelException(p + " not listed as receipient of " + srcProcess);
		}
		ActiveMQObjectMessage activeMQObjectMessage = new ActiveMQObjectMessage();
		try {
			// The whole Message is serialized, source included, so receivers learn the sender from
			// it.
			activeMQObjectMessage.setObject(message);
			p2pMessageProducerMap.get(p).send(activeMQObjectMessage);
		} catch (JMSException e) {
			LOG.error("Failed to send message!", e);
			throw new ChannelException(e);
		}
	}

	@Override
	public void onMessage(javax.jms.Message message) {
		LOG.trace("Received message " + message);
		if (message instanceof ActiveMQObjectMessage) {
			try {
				// Unchecked cast; the payload type is not verified here.
				Message<Serializable> wrappedMessage = (Message<Serializable>) ((ActiveMQObjectMessage) message)
						.getObject();

				notifyChannelListeners(wrappedMessage);

			} catch (JMSException e) {
				// On a read failure the message is logged and dropped; listeners never see it.
				LOG.error("Failed to receive message!", e);
			}
		} else {
			LOG.error("Incompatible message received! Only ActiveMQObjectMessage supported.");
		}
	}

	@Override
	public synchronized void start() throws ChannelException {
		LOG.trace("Starting channel... ");
		try {
			// Order matters: the ready broadcast needs the producers, and the consumer must exist
			// so replies are not missed.
			createConnectionAndSession();
			setupMessageProducer();
			setupMessageConsumer();

			// Broadcast to other process I'm ready to communicate
			broadcastImReady();

		} catch (JMSException | ChannelException e) {
			LOG.error(e);
			// A failed start closes the connection it opened; that also closes the session.
			try {
				if (connection != null)
					connection.close();
			} catch (JMSException closeFailure) {
				LOG.error(closeFailure);
			}
			throw e instanceof ChannelException ? (ChannelException) e : new ChannelException(e);
		}
	}

	/**
	 * Broadcast to other process that the srcProcess is ready to accept messages
	 * @throws ChannelException
	 */
	private void broadcastImReady() throws ChannelException {
		this.broadcast(new ReadyMessage(srcProcess));
	}

	@Override
	public synchronized void stop() throws ChannelException {

		try {
			// Closing the session also closes its producers and consumer.
			session.close();
			connection.close();
		} catch (JMSException e) {
			LOG.error("Failed to stop process!", e);
			throw new ChannelException(e);
		}
	}

	@Override
	public synchronized void broadcast(Message<? extends Serializable> message) throws ChannelException {
		LOG.trace("ActiveMqChannel: broadcasting message " + message);
		// Sending stops at the first failing destination; earlier destinations already received
		// the message.
		for (Process p : dstProcesses) {
			sendTo(p, message);
		}
	}

	protected Session getSession() {
		return session;
	}

	protected Set<Process> getDstProcesses() {
		return dstProcesses;
	}

	protected MessageProducer getMessageProducer(Process p) {
		return p2pMessageProducerMap.get(p);
	}
}
