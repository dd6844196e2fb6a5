package com.ca.intertest.debug;

import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.tools.MoreMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

/**
 * Accepts debug connections and hands each one to a DebugTalker thread.
 */
public final class DebugServer extends Thread implements Runnable {
	static String  cacopyright = "Copyright (c) 2016 Example Corp";
	private ServerSocket serverSocket = null;
	private boolean more = true;
	private ThreadGroup threads = null;

	/**
	 * Constructor.
	 * 
	 * @param port - Accept connections on <i>port</i>
	 * @throws IOException - if it doesn't create a socket
	 */
	public DebugServer(int port) throws IOException {
		setName(this.getClass().getName());

		try {
			serverSocket = new ServerSocket(port);
			// The 5 s accept timeout lets run() recheck more, so shutdown takes effect within
			// about 5 seconds.
			serverSocket.setSoTimeout(5000);
		}
		catch (IOException e) {
		    Logger.loggit(32, Messages.DebugServer_1 + Integer.toString(port));
			throw e;
		}
	}

	/**
	 * Shutdown the thread;
	 */
	public void shutdown() {
		// Only clears the flag. run() ends after the next accept timeout or connection.
		more = false;
		Logger.loggit(0, Messages.DebugServer_2);
	}

	/**
	 * Get the port number
	 * 
	 * @return - int port number
	 */
    public int getPort() {
        return serverSocket.getLocalPort();
    }

	/**
	 * The listening socket is closed here and not in shutdown().
	 */
	public void finalize() {
		try {
			serverSocket.close();
			Logger.loggit(0, Messages.DebugServer_3);
		}
		catch (IOException e) {
		    Logger.loggit(32, Messages.DebugServer_4);
		}
	}

	/**
	 * Main run method
	 * 
	 * @see Runnable
	 */
	public void run() {
		threads = new ThreadGroup("intertest");
		while (more) {
			Socket clientSocket = null;
			try {
				clientSocket = serverSocket.accept();
				// The client inherits the 5 s timeout while its initial packets are read. A slow
				// client is closed by the SocketTimeoutException handler.
				clientSocket.setSoTimeout(serverSocket.getSoTimeout());
				InetAddress netaddress = clientSocket.getInetAddress();
				String inet = netaddress.getHostAddress();
				int inetport = clientSocket.getPort();
				String ConnectionID = (String.format("%1$s:%2$d", inet, inetport)).trim(); //$NON-NLS-1$
				// Preset the data then create the DebugTalker to process the data
				CVMO cvmo = PreReadIn(clientSocket, ConnectionID);
				// PreReadIn closes the socket on end of stream.
				if (clientSocket.isClosed())	// closed before sending a packet: no talker, keep listening
					continue;
				// Once the initial packets are in, the timeout is removed so the talker can block
				// on reads indefinitely.
				clientSocket.setSoTimeout(0);

				Thread thread = null;
				DebugTalker talker = new DebugTalker(clientSocket, cvmo, ConnectionID);
				thread = new Thread(threads,talker);
				if(thread != null) thread.start();
			}
			catch (SocketTimeoutException e) {
				// Polling mechanism for DebugServer, or a client too slow with its initial packets
				closeQuietly(clientSocket);
			}
			catch (IOException e) {
				// A null clientSocket means accept itself failed, which ends the server.
				// Per-client failures keep it listening.
				if (clientSocket != null) {	// failure of a single client: drop it, keep listening
					closeQuietly(clientSocket);
					continue;
				}
			    Logger.loggit(32, Messages.DebugServer_5);
				return;
			}
			catch(Exception e) {
			    Logger.loggit(e);
			}
		}
		Logger.loggit(0, Messages.DebugServer_6);
	}

	private static void closeQuietly(Socket socket) {
		if (socket == null) return;
		try {
			socket.close();
		} catch (IOException e) {
			// nothing more to do
		}
	}

	  /**
	 * Reads the initial packets of a new connection.
	 * <p>
	 * @return CVMO
	 * @throws IOException if there's an I/O problem
	 * @throws ITException if not connected
	 */
	private CVMO PreReadIn(Socket client, String connectionID) throws Exception {
		  InputStream inReader = null;
		if ((client == null) || (client.isClosed()) || (!client.isConnected())) {
			  throw new ITException("Unexpected serverSocket setup error"); //$NON-NLS-1$
		  }
		try {
			inReader = client.getInputStream();
		} catch (IOException e) {
			Logger.loggit(32, String.format(Messages.DebugTalker_4, HexUtil.getErrorText(e)));
			throw e;
		}
	    byte[] len = new byte[4];
	    byte[] buffer = null;
	    int bufflen = 0;
	    ByteBuffer bytebuffer = null;

		boolean morepackets = true;
		CVMO initialCVMO = new CVMO();

	    while(morepackets)
	    {
	        // read the length/lrecl of the packet
			//  If read() returns -1 here, the socket was closed
			  if (client == null || (client.isClosed()) || (!client.isConnected())) throw new ITException("Unexpected serverSocket setup error"); //$NON-NLS-1$

			  int bytesread = 0;
			  int n = 0;
			  // read may return fewer bytes than asked, so this loops until all 4 length bytes
			  // arrive or the stream ends.
			  while (bytesread < len.length && (n = inReader.read(len, bytesread, len.length - bytesread)) != -1)
				  bytesread += n;
			// On end of stream the socket is closed and the packets read so far are returned.
			if(n == -1) {
			    client.close();
				return initialCVMO;
	        }
			if(bytesread == len.length) {
	            // The length is big-endian and includes the 4 length bytes. For example, 20 means
	            // 16 more bytes to read.
	            bufflen = ByteBuffer.wrap(len).getInt();
				// A length of 4 or less, including a negative one, is skipped, and the next length
				// is read.
				if(bufflen > 4) {
					// We already have these 4 bytes, so re-use them
					//  but then read the remaining in (length - 4(bytes))
					try {
		            buffer = readPacket(inReader, bufflen);
						  // Writes the length back into the first 4 bytes so the buffer matches
						  // the packet as sent.
						  bytebuffer = ByteBuffer.wrap(buffer).putInt(0, bufflen);
					Logger.logPacket(buffer, CVMO.class, new Throwable(), connectionID);
					initialCVMO.setArray(bytebuffer,false);
					  // determine if there are anymore packets coming.
					  morepackets = (Object) initialCVMO.getLastMessage() instanceof MoreMessage;
				} catch (VirtualMachineError e) {
						Logger.loggit(e);
						initialCVMO.addMessage(new StatusMessage((short) 32, HexUtil.getErrorText(e)));
						morepackets = false;
	        }
			}
		}
		}
		return initialCVMO;
	  }

	/**
	 * Reads the remainder of a packet of <i>length</i> bytes, leaving room for
	 * the 4 length bytes at the start. The buffer grows with the data received.
	 */
	private static byte[] readPacket(InputStream in, int length) throws IOException {
		int remaining = length - 4;
		// Initial capacity is capped at 8192 bytes, so a large declared length allocates nothing
		// up front. The buffer grows as data arrives.
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
		out.write(new byte[4], 0, 4);
		byte[] chunk = new byte[Math.min(remaining, 8192)];
		while (remaining > 0) {
			int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
			// End of stream mid-packet returns a shorter array than length.
			if (n < 0) break;
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
}
