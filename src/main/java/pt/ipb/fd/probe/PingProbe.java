package pt.ipb.fd.probe;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class PingProbe extends AbstractProbe {
	String host;

	public PingProbe(String host) throws UnknownHostException {
		super("ping_" + host, 5 * 1000);
		this.host = host;
		// Resolve once so an unknown host fails at construction time
		InetAddress.getByName(host);
	}

	@Override
	public void sample() {
		try {
			// The name is resolved again on each sample, and a failed lookup is recorded as
			// liveness 0.
			setLiveness(InetAddress.getByName(host) != null ? 1 : 0);
		} catch (IOException e) {
			e.printStackTrace();
			setLiveness(0);
		}
	}

}
