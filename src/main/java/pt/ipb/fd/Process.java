package pt.ipb.fd;

import java.io.Serializable;
import java.util.UUID;

/**
 * A process, named by its pid. It travels inside every message, so a copy read back from a
 * message is equal to the original.
 */
public class Process implements Serializable {
	private static final long serialVersionUID = 1L;

	private UUID pid;

	public Process(UUID pid) {
		this.pid = pid;
	}

	public UUID getPid() {
		return pid;
	}

	@Override
	public int hashCode() {
		return pid.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Process && pid.equals(((Process) obj).pid);
	}

	@Override
	public String toString() {
		return "Process [pid=" + pid + "]";
	}
}
