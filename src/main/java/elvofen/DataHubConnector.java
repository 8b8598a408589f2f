/*
 * Keeps one line-based TCP connection to a DataHub and mirrors its points into a shared cache.
 * openConnection moves the status from disconnected to connecting to connected and sends auth. It
 * then starts a daemon reader, which parses each line with parseMessage and routes it through
 * handleMessage to the dispatcher. Any ending of the connection goes through dropConnection, which
 * reports the loss once. Commands are quoted by quote and written by sendCommand under the
 * connector's lock, which also guards the socket, writer and status; two optional daemon timers
 * retry openConnection or send heartbeats, and cleanup cancels both.
 */
package elvofen;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

//
// DataHubConnector
//
// This class holds the TCP connection to a DataHub for a parent applet. It keeps
// the point cache, sends commands, reads the DataHub's messages on its own thread
// and passes every event to the DataHubEventDispatcher it was made for.
//
// Each message is one line of UTF-8 text: (command arg arg ...). An argument
// holding whitespace, a parenthesis, a quote or a backslash, or an empty one, is
// written in double quotes with \" and \\ escapes.
//
public class DataHubConnector
{
	/**
	 * Maps qualified names to points and is shared by callers and the reader thread. It is null
	 * until initializePointCache, and lookupPoint and every point or echo message synchronize on
	 * it, so it must be created before either is used.
	 */
	public	Hashtable<String,DataHubPoint>	m_pointcache;
	DataHubEventDispatcher	m_dispatcher;
	String		m_host;
	int		m_port;
	String		m_username;
	String		m_password;
	String		m_domain;
	Socket		m_socket;
	Writer		m_writer;
	/**
	 * Written only under the lock on this, where openConnection's check of it keeps two connection
	 * attempts from overlapping.
	 */
	int		m_status = STATUS_DISCONNECTED;
	/**
	 * Time of the last line read, written by the reader thread and read on the heartbeat timer's
	 * thread.
	 */
	volatile long	m_lastreceived;
	/**
	 * Reconnection period in milliseconds, read once when startReconnectionTimer schedules;
	 * Timer.schedule throws IllegalArgumentException for a period of zero, so it must be set
	 * positive first.
	 */
	int		m_reconnectdelay;
	/**
	 * Heartbeat period, read once by startHeartbeatTimers under the same rule; the timeout is read
	 * on every tick, so changing it affects a running timer.
	 */
	int		m_heartbeat;
	int		m_timeout;
	Timer		m_reconnecttimer;
	Timer		m_heartbeattimer;

	static final int	STATUS_DISCONNECTED = 0;
	static final int	STATUS_CONNECTING = 1;
	static final int	STATUS_CONNECTED = 2;


    public
    DataHubConnector(DataHubEventDispatcher dispatcher)
    {
	m_dispatcher = dispatcher;
    }

    public	void
    setConnectionParms(String host, int port, String username, String password)
    {
	m_host = host;
	m_port = port;
	setUsername(username, password);
    }

    /**
     * A null username sends no auth on the next connection.
     */
    public	void
    setUsername(String username, String password)
    {
	m_username = username;
	m_password = password;
    }

    public	void
    setDefaultDomain(String domain)
    {
	m_domain = domain;
    }

    public	String
    getDefaultDomain()
    {
	return m_domain;
    }

    public	void
    initializePointCache()
    {
	// Replaces any earlier cache with an empty one, so points made before are no longer the ones
	// lookupPoint returns.
	m_pointcache = new Hashtable<String,DataHubPoint>();
    }

    /**
     * A name without a domain takes the default domain.
     */
    String
    qualify(String name)
    {
	// A colon marks a name as already holding its domain, so it passes through unchanged.
	if (name.indexOf(':') == -1)
	    name = DataHubPoint.qualifyName(m_domain, name);
	return name;
    }

    /**
     * Never returns null: a point not yet cached is created empty and kept for the life of the
     * connector, so listeners and userdata hung on it stay valid across reconnections.
     */
    public	DataHubPoint
    lookupPoint(String name)
    {
	name = qualify(name);
	synchronized (m_pointcache) {
	    DataHubPoint point = m_pointcache.get(name);
	    if (point == null) {
		point = new DataHubPoint(name);
		m_pointcache.put(name, point);
	    }
	    return point;
	}
    }

