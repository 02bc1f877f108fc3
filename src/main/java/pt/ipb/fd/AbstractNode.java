/*
 * Base for a node that wraps one process and one channel. Sends and listener registrations pass
 * straight to the channel. At construction, a management bean named after the process id is
 * registered with the platform MBean server. Once a detector is set, it gets every channel message
 * as a listener and reports suspect changes to that bean.
 */
package pt.ipb.fd;

import java.io.Serializable;
import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pt.ipb.fd.channel.Channel;
import pt.ipb.fd.channel.ChannelException;
import pt.ipb.fd.channel.ChannelListener;
import pt.ipb.fd.channel.Message;

public abstract class AbstractNode implements Node {
	private static final Logger LOG = LogManager.getLogger(AbstractNode.class);

	protected Process process;

	protected Channel channel;

	protected FailureDetector detector;
	
	private Failure mbean;

	public AbstractNode(Process process, Channel channel) {

		this.channel = channel;
		this.process = process;
		
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		try {
			ObjectName name = new ObjectName("pt.ipb.fd:type=Failure-" + process.getPid());
			// A bean left by an earlier node with the same process id is unregistered first, so
			// the new registration does not fail as a duplicate.
			if (mbs.isRegistered(name))
				mbs.unregisterMBean(name);
			mbean = new Failure(this);
			mbs.registerMBean(mbean, name);
		} catch (Exception e) {
			LOG.error(e.getMessage(),e);
		}
	}

	@Override
	public Process getProcess() {
		return process;
	}

	@Override
	public FailureDetector getDetector() {
		return detector;
	}

	@Override
	public void setDetector(FailureDetector detector) {
		this.detector = detector;
		this.detector.addSuspectListener(mbean);
		channel.addChannelListener(detector);
	}

	@Override
	public synchronized void broadcast(Message<? extends Serializable> m) throws ChannelException {
		channel.broadcast(m);
	}

	@Override
	public synchronized void sendTo(Process destination, Message<? extends Serializable> m) throws ChannelException {
		channel.sendTo(destination, m);
	}

	@Override
	public void addChannelListener(ChannelListener listener) {
		channel.addChannelListener(listener);
	}

	@Override
	public void removeChannelListener(ChannelListener listener) {
		channel.removeChannelListener(listener);
	}
}
