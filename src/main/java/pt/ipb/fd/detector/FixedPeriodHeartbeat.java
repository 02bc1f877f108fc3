/*
 * Broadcasts a heartbeat from the node's own process at a fixed rate on a single-thread scheduler.
 * stop cancels the broadcast and clears its handle, so start can schedule it again.
 */
package pt.ipb.fd.detector;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pt.ipb.fd.Node;
import pt.ipb.fd.channel.ChannelException;

public class FixedPeriodHeartbeat implements Heartbeat {
	private static final Logger LOG = LogManager.getLogger(FixedPeriodHeartbeat.class);

	/**
	 * Default heartbeat period
	 */
	public static final int HEARTBEAT_PERIOD_MS = 1000;


	/**
	 * Future instance of the scheduler
	 */
	ScheduledFuture<?> heartbeatBroadcast;

	/**
	 * Thread pool for the executor
	 */
	protected final ScheduledExecutorService executor;

	/**
	 * Time in milliseconds between two heartbeat broadcasts
	 */
	int heartbeatPeriod;
	
	private Node node;

	
	private boolean stopped;

	
	public FixedPeriodHeartbeat(Node node, int heartbeatPeriod) {
		this.heartbeatPeriod = heartbeatPeriod;
		this.node = node;

		executor = new ScheduledThreadPoolExecutor(1, new ThreadPoolExecutor.AbortPolicy());
	}

	@Override
	public void start() {
		// A second start while the broadcast is already scheduled does nothing.
		if(heartbeatBroadcast != null)
			return;
		
		
		Runnable sendHeartBeatTask = new Runnable(){

			@Override
			public void run() {
				// Catching the channel error keeps the fixed-rate task alive, since a run that
				// throws suppresses all later runs.
				try {
					node.broadcast(new HeartbeatMessage(node.getProcess()));
				} catch (ChannelException e) {
					LOG.error(e);
				}
			}
					
		};

		LOG.trace(node.getProcess() + " - Starting heartbeat");
		// The first beat goes out at once, then one every heartbeatPeriod ms; a period of zero or
		// less makes this throw IllegalArgumentException.
		heartbeatBroadcast = executor.scheduleAtFixedRate( sendHeartBeatTask, 0, heartbeatPeriod, TimeUnit.MILLISECONDS);
	}

	@Override
	public void stop() {
		LOG.trace(node.getProcess() + " - Stopping heartbeat");
		if(heartbeatBroadcast != null){
			// false lets a broadcast already in progress finish.
			heartbeatBroadcast.cancel(false);
			heartbeatBroadcast = null;
		}
	}

}
