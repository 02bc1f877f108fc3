/*
 * Management interface read by JMX clients: process id and suspect ids, as strings.
 */
package pt.ipb.fd;

import java.util.Set;

public interface FailureMBean {
	String getProcess();

	Set<String> getSuspectList();
}
