/*
 * Management bean that exposes a node's process id and its current suspects as strings, and emits
 * an attribute change notification each time the detector reports a new suspect set.
 */
package pt.ipb.fd;

import java.util.Set;
import java.util.TreeSet;

import javax.management.AttributeChangeNotification;
import javax.management.MBeanNotificationInfo;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;

public class Failure extends NotificationBroadcasterSupport implements FailureMBean, SuspectListener {
	private Node node;

	private int sequenceNumber = 0;

	/**
	 * Last set seen from an event, kept only as the old value for the next notification; null
	 * until the first event.
	 */
	private Set<Process> suspects = null;

	public Failure(Node node) {
		this.node=node;
	}

	@Override
	public String getProcess() {
		return node.getProcess().getPid().toString();
	}

	@Override
	public Set<String> getSuspectList() {
		// A TreeSet gives the pids in sorted order; the list is read live from the detector, not
		// from the cached set.
		Set<String> s = new TreeSet<String>();
		for (Process p : node.getDetector().getSuspects())
			s.add(p.getPid().toString());
		return s;
	}

	@Override
	public MBeanNotificationInfo[] getNotificationInfo() {
		String[] types = new String[] { AttributeChangeNotification.ATTRIBUTE_CHANGE };
		String name = AttributeChangeNotification.class.getName();
		String description = "An attribute of this MBean has changed";
		MBeanNotificationInfo info = new MBeanNotificationInfo(types, name, description);
		return new MBeanNotificationInfo[] { info };
	}

	@Override
	public void suspectsUpdated(SuspectsEvent event) {
		Notification n = new AttributeChangeNotification(this, sequenceNumber++, System.currentTimeMillis(),
				"Suspect list updated", "suspects", "Set<Process>", suspects, event.getSuspects());
		suspects = event.getSuspects();
		sendNotification(n);
	}
}