    /**
     * Connects to host:port unless a connection is open or being made. Success sends auth when a
     * username is set, reports onConnectionSuccess, and only then starts reading, so the replies
     * to what onConnectionSuccess sends arrive after it.
     */
    public	void
    openConnection()
    {
	synchronized (this) {
	    if (m_status != STATUS_DISCONNECTED)
		return;
	    // Claimed before the blocking connect, so a reconnection tick arriving meanwhile returns
	    // at the check above.
	    m_status = STATUS_CONNECTING;
	}
	m_dispatcher.onStatusChange(STATUS_DISCONNECTED, STATUS_CONNECTING);
	m_dispatcher.onConnecting(m_host, m_port);
	final Socket socket = new Socket();
	final BufferedReader in;
	try {
	    socket.connect(new InetSocketAddress(m_host, m_port));
	    in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
	    // Writer, socket and status are published together under the lock, so sendCommand and
	    // dropConnection never see a socket without its writer.
	    synchronized (this) {
		m_writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
		m_socket = socket;
		m_status = STATUS_CONNECTED;
	    }
	} catch (Exception e) {
	    // A failed connect closes the half-made socket and reports failure; no reader is started,
	    // so no later drop is reported for this attempt.
	    try {
		socket.close();
	    } catch (IOException e2) {
	    }
	    synchronized (this) {
		m_status = STATUS_DISCONNECTED;
	    }
	    m_dispatcher.onStatusChange(STATUS_CONNECTING, STATUS_DISCONNECTED);
	    m_dispatcher.onConnectionFailure(m_host, m_port, e.getMessage());
	    return;
	}
	// Restarts the silence the heartbeat timer measures, which would otherwise count from an
	// earlier connection's last line.
	m_lastreceived = System.currentTimeMillis();
	m_dispatcher.onStatusChange(STATUS_CONNECTING, STATUS_CONNECTED);
	if (m_username != null)
	    sendCommand(new String[] {"auth", m_username, m_password});
	m_dispatcher.onConnectionSuccess(m_host, m_port);

	Thread reader = new Thread("DataHubConnector reader")
	{
	    @Override
	    public void
	    run()
	    {
		String reason = "Connection closed";
		try {
		    String line;
		    // readLine returns null when the DataHub closes its side, keeping the default reason.
		    // An exception from reading or from handling a line, such as a non-numeric field, ends
		    // the loop with that exception's message.
		    while ((line = in.readLine()) != null) {
			m_lastreceived = System.currentTimeMillis();
			handleMessage(parseMessage(line));
		    }
		} catch (Exception e) {
		    reason = e.getMessage();
		}
		dropConnection(socket, reason);
	    }
	};
	// A daemon thread does not keep the JVM running on its own.
	reader.setDaemon(true);
	reader.start();
    }

    /**
     * Closes the open connection, if any, and reports onConnectionFailure with the reason.
     */
    public	void
    closeConnection(String reason)
    {
	dropConnection(null, reason);
    }

    /**
     * Drops socket (null: whichever is open) only while it is the current connection, so a
     * connection is reported as failed once, and a reader of a connection already closed stays
     * silent about the one that replaced it.
     */
    void
    dropConnection(Socket socket, String reason)
    {
	synchronized (this) {
	    // Example: closeConnection passes null and drops whatever is open. The reader of that
	    // socket then fails its read and calls here with the old socket, finds m_socket null and
	    // returns.
	    if (m_socket == null || (socket != null && socket != m_socket))
		return;
	    socket = m_socket;
	    m_socket = null;
	    m_writer = null;
	    m_status = STATUS_DISCONNECTED;
	}
	// Closing and reporting happen outside the lock, so dispatcher handlers can call sendCommand
	// or openConnection without waiting on it.
	try {
	    socket.close();
	} catch (IOException e) {
	}
	m_dispatcher.onStatusChange(STATUS_CONNECTED, STATUS_DISCONNECTED);
	m_dispatcher.onConnectionFailure(m_host, m_port, reason);
    }

