/*
 * Checks one host, resolved once at construction, for reachability every 10 seconds, setting
 * liveness to 1 on an answer within the timeout and 0 otherwise.
 */
package pt.ipb.fd.probe;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class DnsProbe extends AbstractProbe {
	public static final int TIMEOUT = 1000;
	InetAddress address;
	private int timeout;

	public DnsProbe(String host) throws UnknownHostException {
		this(host, TIMEOUT);
	}

	public DnsProbe(String host, int timeout)
			throws UnknownHostException {
		super("dns_" + host, 10 * 1000);
		this.timeout = timeout;
		// An unknown host fails construction here, and later samples reuse this address.
		address = InetAddress.getByName(host);
	}

	@Override
	public void sample() {
		try {
			setLiveness(address.isReachable(timeout) ? 1 : 0);
		} catch (IOException e) {
			e.printStackTrace();
			setLiveness(0);
		}
	}

}
