/*
 * Runs a socket client on two threads that share one run method, told apart by readThread. The
 * read thread connects, writes the two id bytes, then reads length-prefixed frames and passes each
 * to the listener. Along the way it drops any awaited entry whose seq matches the frame. The write
 * thread takes packets from sendQueue, stamps two message types with the current time, and writes
 * them. It also reports the oldest awaited message once it goes unanswered too long. Calls go in
 * order: construct, start once, send as needed, optionally drain, then stop.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class NetworkClient implements Runnable {
	private DataInputStream input;
	private String url;
	// messages still waiting for a response
	private Vector vct;
	private SelectionListener listener;
	private boolean running;
	/**
	 * 0xEA60 is 60000 ms: how long the oldest awaited message may go unanswered before the
	 * listener's onItemChosen is told.
	 */
	private static int CONNECT_TIMEOUT = '\uea60';
	private SocketConnection connection;
	private DataOutputStream output;
	/**
	 * 16384 bytes: any frame whose declared length exceeds this closes the connection.
	 */
	private static int MAX_MESSAGE_LENGTH = '\u4000';
	private ObjectList sendQueue;
	/**
	 * Process-wide byte counters, shared by all instances; only their accessors touch them here.
	 */
	private static long sentBytes;
	private static long receivedBytes = 0L;
	private Thread readThread;
	private Thread writeThread;
	private byte clientId;
	private byte serverId;
	/**
	 * Set by the read thread on each received header and body; -1 until then.
	 */
	private long lastActiveTime;

	public NetworkClient(byte clientId, String url, byte serverId, SelectionListener listener) {
		super();
		this.running = false;
		this.lastActiveTime = -1L;
		this.vct = new Vector();
		this.sendQueue = new ObjectList();
		this.readThread = null;
		this.writeThread = null;
		this.clientId = clientId;
		this.serverId = serverId;
		this.url = url;
		this.listener = listener;
	}

	public static long getReceivedBytes() {
		return receivedBytes;
	}

	public static void setReceivedBytes(long bytes) {
		receivedBytes = bytes;
	}

	public final void clearListener(SelectionListener listener) {
		this.listener = null;
	}

	/**
	 * The first call only seeds the time. After that, it returns false once nothing has arrived
	 * for more than 60000 ms: last activity at 1000 with now at 62000 gives 1000 < 2000, so false.
	 */
	public final boolean isAlive(int unused, long now) {
		if(this.lastActiveTime < 0L) {
			this.lastActiveTime = now;
		}

		return this.lastActiveTime < now - 60000L?false:true;
	}

	/**
	 * Both threads run this same object. A second call throws because readThread is already set.
	 */
	public final void start() {
		if(this.readThread == null) {
			this.running = true;
			this.readThread = new Thread(this);
			this.readThread.start();
			this.writeThread = new Thread(this);
			this.writeThread.start();
		} else {
			throw new RuntimeException("thread alreay started!");
		}
	}

	/** Waits up to ms for the write thread to send what is queued (a leave request before stop). */
	public final void drain(long ms) {
		// The write thread removes a packet before writing it, so an empty queue can still mean
		// the last write is in progress.
		long end = System.currentTimeMillis() + ms;
		while(this.running && this.output != null && !this.sendQueue.isEmpty() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(20L);
			} catch (InterruptedException e) {
			}
		}
	}

	public final void stop() {
		// The listener is cleared first, so close reports no pending messages back to it.
		this.listener = null;
		this.running = false;
		this.close("stop the network framework");
		// Wakes the write thread from its one-second wait so it sees that running is false.
		synchronized(this.sendQueue) {
			this.sendQueue.notify();
		}

		synchronized(this) {
			this.notify();
		}

		this.readThread = null;
		this.writeThread = null;
	}

	private void connect() {
		try {
			StringBuffer log;
			(log = new StringBuffer("准备连接服务器:")).append(this.url).append(" clientID = ").append(this.clientId).append(" serverID = ").append(this.serverId).append(",Thread=").append(Thread.currentThread().toString());
			this.connection = (SocketConnection)Connector.open(this.url);
			// Option 3 is SocketConnection.RCVBUF, requesting a 20480-byte receive buffer.
			this.connection.setSocketOption((byte)3, 20480);
			this.input = this.connection.openDataInputStream();
			DataOutputStream output = this.connection.openDataOutputStream();
			// The two id bytes must be the first bytes written on the socket: the write thread
			// sends a queued packet as soon as it sees the stream, so it sees it after them.
			byte[] handshake = new byte[]{this.clientId, this.serverId};
			output.write(handshake);
			output.flush();
			this.output = output;
			(log = new StringBuffer("连接成功:")).append(this.url).append(" clientID = ").append(this.clientId).append(" serverID = ").append(this.serverId).append(",Thread=").append(Thread.currentThread().toString());
		} catch (IllegalArgumentException e) {
			(new StringBuffer("连接失败:")).append(this.url);
			e.printStackTrace();
			// Each failure kind gets its own code: 0 for a bad argument, 1 for no connection, 2
			// for security, 3 for anything else. If open itself fails, connection stays null and
			// the read loop never starts.
			if(this.listener != null) {
				this.listener.onTextSelected(0, e.getMessage());
			}
		} catch (ConnectionNotFoundException e) {
			(new StringBuffer("连接失败:")).append(this.url);
			e.printStackTrace();
			if(this.listener != null) {
				this.listener.onTextSelected(1, e.getMessage());
			}
		} catch (SecurityException e) {
			(new StringBuffer("连接失败:")).append(this.url);
			e.printStackTrace();
			if(this.listener != null) {
				this.listener.onTextSelected(2, e.getMessage());
			}
		} catch (Exception e) {
			(new StringBuffer("连接失败:")).append(this.url);
			e.printStackTrace();
			if(this.listener != null) {
				this.listener.onTextSelected(3, e.getMessage());
			}
		} finally {
			StringBuffer log;
			(log = new StringBuffer("连接结束:")).append(this.url).append(" clientID = ").append(this.clientId).append(" serverID = ").append(this.serverId).append(",Thread=").append(Thread.currentThread().toString());
		}

	}

	private void close(String reason) {
		// Acts only while a connection exists, so repeated calls do nothing. Fields are nulled
		// before closing so that the loops' null checks treat the connection as gone.
		if(this.connection != null) {
			SocketConnection oldConnection = this.connection;
			DataInputStream oldInput = this.input;
			DataOutputStream oldOutput = this.output;
			this.connection = null;
			this.input = null;
			this.output = null;

			try {
				if(oldInput != null) {
					oldInput.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				if(oldOutput != null) {
					oldOutput.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				if(oldConnection != null) {
					oldConnection.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Queued, unsent packets are dropped, while packets still awaiting replies are
			// collected and handed to onItemsSelected.
			this.sendQueue.clear();
			(new StringBuffer("连接｛")).append(this.url).append("｝被关闭：").append(reason);
			Packet[] pending = null;

			try {
				pending = new Packet[this.vct.size()];

				for(int i = 0; i < pending.length; ++i) {
					pending[i] = ((TimestampedRef)this.vct.elementAt(i)).owner;
				}

				this.vct.removeAllElements();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if(this.listener != null) {
				this.listener.onItemsSelected(pending);
			}
		}
	}

	public final void clearWaitingMessages() {
		this.vct.removeAllElements();
	}

	private void dispatchMessage(Packet packet) throws ConnectionException {
		try {
			// Walks backwards so that removing an entry does not skip the next one; every waiting
			// entry with the same seq is dropped.
			for(int i = this.vct.size() - 1; i >= 0; --i) {
				TimestampedRef waiting;
				if((waiting = (TimestampedRef)this.vct.elementAt(i)).owner.seq == packet.seq) {
					this.vct.removeElementAt(i);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		try {
			if(this.listener != null) {
				this.listener.onItemSelected(packet);
			}
		} catch (ConnectionException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final void send(Packet packet, boolean waitForResponse) {
		// The waiting entry is recorded before the packet is queued, so its reply cannot arrive
		// before it is tracked.
		synchronized(this.sendQueue) {
			if(waitForResponse) {
				TimestampedRef waiting = new TimestampedRef(this, packet);
				this.vct.addElement(waiting);
			}

			this.sendQueue.add(packet);
			this.sendQueue.notify();
		}
	}

	public final void run() {
		if(Thread.currentThread() == this.readThread) {
			byte[] header = new byte[4];
			this.connect();

			while(this.running && this.connection != null) {
				try {
					// Each frame starts with a four-byte length that counts the header itself, so
					// a length of 20 means 16 more bytes follow.
					Clock.readFully(this.input, header, 0, 4);
					this.lastActiveTime = System.currentTimeMillis();
					int length;
					if((length = (int)PacketBuilder.internalReadUInt32(header, 0, 4)) <= MAX_MESSAGE_LENGTH) {
						byte[] data = new byte[length];
						System.arraycopy(header, 0, data, 0, 4);
						Clock.readFully(this.input, data, 4, length - 4);
						this.lastActiveTime = System.currentTimeMillis();

						try {
							Packet packet = new Packet();
							// Bytes 4–7 hold the type, and bytes 8–11 hold the sequence number
							// matched against awaited messages.
							packet.type = (int)PacketBuilder.internalReadUInt32(data, 4, 4);
							packet.seq = (int)PacketBuilder.internalReadUInt32(data, 8, 4);
							packet.buffer = data;
							this.dispatchMessage(packet);
						} catch (ConnectionException e) {
							e.printStackTrace();
							this.close(new StringBuffer("catch ConnectionException:").append(e.getMessage()).toString());
						} catch (Throwable e) {
							e.printStackTrace();
							Clock.logError(e, "afterReceiveMessage");
						}
					} else {
						this.close(new StringBuffer("invalid message length[").append(length).append("]").toString());
					}
				} catch (Throwable e) {
					// Any read failure closes the connection, which ends this loop.
					this.close(new StringBuffer("出现异常").append(e).toString());
					e.printStackTrace();
				}
			}
		} else {
			long lastSendTime = System.currentTimeMillis();

			while(this.running) {
				try {
					Packet packet = null;
					if(this.output != null && !this.sendQueue.isEmpty()) {
						synchronized(this.sendQueue) {
							ListNode node;
							// Checked again under the lock, since send may add a packet or close
							// may clear the queue after the outer check.
							if(!this.sendQueue.isEmpty() && (node = this.sendQueue.first()) != null) {
								packet = (Packet)node.getValue();
								this.sendQueue.remove(node);
							}
						}
					}

					if(this.connection != null && packet != null) {
						try {
							if(this.connection != null) {
								try {
									long type;
									// stamp the current time into these message types before sending
									if((type = PacketBuilder.internalReadUInt32(packet.buffer, 4, 4)) == 192L) {
										// Type 192 gets an 8-byte time at offset 12 and type 193
										// at offset 17. The time is written just before sending,
										// so it reflects when the packet was sent rather than when
										// it was queued.
										System.arraycopy(PacketBuilder.longToBytes(Clock.getTime(), 8), 0, packet.buffer, 12, 8);
									} else if(type == 193L) {
										System.arraycopy(PacketBuilder.longToBytes(Clock.getTime(), 8), 0, packet.buffer, 17, 8);
									}

									this.output.write(packet.buffer);
									this.output.flush();
								} catch (Exception e) {
									// A write error closes the connection, and the rethrow skips
									// updating lastSendTime.
									this.close(new StringBuffer("write error:").append(e.getMessage()).toString());
									throw e;
								}
							}

							lastSendTime = System.currentTimeMillis();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if(this.connection != null) {
						synchronized(this.sendQueue) {
							if(this.sendQueue.isEmpty() && this.running && System.currentTimeMillis() - lastSendTime > 30000L) {
								lastSendTime = System.currentTimeMillis();
							}
						}
					}

					TimestampedRef oldest;
					// Only the oldest awaited message is checked per pass, so several expired ones
					// are reported one per loop.
					if(this.connection != null && !this.vct.isEmpty() && (oldest = (TimestampedRef)this.vct.elementAt(0)) != null) {
						long now;
						if((now = System.currentTimeMillis()) - oldest.createdAt > (long)CONNECT_TIMEOUT && !this.vct.isEmpty()) {
							StringBuffer log;
							(log = new StringBuffer("无响应WaitWindow :")).append(" msgtype:").append(oldest.owner.type).append(",seq:").append(oldest.owner.seq).append("[").append(oldest.createdAt).append("]").append("timeout[").append(now).append("]").append(this);
							this.vct.removeElementAt(0);
							if(this.listener != null) {
								this.listener.onItemChosen(this, oldest.owner);
							}
						}
					}

					// With nothing to send, this waits up to a second; a notify from send or stop
					// wakes it sooner, and the timeout check still runs about once a second.
					if(this.connection == null || this.sendQueue.isEmpty()) {
						synchronized(this.sendQueue) {
							try {
								this.sendQueue.wait(1000L);
							} catch (Throwable e) {
							}
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

	}

	public static void setSentBytes(long bytes) {
		sentBytes = bytes;
	}

	public static long getSentBytes() {
		return sentBytes;
	}
}