    /**
     * Ends the timers; the connection itself is left to closeConnection.
     */
    public synchronized	void
    cleanup()
    {
	// Cancelling stops future runs; clearing the fields lets the start methods create fresh timers
	// later.
	if (m_reconnecttimer != null)
	    m_reconnecttimer.cancel();
	if (m_heartbeattimer != null)
	    m_heartbeattimer.cancel();
	m_reconnecttimer = null;
	m_heartbeattimer = null;
    }

    public	void
    setReconnectionDelay(int ms)
    {
	m_reconnectdelay = ms;
    }

    /**
     * While not connected, openConnection is tried every reconnection delay. A running timer is
     * kept.
     */
    public synchronized	void
    startReconnectionTimer()
    {
	if (m_reconnecttimer != null)
	    return;
	// Daemon timer thread; the first attempt comes after one delay, not at once, and ticks while
	// connected stop at openConnection's status check.
	m_reconnecttimer = new Timer("DataHubConnector reconnect", true);
	m_reconnecttimer.schedule(new TimerTask()
	    {
		public void
		run()
		{
		    openConnection();
		}
	    }, m_reconnectdelay, m_reconnectdelay);
    }

    public	void
    setHeartbeatTimes(int heartbeat_ms, int timeout_ms)
    {
	m_heartbeat = heartbeat_ms;
	m_timeout = timeout_ms;
    }

    /**
     * While connected, a heartbeat goes out every heartbeat time, and a connection that has
     * received nothing for the timeout is dropped. A running timer is kept.
     */
    public synchronized	void
    startHeartbeatTimers()
    {
	if (m_heartbeattimer != null)
	    return;
	m_heartbeattimer = new Timer("DataHubConnector heartbeat", true);
	m_heartbeattimer.schedule(new TimerTask()
	    {
		public void
		run()
		{
		    // Ticks while disconnected or still connecting do nothing, so the timer can run for
		    // the connector's whole life.
		    if (m_status != STATUS_CONNECTED)
			return;
		    // Example: with a timeout of 10000 ms, a tick 12000 ms after the last line closes with
		    // Timed out, while one at 8000 ms sends (heartbeat).
		    if (System.currentTimeMillis() - m_lastreceived > m_timeout)
			closeConnection("Timed out");
		    else
			sendCommand(new String[] {"heartbeat"});
		}
	    }, m_heartbeat, m_heartbeat);
    }

    /**
     * Flag 1 asks for every point of the domain now, flag 2 for its later changes.
     */
    public	String
    registerDomain(String domain, int flags)
    {
	return sendCommand(new String[] {"register", domain, String.valueOf(flags)});
    }

    /**
     * Returns null once the write is sent, or the reason it could not be.
     */
    public	String
    writePoint(String name, int type, String value, boolean create, boolean force)
    {
	// Booleans go as 1 or 0 and the type as its decimal code. Example: writePoint("d:x", 3, "a b",
	// false, true) sends (write d:x 3 "a b" 0 1).
	return sendCommand(new String[] {"write", qualify(name), String.valueOf(type), value,
		create ? "1" : "0", force ? "1" : "0"});
    }

    public	String
    writePoint(String name, double value, boolean create, boolean force)
    {
	// String.valueOf gives Java's double text, such as 2.0 or 1.0E10.
	return writePoint(name, DataHubPoint.PT_TYPE_REAL, String.valueOf(value), create, force);
    }

    /**
     * Returns null once sent, or the reason it could not be.
     */
    synchronized String
    sendCommand(String[] args)
    {
	// Null before the first connection and after a drop, checked under the same lock that
	// dropConnection uses to clear it.
	if (m_writer == null)
	    return "Not connected";
	// Example: {"auth", "u", "p w"} becomes (auth u "p w") followed by a newline.
	StringBuilder msg = new StringBuilder("(");
	for (int i = 0; i < args.length; i++) {
	    if (i > 0)
		msg.append(' ');
	    msg.append(quote(args[i]));
	}
	msg.append(")\n");
	try {
	    m_writer.write(msg.toString());
	    // Flushed per command, so each line leaves at once instead of waiting in the writer's
	    // buffer.
	    m_writer.flush();
	} catch (IOException e) {
	    // A write failure only returns its message; the connection stays until the reader or the
	    // heartbeat drops it.
	    return e.getMessage();
	}
	return null;
    }

