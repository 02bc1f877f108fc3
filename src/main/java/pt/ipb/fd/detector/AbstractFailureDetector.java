package pt.ipb.fd.detector;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pt.ipb.fd.FailureDetector;
import pt.ipb.fd.Node;
import pt.ipb.fd.Process;
import pt.ipb.fd.SuspectListener;
import pt.ipb.fd.SuspectsEvent;
import pt.ipb.fd.channel.ChannelException;

/**
 * Base detector: a process is suspected exactly while it is a key in suspects, and listeners hear
 * only about real changes to that set.
 */
public abstract class AbstractFailureDetector implements FailureDetector {

	private static final Logger LOG = LogManager.getLogger(AbstractFailureDetector.class);
	
	// List of processes to monitor
	Set<Process> processes = new HashSet<>();
	
	// List of listeners to notify when the suspects change
	Set<SuspectListener> suspectListenerList = new CopyOnWriteArraySet<>();
	
	/**
	 * Presence of the key is the suspicion; the value is always true. Hashtable gives per-call
	 * locking for timer and receive threads.
	 */
	private final Map<Process, Boolean> suspects = new Hashtable<>();
	
	private Node node;

	
	public AbstractFailureDetector(Node node, Set<Process> processes) {
		this.processes = processes;
		this.node = node;

	}


	@Override
	public void addSuspectListener(SuspectListener suspectListener) {
		suspectListenerList.add(suspectListener);
	}

	@Override
	public void removeSuspectListener(SuspectListener suspectListener) {
		suspectListenerList.remove(suspectListener);

	}

	/**
	 * Each listener gets its own fresh snapshot, and the copy-on-write set lets listeners
	 * unregister during this loop.
	 */
	protected void notifySuspectListeners() {
		LOG.trace(" updated suspects: " + Arrays.toString(getSuspects().toArray()));
		for (SuspectListener suspectListener : suspectListenerList)
			suspectListener.suspectsUpdated(new SuspectsEvent(this, getSuspects()));

	}

	@Override
	public boolean isSuspect(Process process) {
		return suspects.containsKey(process);
	}


	@Override
	public synchronized Set<Process> getSuspects(){
		// A copy, so callers cannot alter suspects and later changes do not show in an earlier
		// result. The copy holds the table's lock, as iterating its key set needs.
		synchronized (suspects) {
			return Collections.unmodifiableSet(new HashSet<>(suspects.keySet()));
		}
	}

	/**
	 * 
	 * @return list of all processes
	 */
	@Override
	public Set<Process> getProcesses() {
		return processes;
	}
	

	/**
	 * Add the process to the list of suspects
	 * 
	 * @param p
	 *            Process
	 */
	protected final void addToSuspects(Process p) {
		// putIfAbsent returns null only if p was not already suspected, so repeated timeouts for a
		// dead process notify once.
		boolean newSuspect = suspects.putIfAbsent(p, true) == null;

		if (newSuspect) {
			notifySuspectListeners();
		}
	}

	/**
	 * Removed the process from the suspects
	 * 
	 * @param p
	 *            Process
	 */
	protected final void removeFromSuspects(Process p) {
		// Every entry maps to true, so this removes any present entry. It returns false when p was
		// not suspected, so routine heartbeats do not notify.
		boolean wasSuspect = suspects.remove(p, true);
		
		if(wasSuspect) {
			notifySuspectListeners();
		}
		
	}
	
	
	@Override
	public void forceFail() {
		// Local state changes first. A failed broadcast is only logged, so this node stays
		// self-suspected even if peers were not told.
		addToSuspects(node.getProcess());
		
		try {

			node.broadcast(new FailMessage(node.getProcess()));
		} catch (ChannelException e) {
			LOG.error(e.getMessage(), e);
		}
	}
	
	@Override
	public void resurrect() {
		removeFromSuspects(node.getProcess());
		
		try {
			node.broadcast(new ResurrectMessage(node.getProcess()));
		} catch (ChannelException e) {
			LOG.error(e.getMessage(), e);
		}
	}

}
