/*
 * Callback given each new set of suspected processes by a failure detector.
 */
package pt.ipb.fd;

public interface SuspectListener {
	void suspectsUpdated(SuspectsEvent event);
}