    static String
    quote(String arg)
    {
	// An empty argument starts as not plain, so it is written as two quote characters and still
	// counts as an argument.
	boolean plain = arg.length() > 0;
	for (int i = 0; plain && i < arg.length(); i++) {
	    char c = arg.charAt(i);
	    plain = !Character.isWhitespace(c) && "()\"\\".indexOf(c) == -1;
	}
	if (plain)
	    return arg;
	// Backslashes are doubled before quotes are escaped, so the backslash added for a quote is not
	// doubled again: a"b becomes "a\"b".
	return "\"" + arg.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * Splits "(cmd arg ...)" into its unquoted arguments.
     */
    static String[]
    parseMessage(String line)
    {
	ArrayList<String> args = new ArrayList<String>();
	// With no opening parenthesis indexOf gives -1, so parsing starts at the first character.
	int i = line.indexOf('(') + 1;
	int len = line.length();
	while (i < len) {
	    char c = line.charAt(i);
	    if (Character.isWhitespace(c)) {
		i++;
	    } else if (c == ')') {
		break;
	    } else if (c == '"') {
		StringBuilder arg = new StringBuilder();
		// A backslash takes the next character literally, so \" and \\ come back as " and \; a
		// missing closing quote ends the argument at the end of the line.
		for (i++; i < len && line.charAt(i) != '"'; i++) {
		    if (line.charAt(i) == '\\' && i + 1 < len)
			i++;
		    arg.append(line.charAt(i));
		}
		// Steps past the closing quote.
		i++;
		args.add(arg.toString());
	    } else {
		int start = i;
		// A bare argument ends at whitespace, a parenthesis or a quote: (success x "a b") gives
		// success, x and a b.
		while (i < len && !Character.isWhitespace(line.charAt(i)) && "()\"".indexOf(line.charAt(i)) == -1)
		    i++;
		args.add(line.substring(start, i));
	    }
	}
	return args.toArray(new String[args.size()]);
    }

    static String
    join(String[] args, int from)
    {
	// Example: from 4, {"error","5","x","y","a","b"} gives "a b", and a start at or past the end
	// gives an empty string; the message's quoting and repeated spaces are not kept.
	StringBuilder text = new StringBuilder();
	for (int i = from; i < args.length; i++) {
	    if (i > from)
		text.append(' ');
	    text.append(args[i]);
	}
	return text.toString();
    }

    /**
     * point and echo carry NAME TYPE VALUE CONFIDENCE QUALITY SECURITY LOCKED SECONDS
     * NANOSECONDS FLAGS and update the cached point in place.
     */
    void
    handleMessage(String[] args)
    {
	// A blank line, or one holding only (), parses to no arguments and is ignored.
	if (args.length == 0)
	    return;
	String cmd = args[0];
	if (cmd.equals("point") || cmd.equals("echo")) {
	    DataHubPoint point = lookupPoint(args[1]);
	    // The value text is args[3] and its type code args[2]. A point message with fewer than
	    // eleven arguments or a non-numeric field throws, which ends the reader and drops the
	    // connection.
	    point.setValueFromString(args[3], Integer.parseInt(args[2]));
	    point.setInfo(Integer.parseInt(args[4]), Integer.parseInt(args[5]),
		    Integer.parseInt(args[6]), Integer.parseInt(args[7]),
		    Integer.parseInt(args[8]), Integer.parseInt(args[9]),
		    Integer.parseInt(args[10]));
	    // The flag is true only for echo, so the dispatcher can tell the two commands apart.
	    m_dispatcher.onInternalPointChange(point, cmd.equals("echo"));
	} else if (cmd.equals("alive")) {
	    m_dispatcher.onAlive();
	} else if (cmd.equals("success")) {
	    // A success with no arguments reports an empty string for both parts.
	    m_dispatcher.onSuccess(args.length > 1 ? args[1] : "", join(args, 2));
	} else if (cmd.equals("error")) {
	    m_dispatcher.onError(Integer.parseInt(args[1]), args[2],
		    args.length > 3 ? args[3] : "", join(args, 4));
	} else {
	    // Any other command goes to the dispatcher whole, with its name at index 0.
	    m_dispatcher.onAsyncMessage(args);
	}
    }
}
