package pt.ipb.fd.channel;

/**
 * A channel could not start, stop or deliver a message.
 */
public class ChannelException extends Exception {
	private static final long serialVersionUID = 1L;

	public ChannelException(String message) {
		super(message);
	}

	public ChannelException(Throwable cause) {
		super(cause);
	}
}
