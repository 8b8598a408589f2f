/*
 * Checks DataHubConnector end to end against the server: the viewer table, widget writes and their
 * echo, refused logins and the link's connection colour. It also drives the connector directly,
 * with Recorder as its event sink. Recorder turns callbacks into short strings that the
 * connector's threads add while the test thread polls them, so the tests wait on exact strings or
 * on counts. Each test closes the connections it opened.
 */
package elvofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import datahub.DataHubServer;

public class DataHubConnectorTest extends DataHubTestBase
{
	/**
	 * Reads a table cell, or null while the row does not exist yet, so waitFor can poll before the
	 * row appears; columns 0 to 3 are checked as name, time, quality and value.
	 */
	static Object cell(DataHubViewer viewer, int row, int col)
	{
		return row < viewer.tablemodel.getRowCount() ? viewer.tablemodel.getValueAt(row, col) : null;
	}

	@Test
	public void viewerListsPointsAndUpdatesThemInPlace()
	{
		write("DataSim:Sine", 1, "0.5");
		DataHubViewer viewer = startApplet(new DataHubViewer());
		waitFor("Sine listed", () -> "0.5".equals(cell(viewer, 0, 3)));
		assertEquals("DataSim:Sine", cell(viewer, 0, 0));
		// Column 1 holds the date string, which is none only when no time stamp is set.
		assertNotEquals("none", cell(viewer, 0, 1));
		assertEquals("Good", cell(viewer, 0, 2));

		write("DataSim:Count", 2, "3");
		// A new point appends a row, and a known point is updated in place, so the count stays at
		// 2.
		waitFor("Count added", () -> viewer.tablemodel.getRowCount() == 2
				&& "3".equals(cell(viewer, 1, 3)));
		write("DataSim:Sine", 1, "0.75");
		waitFor("Sine updated", () -> "0.75".equals(cell(viewer, 0, 3)));
		assertEquals(2, viewer.tablemodel.getRowCount());
		assertTrue(viewer.label.getText(), viewer.label.getText().startsWith("Connected"));
	}

	@Test
	public void widgetWriteReachesServerAndComesBack()
	{
		write("DataSim:StringInput", 0, "start");
		DataHubViewer viewer = startApplet(new DataHubViewer());
		DataHubLink link = startApplet(new DataHubLink(), "name", "Link");
		DataHubEntryField field = startApplet(new DataHubEntryField(), "point", "StringInput", "editable", "yes");
		waitFor("field shows the point", () -> "start".equals(field.m_field.getText()));

		// Spaces and parentheses in the text exercise the quoting on the write path.
		field.m_field.setText("typed (text)");
		field.m_field.postActionEvent();
		waitFor("write at the server", () -> "typed (text)".equals(m_server.getValue("DataSim:StringInput")));
		// the viewer's table row changes only by the echo, the link's point by the server's point message
		waitFor("echo to the writer", () -> "typed (text)".equals(cell(viewer, 0, 3)));
		waitFor("change to the other client", () -> "typed (text)".equals(link.getPoint("StringInput").getStringValue()));
	}

	@Test
	public void refusedPasswordTurnsLoginFieldsPink() throws Exception
	{
		// Replaces the default server with one that requires a user name and password; the viewer
		// logs in with the matching pair.
		m_server.close();
		m_server = new DataHubServer(0, "user:secret");
		m_server.start();
		DataHubViewer viewer = startApplet(new DataHubViewer(), "login", "yes", "username", "user", "password", "secret");
		// A write that reaches row 0 of the table after login shows that the credentials were
		// accepted.
		viewer.writeValue(viewer.getPoint("Sine"), 1.5);
		waitFor("write accepted after auth", () -> "1.5".equals(cell(viewer, 0, 3)));
		assertNotEquals(Color.PINK, viewer.passentry.getBackground());

		// Reconnecting with a wrong password must mark both login fields pink and show the
		// server's error.
		viewer.passentry.setText("wrong");
		viewer.reconnect.doClick();
		waitFor("login fields pink", () -> Color.PINK.equals(viewer.userentry.getBackground())
				&& Color.PINK.equals(viewer.passentry.getBackground()));
		waitFor("error shown", () -> viewer.label.getText().startsWith("bad user name or password"));
	}

	@Test
	public void linkIsRedWithoutServerAndGreenOnceItIsUp() throws Exception
	{
		int port;
		// Binds and releases a loopback port, so that nothing listens on it when the link starts.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		DataHubLink link = startApplet(new DataHubLink(), "name", "Link", "port", String.valueOf(port));
		// With no server on the port, the first attempt fails and the link is red.
		assertEquals(Color.red, link.getBackground());
		// the applet's 3 s reconnection delay, shortened
		link.m_connector.cleanup();
		link.m_connector.setReconnectionDelay(100);
		link.m_connector.startReconnectionTimer();

		// A server on the same port lets the timer's next attempt succeed; closing it must turn
		// the link red again.
		DataHubServer server = new DataHubServer(port, null);
		server.start();
		try {
			waitFor("green after reconnection", () -> Color.green.equals(link.getBackground()));
		} finally {
			server.close();
		}
		waitFor("red when the server goes away", () -> Color.red.equals(link.getBackground()));
	}

