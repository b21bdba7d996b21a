/*
 * Fetches one URL with HTTP GET on its own thread and reports the result to a Callback. run
 * connects through the static gateway and puts the real host in the X-Online-Host header. It
 * follows 301, 302 and 307 redirects, then on status 200 reads the whole body into data and
 * collects the response headers as text. Any failure becomes an error string instead. The finally
 * block clears running, makes the callback and closes the streams.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpFetcher implements Runnable
{
	int requestId;
	Callback listener;
	private String url;
	private HttpConnection connection;
	private InputStream input;
	boolean running = true;
	byte[] data = null;

	int timeout = 0;
	int status = 0;

	/** The WAP gateway every request goes through; PatchScreen takes it from the MIDlet property "gateway". */
	public static String gateway = "http://10.0.0.172:80/";

	public HttpFetcher(int id, String url, Callback listener, int timeout)
	{
		// Every callback reports this id as requestId.
		this.requestId = id;
		this.url = url;

		this.listener = listener;
		this.timeout = timeout;
	}

	private int connectAndGetStatus() throws IOException {
		String str1 = url.substring("http://".length());
		String hostName = str1.substring(0, str1.indexOf("/"));
		String hostPath = str1.substring(str1.indexOf("/") + 1);
		// go through the WAP gateway and pass the real host in X-Online-Host
		connection = ((HttpConnection)Connector.open(gateway + hostPath, Connector.READ_WRITE, true));
		connection.setRequestProperty("X-Online-Host", hostName);
		connection.setRequestProperty("Accept", "*/*");
		connection.setRequestProperty("User-Agent", "Openwave");
		connection.setRequestMethod("GET");
		return connection.getResponseCode();
	}

	public final void run()
	{
		if (timeout > 0) {
			// Only a positive timeout starts the Starter thread, which is handed this fetcher. run
			// reads timeout only here, so the 10000 added for each redirect below does not affect
			// this check.
			new Thread(new Starter(this)).start();
		}
		String exceptionString = null;
		StringBuffer localStringBuffer = new StringBuffer(100);
		try
		{
			int m = connectAndGetStatus();
			String str2;
			// A redirect is followed only if it is 301, 302 or 307 and has a non-empty Location
			// header. Each hop closes the old connection before it opens the next.
			while (((m == 307) || (m == 302) || (m == 301)) && ((str2 = connection.getHeaderField("location")) != null) && (str2.length() > 0)) {
				if (str2.indexOf("://") < 0) {
					str2 = (str2.startsWith("/") ? url.substring(0, url.indexOf("/", "http://".length())) : url.substring(0, url.lastIndexOf('/') + 1)) + str2;
				}
				url = str2;
				closeStreams();
				m = connectAndGetStatus();
				timeout += 10000;
			}
			if (m != 200)
			{
				// On any status other than 200, data stays null, so the callback gets null data
				// along with this message.
				exceptionString = "HTTP response code: " + m;
			}
			else
			{
				input = this.connection.openInputStream();
				connection.getType();
				int j = (int)connection.getLength();
				try {
					// Builds "key = value" lines by header index until getHeaderField returns
					// null. If the connection throws partway, the catch keeps the lines gathered
					// so far.
					for (int n = 0; (str2 = connection.getHeaderField(n)) != null; )
					{
						localStringBuffer.append(connection.getHeaderFieldKey(n++));
						localStringBuffer.append(" = ");
						localStringBuffer.append(str2);
						localStringBuffer.append("\n");
					}
				} catch (Throwable e) {
				}
				if (j > 0)
				{
					this.data = new byte[j];
					int i = 0;
					int k = 0;
					// Reads into the exact-size buffer until j bytes have arrived or read returns
					// -1.
					while ((i != j) && (k != -1)) {
						k = this.input.read(this.data, i, j - i);
						i += k;
					}
				}
				else
				{
					// unknown length: read until end of stream, doubling the buffer when full
					this.data = new byte[100];
					int i = 0;
					int k;
					while ((k = this.input.read(this.data, i, this.data.length - i)) != -1) {
						// The buffer grows as soon as it is full so that the next read always asks
						// for more than zero bytes. A zero-length read returns 0, not -1, so the
						// loop would never end. For a 250-byte body the buffer grows from 100 to
						// 200 to 400, and the copy below trims it to 250.
						if ((i += k) == this.data.length)
						{
							byte[] arrayOfByte = new byte[i << 1];
							System.arraycopy(this.data, 0, arrayOfByte, 0, i);
							this.data = arrayOfByte;
						}
					}
					byte[] arrayOfByte = new byte[i];
					System.arraycopy(this.data, 0, arrayOfByte, 0, i);
					this.data = arrayOfByte;
				}
			}
		}
		catch (ClassCastException exception)
		{
			exceptionString = "Not an HTTP URL";
		}
		catch (Throwable t)
		{
			exceptionString = t.toString();
		}
		finally
		{
			// data is null on failure and exceptionString is null on success. listener is cleared
			// after the call so that a second pass through this block does not repeat it.
			running = false;
			if (listener != null)
			{
				listener.onResponse(requestId, data, exceptionString, localStringBuffer.toString());
				listener = null;
			}
			closeStreams();
		}
	}

	/**
	 * Closes input before connection, each in its own try, so a failure closing one still closes
	 * the other. A field is set to null only after its close succeeds, so later calls skip it.
	 */
	private synchronized void closeStreams()
	{
		try
		{
			if (input != null) {
				input.close();
			}
			input = null;
		}
		catch (IOException exception1)
		{
			exception1.printStackTrace();
		}
		try
		{
			if (connection != null) {
				connection.close();
			}
			connection = null;
		}
		catch (IOException exception3)
		{
			exception3.printStackTrace();
		}
	}

	/**
	 * Lets other classes in the package close a fetcher's streams through the private method.
	 */
	static void closeStreamsOf(HttpFetcher fetcher)
	{
		fetcher.closeStreams();
	}
}
