/*
 * Contract for a failure detector: it listens on a channel, keeps the set of suspected processes
 * among those it knows, and notifies suspect listeners of changes between start and stop.
 */
package pt.ipb.fd;

import java.util.Set;

import pt.ipb.fd.channel.ChannelListener;

public interface FailureDetector extends ChannelListener {
	void start();

	void stop();

	void addSuspectListener(SuspectListener suspectListener);

	void removeSuspectListener(SuspectListener suspectListener);

	boolean isSuspect(Process process);

	Set<Process> getSuspects();

	Set<Process> getProcesses();

	/**
	 * Force this local process failed
	 */
	void forceFail();

	/**
	 * Resurrect this process
	 */
	void resurrect();
}
