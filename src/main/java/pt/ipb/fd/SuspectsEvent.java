/*
 * Event holding the suspect set passed in by its source; the set is stored as given, not copied.
 */
package pt.ipb.fd;

import java.util.EventObject;
import java.util.Set;

public class SuspectsEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	Set<Process> suspects;
	public SuspectsEvent(Object source, Set<Process> suspects) {
		super(source);
		this.suspects = suspects;
	}
	public Set<Process> getSuspects() {
		return suspects;
	}
}
