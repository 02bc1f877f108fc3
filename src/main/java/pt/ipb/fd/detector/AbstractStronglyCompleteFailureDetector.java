/*
 * Detects failures by heartbeat timeouts: each monitored process has a pending task that adds it
 * to the suspects once the timeout from its generator runs out. start arms one task per process
 * and begins sending heartbeats. Each incoming heartbeat marks its sender alive and rearms that
 * sender's task, while fail and resurrect messages set or clear suspicion directly. All timer
 * tasks share one two-thread scheduler, and scheduledSuspicions keeps only the newest task per
 * process.
 */
package pt.ipb.fd.detector;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pt.ipb.fd.Node;
import pt.ipb.fd.Process;
import pt.ipb.fd.channel.ChannelListener;
import pt.ipb.fd.channel.Message;

public abstract class AbstractStronglyCompleteFailureDetector extends AbstractFailureDetector implements StronglyCompleteFailureDetector, ChannelListener{
	private static final Logger LOG = LogManager.getLogger(AbstractStronglyCompleteFailureDetector.class);
	
	/**
	 * Field initializers run before the constructor body, so the executor is built with 2 threads
	 * and later changes to this field have no effect.
	 */
	int threadPoolSize = 2;

	protected final ScheduledExecutorService executor ;
	/**
	 * Map with all the scheduled tasks for each process irrespectively of its status
	 */
	private final Map<Process, Future<?>> scheduledSuspicions = new Hashtable<>();
	private Map<Process, Date> lastHeartbeatMap = new Hashtable<>();



	private Heartbeat heartbeat;
	
	
	/**
	 * Constructor to generate a strongly complete failure detector
	 * 
	 * @param node
	 *            Node used for communication
	 * @param heartbeat
	 *            Heartbeat sender
	 * @param processes
	 *            Processes to monitor
	 */
	public AbstractStronglyCompleteFailureDetector(Node node, Heartbeat heartbeat, Set<Process> processes) {
		super(node, processes);
		this.heartbeat = heartbeat;
		// With AbortPolicy, scheduling after shutdownNow throws RejectedExecutionException, and
		// this executor is never recreated.
		this.executor = new ScheduledThreadPoolExecutor(threadPoolSize, new ThreadPoolExecutor.AbortPolicy());
	}


	@Override
	public void start() {
		// Timers are armed before heartbeats start, and listeners get the current suspect set once
		// even though nothing changed.
		scheduleFirstSuspicions();
		notifySuspectListeners();
		
		heartbeat.start();

	}
	

	private void scheduleFirstSuspicions() {
		for(Process p : processes){
			scheduleNewSuspicion(p);
		}
	}
	

	@Override
	public void stop() {
		heartbeat.stop();
		executor.shutdownNow();
	}
	

	@Override
	public void receive(Message<? extends Serializable> message) {
		LOG.debug("AbstractFailureDetector: received message "+message);


		if(message instanceof HeartbeatMessage){
			handleHeartbeatMessage((HeartbeatMessage) message);
		} else if (message instanceof FailMessage){
			handleFailMessage((FailMessage) message);
		} else if (message instanceof ResurrectMessage) {
			handleResurrectMessage((ResurrectMessage) message);
		}

	}


    private void handleHeartbeatMessage(HeartbeatMessage message) {
        // Stores the local arrival time, not the date carried in the message.
        lastHeartbeatMap.put(message.getSrc(), new Date());
        removeFromSuspects(message.getSrc());
        // Restarts the countdown from now and cancels the older task; a sender not in processes
        // also gets a timer this way.
        scheduleNewSuspicion(message.getSrc());
    }
    
    private void handleFailMessage(FailMessage message) {
		addToSuspects(message.getSrc());
	}

    private void handleResurrectMessage(ResurrectMessage message) {
    	removeFromSuspects(message.getSrc());
	}
	


    /**
     * The new task is scheduled before the old one is cancelled. Cancelling a FutureTask that has
     * not yet run turns its later run into a no-op, so a task superseded in time never adds p.
     */
    protected void scheduleNewSuspicion(final Process p){
        FutureTask<?> scheduledSuspicion = new FutureTask<Object>( new Callable<Object>(){
    
    		@Override
    		public Object call() throws Exception {
    			addToSuspects(p);
    			return null;
    		}
        	
        });
        
        executor.schedule(scheduledSuspicion , getTimeoutGeneratorFor(p).getTimeout(), TimeUnit.MILLISECONDS);
        
        Future<?> previousSuspicion = scheduledSuspicions.put(p, scheduledSuspicion);
        
        if(previousSuspicion != null)
        	previousSuspicion.cancel(true);
    }

    @Override
    public abstract TimeoutGenerator getTimeoutGeneratorFor(Process p);
    
    
    
	@Override
	public void startHeartbeat() {
		heartbeat.start();
	}
	@Override
	public void stopHeartbeat() {
		heartbeat.stop();
	}

	@Override
	public Date getLastHeartbeatFor(Process p) {
		// Null for a process no heartbeat has arrived from.
		return lastHeartbeatMap.get(p);
	}
	
	@Override
	public void forceFail() {
		// Heartbeats stop before the fail message goes out, because any heartbeat reaching peers
		// afterwards would remove this process from their suspects again.
		stopHeartbeat();
		
		super.forceFail();
	}
	
	@Override
	public void resurrect() {
		super.resurrect();
		
		// Heartbeats resume only after the resurrect message has been broadcast.
		startHeartbeat();
	}
}
