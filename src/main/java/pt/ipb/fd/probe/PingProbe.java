package pt.ipb.fd.probe;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class PingProbe extends AbstractProbe {
	public static final int TIMEOUT = 1000;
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
			// The name is resolved again on each sample; liveness is 1 only if the host answers
			// within TIMEOUT milliseconds, and a failed lookup or no answer gives 0.
			setLiveness(InetAddress.getByName(host).isReachable(TIMEOUT) ? 1 : 0);
		} catch (IOException e) {
			e.printStackTrace();
			setLiveness(0);
		}
	}

}
