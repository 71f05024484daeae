package fr.bratafen.twitter;

/**
 * Destination able to receive text messages.
 */
public interface Recipient {

	/**
	 * Returns whether the message could be sent.
	 */
	public boolean sendMessage(String message);
}
