/*
 * Each test gets a fresh server from startServer, and stopAll tears it down together with every
 * applet listed in m_applets. Tests feed the server through write, acting as a separate client.
 * They wait on asynchronous updates with waitFor polling or with flush's marker round trip.
 */
package elvofen;

import static org.junit.Assert.fail;

import java.applet.Applet;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import datahub.DataHubServer;

/**
 * Base of the applet tests: a stand-in DataHub on a free localhost port, applets started against
 * it the way a page starts them, and everything stopped again after each test.
 */
public abstract class DataHubTestBase
{
	/**
	 * Tests may replace it with a server set up differently; stopAll closes whichever one is
	 * current.
	 */
	protected DataHubServer m_server;
	List<Applet> m_applets = new ArrayList<Applet>();

	@Before
	public void startServer() throws Exception
	{
		m_server = new DataHubServer(0, null);
		m_server.start();
	}

	/**
	 * Stops and destroys the applets in reverse order, which also takes the parents out of the
	 * shared DataHubRendezvous.
	 */
	@After
	public void stopAll()
	{
		for (int i = m_applets.size() - 1; i >= 0; i--) {
			m_applets.get(i).stop();
			m_applets.get(i).destroy();
		}
		m_applets.clear();
		m_server.close();
	}

	/**
	 * Gives the applet its parameters (host and port of m_server unless given), then runs init()
	 * and start().
	 */
	protected <T extends Applet> T startApplet(T applet, String... nameValuePairs)
	{
		Map<String,String> params = new HashMap<String,String>();
		// A trailing name without a value is ignored.
		for (int i = 0; i + 1 < nameValuePairs.length; i += 2)
			params.put(nameValuePairs[i], nameValuePairs[i + 1]);
		if (!params.containsKey("host"))
			params.put("host", "localhost");
		if (!params.containsKey("port"))
			params.put("port", String.valueOf(m_server.getPort()));
		try {
			// The stub supplies the parameters and a document base under examples, as a page
			// would.
			applet.setStub(new appletviewer.AppletPage.Stub(new File("examples/widgets.html").toURI().toURL(), params));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Recorded before init, so stopAll still tears the applet down if init or start throws.
		m_applets.add(applet);
		applet.init();
		applet.start();
		return applet;
	}

	/**
	 * Polls the condition for up to 5 s and fails with what when it never holds.
	 */
	protected static void waitFor(String what, BooleanSupplier condition)
	{
		// The condition is checked at least once, then again after each 20 ms sleep until 5 s have
		// passed; interruptions are ignored.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Writes a marker through the viewer's own connection and waits for it, so any write the
	 * widget sent before is at the server by then.
	 */
	protected void flush(DataHubViewer viewer)
	{
		viewer.writeValue(viewer.getPoint("Mark"), 1.5);
		// the echo comes after the widgets have handled every earlier point message
		waitFor("marker", () -> "1.5".equals(m_server.getValue("DataSim:Mark"))
				&& viewer.getPoint("Mark").getDoubleValue() == 1.5);
	}

	/**
	 * Writes a point into the server as another client and waits for its answer.
	 */
	protected void write(String name, int type, String value)
	{
		// A new socket for each call, closed by try-with-resources once the answer has been read.
		try (Socket s = new Socket("localhost", m_server.getPort())) {
			Writer out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
			// Backslashes are escaped before quotes, because the other order would double the
			// backslash added for each quote: say "hi" becomes say \"hi\".
			out.write("(write " + name + " " + type + " \""
				+ value.replace("\\", "\\\\").replace("\"", "\\\"") + "\" 1 1)\n");
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			String line;
			// Lines other than success and error are skipped; a closed stream or an error line
			// fails the test with that line.
			do {
				line = in.readLine();
				if (line == null || line.startsWith("(error"))
					fail("write " + name + ": " + line);
			} while (!line.startsWith("(success"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
