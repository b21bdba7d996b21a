package unnamed;

/**
 * Timeout watchdog of an HttpFetcher: once the fetcher's timeout passes while it still runs, it
 * reports the timeout to the listener (once) and closes the fetcher's streams.
 */
final class Starter implements Runnable {
	private final HttpFetcher fetcher;

	Starter(HttpFetcher fetcher) {
		this.fetcher = fetcher;
	}

	public final void run() {
		long start = System.currentTimeMillis();
		// the fetcher raises its timeout on each redirect, so it is read again on every pass
		while (this.fetcher.running && System.currentTimeMillis() - start < this.fetcher.timeout) {
			try {
				// Polls every 100 ms, so a timeout is noticed up to about that much late.
				Thread.sleep(100L);
			} catch (InterruptedException e) {
			}
		}
		if (this.fetcher.running) {
			// Clearing running and the listener field before the call means this path reports a
			// timeout at most once.
			this.fetcher.running = false;
			Callback listener = this.fetcher.listener;
			this.fetcher.listener = null;
			if (listener != null) {
				listener.onResponse(this.fetcher.requestId, null, "timeout", "");
			}
			HttpFetcher.closeStreamsOf(this.fetcher);
		}
	}
}
