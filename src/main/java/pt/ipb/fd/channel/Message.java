package pt.ipb.fd.channel;

import java.io.Serializable;

import pt.ipb.fd.Process;

/**
 * Represents a message exchanged between two Processes
 *
 * @param <T> The payload type
 */
public class Message<T extends Serializable> implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The process that sent the message
	 */
	Process src;

	/**
	 * The destination process, null if the message is to be broadcasted
	 */
	Process dst;

	/**
	 * The message payload
	 */
	T payload;

	/**
	 * Create a message with a null destination
	 * 
	 * @param src source process
	 */
	public Message(Process src) {
		// A null destination marks the message as a broadcast.
		this(src, null);
	}

	/**
	 * Create a message addressed to a particular process
	 * 
	 * @param src source process
	 * @param dst destination process
	 */
	public Message(Process src, Process dst) {
		this.src = src;
		this.dst = dst;
	}

	public Process getSrc() {
		return src;
	}

	public Process getDst() {
		return dst;
	}

	public T getPayload() {
		return payload;
	}

	/**
	 * The payload stays null until set here.
	 */
	public void setPayload(T payload) {
		this.payload = payload;
	}

	@Override
	public String toString() {
		// The payload is left out of the text.
		return getClass().getSimpleName() + " [src=" + src + ", dst=" + dst + "]";
	}
}
