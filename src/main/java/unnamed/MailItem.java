package unnamed;

/**
 * One row of the mail list: kind 0-4 picks the icon (1 = read, 2 = has attachments), read 0
 * marks it unread, and body holds the expiry text shown after the title.
 */
public final class MailItem {
	public long id;
	public String title;
	public String sender;
	public byte kind;
	public byte read;
	public int attachCount;
	/**
	 * Defaults to empty, so it is non-null until assigned; it is shown after the title.
	 */
	public String body = "";
}
