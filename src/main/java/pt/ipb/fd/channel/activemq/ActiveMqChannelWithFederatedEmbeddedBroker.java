package pt.ipb.fd.channel.activemq;

import java.util.Set;

import javax.jms.JMSException;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pt.ipb.fd.Process;
import pt.ipb.fd.channel.ChannelException;

/**
 * An ActiveMQ channel that starts an embedded broker on BROKER_URL
 * when no broker is already running there.
 */
public class ActiveMqChannelWithFederatedEmbeddedBroker extends ActiveMqChannel {

	private static final Logger LOG = LogManager.getLogger(ActiveMqChannelWithFederatedEmbeddedBroker.class);

	/**
	 * Fixed local address, so every process using this class on a host shares one broker.
	 */
	public static final String BROKER_URL = "tcp://localhost:61616";

	/** The embedded in-memory broker service */
	private BrokerService broker;

	/**
	 * Creates an ActiveMQChannelWithFederatedEmbeddedBroker
	 * 
	 * @param srcProcess The source process using this channel
	 * @param dstProcesses The other destination processes to which the source process will connect
	 * @throws Exception Failed to create or connect
	 */
	public ActiveMqChannelWithFederatedEmbeddedBroker(Process srcProcess, Set<Process> dstProcesses)
			throws Exception {
		super(BROKER_URL, srcProcess, dstProcesses);
	}

	/**
	 * Checks if a broker is reachable on BROKER_URL
	 * 
	 * @return true if a connection could be created, false otherwise
	 */
	private boolean checkBrokerRunning() {
		LOG.trace("Checking if broker " + BROKER_URL + " is running");
		ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(BROKER_URL);
		try {
			// Success only means something accepts connections on the URL; any JMSException is
			// taken to mean no broker. The check connection is closed at once.
			connectionFactory.createConnection().close();
			LOG.trace(BROKER_URL + " running");
			return true;
		} catch (JMSException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Shutdowns the broker service, if this channel started it
	 * 
	 * @throws Exception Failed to shutdown due to the exception type
	 */
	public void shutdown() throws Exception {
		try {
			if (broker != null)
				broker.stop();
		} catch (Exception e) {
			throw new Exception(e);
		}
	}

	/**
	 * Create the ActiveMQ broker
	 * 
	 * @throws Exception
	 */
	private void createActiveMqBroker() throws Exception {
		LOG.info("Creating the broker service based on ActiveMQ on " + BROKER_URL);
		broker = new BrokerService();
		// Not persistent and without JMX, so queued messages are lost when the broker stops.
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector(BROKER_URL);
		// The shutdown hook stops the broker when the JVM exits.
		broker.setUseShutdownHook(true);
		broker.start();
	}

	/**
	 * 
	 * @return the ActiveMQ broker service
	 */
	public BrokerService getBroker() {
		return broker;
	}

	@Override
	public synchronized void start() throws ChannelException {
		// The first channel on a host starts the broker; later channels find it running and only
		// connect.
		try {

			// Try to create a connection to the broker
			boolean brokerRunning = checkBrokerRunning();

			// If the connection could not be created, the broker is not running
			if (!brokerRunning) {
				// Create the embedded standalone broker
				createActiveMqBroker();
			}

			// Start the channel
			super.start();
		} catch (Exception e) {
			LOG.error(e);
			throw new ChannelException(e);
		}
	}

	@Override
	public synchronized void stop() throws ChannelException {

		// The session and connection close while the broker is still up, before this channel shuts
		// down the broker it started, if any.
		super.stop();

		try {
			shutdown();
		} catch (Exception e) {
			LOG.error("Failed to stop process!", e);
			throw new ChannelException(e);
		}
	}

}