	/**
	 * Records the connector's events as short text.
	 */
	static class Recorder implements DataHubEventDispatcher
	{
		/**
		 * Synchronized because connector threads add events while the test thread reads them;
		 * iterating still needs the list's own lock, which count takes.
		 */
		List<String> m_events = Collections.synchronizedList(new ArrayList<String>());

		/**
		 * Point messages and echoes of the connector's own writes are told apart by prefix and
		 * carry the full name and string value.
		 */
		public void onInternalPointChange(DataHubPoint point, boolean is_echo)
		{
			m_events.add((is_echo ? "echo " : "point ") + point.getName() + "=" + point.getStringValue());
		}
		public void onAlive() { m_events.add("alive"); }
		public void onError(int status, String err_str, String cmd, String parms) { m_events.add("error " + status + " " + cmd); }
		public void onConnectionSuccess(String connhost, int connport) { m_events.add("connected"); }
		public void onConnectionFailure(String connhost, int connport, String reason) { m_events.add("failure " + reason); }
		public void onPointChange(DataHubPoint point) {}
		public void onPointEcho(DataHubPoint point) {}
		public void onAsyncMessage(String[] args) {}
		public void onSuccess(String cmd, String parms) {}
		public void onConnecting(String connhost, int connport) {}
		public void onStatusChange(int oldstatus, int newstatus) {}

		int count(String prefix)
		{
			synchronized (m_events) {
				int n = 0;
				for (String e : m_events)
					if (e.startsWith(prefix))
						n++;
				return n;
			}
		}
	}

	DataHubConnector connector(Recorder recorder, int port)
	{
		DataHubConnector conn = new DataHubConnector(recorder);
		conn.setConnectionParms("localhost", port, null, null);
		conn.setDefaultDomain("DataSim");
		conn.initializePointCache();
		return conn;
	}

	@Test
	public void quotedValuesRoundTripAndNamesTakeTheDefaultDomain()
	{
		Recorder r = new Recorder();
		DataHubConnector conn = connector(r, m_server.getPort());
		DataHubPoint point = conn.lookupPoint("Text");
		assertEquals("DataSim:Text", point.getName());
		assertSame(point, conn.lookupPoint("DataSim:Text"));
		assertEquals("Other:Text", conn.lookupPoint("Other:Text").getName());

		conn.openConnection();
		try {
			// Each value covers one quoting case: empty, spaces, quotes, a backslash, parentheses
			// and a tab; writePoint returns null once the write is sent, and the echo must carry
			// the exact text.
			for (String value : new String[] {"", "two words", "say \"hi\"", "back\\slash", "(x)", "tab\tin"}) {
				assertNull(conn.writePoint("Text", DataHubPoint.PT_TYPE_STRING, value, true, true));
				waitFor("echo of " + value, () -> r.m_events.contains("echo DataSim:Text=" + value));
				assertEquals(value, m_server.getValue("DataSim:Text"));
			}
			// Writes update the cached point instead of replacing it.
			assertSame(point, conn.lookupPoint("Text"));
		} finally {
			conn.closeConnection("done");
		}
	}

	@Test
	public void failuresAreReportedOncePerConnection() throws Exception
	{
		Recorder r = new Recorder();
		DataHubConnector conn = connector(r, m_server.getPort());
		// Before openConnection, a write returns a non-null result instead of being sent.
		assertNotNull(conn.writePoint("X", 1.0, true, true));

		// Short heartbeat times, so alive events arrive within the test and the silent link below
		// is dropped quickly.
		conn.setHeartbeatTimes(50, 200);
		conn.startHeartbeatTimers();
		conn.openConnection();
		try {
			// abc cannot be a real, so the server refuses the write with error 5, reported once.
			conn.writePoint("X", DataHubPoint.PT_TYPE_REAL, "abc", true, true);
			waitFor("refused write", () -> r.count("error 5 write") == 1);

			// a closed connection replaced by a new one: its reader must not report the new one
			conn.closeConnection("bye");
			conn.openConnection();
			conn.writePoint("X", 2.5, true, true);
			waitFor("echo on the new connection", () -> r.m_events.contains("echo DataSim:X=2.5"));
			// The pause gives the old connection's reader time to report; exactly one failure may
			// be counted by then.
			Thread.sleep(300);
			assertEquals(r.m_events.toString(), 1, r.count("failure"));
			assertTrue("heartbeats answered", r.count("alive") > 1);

			// Closing the server breaks the live link, which is the second failure.
			m_server.close();
			waitFor("broken link reported", () -> r.count("failure") == 2);

			// The socket accepts the connection in its backlog but never answers, so
			// onConnectionSuccess still fires and only the heartbeat timeout ends it: the third
			// connection and the third failure.
			try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
				conn.setConnectionParms("localhost", silent.getLocalPort(), null, null);
				conn.openConnection();
				waitFor("silent link dropped", () -> r.m_events.contains("failure Timed out"));
			}
			assertEquals(3, r.count("failure"));
			assertEquals(3, r.count("connected"));
		} finally {
			conn.closeConnection("done");
			conn.cleanup();
		}
	}
}
