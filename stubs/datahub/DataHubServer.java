// Stands in for a DataHub server, which cannot be had here: it listens on localhost and speaks the
// DataHub line protocol that elvofen.DataHubConnector uses, keeping the points that clients write.
// Usage: java datahub.DataHubServer [port (4600; 0 takes a free one)] [user:password]
package datahub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers only heartbeat, auth, register and write, and replies error 2 to any other command,
 * whereas a full DataHub server accepts many more commands; the points it holds live only in this
 * map in memory and are lost when the process ends.
 */
public class DataHubServer
{
	ServerSocket m_listener;
	String m_auth;
	final Map<String,Point> m_points = new HashMap<String,Point>();
	final List<Client> m_clients = new ArrayList<Client>();

	static class Point
	{
		String name;
		int type;
		String value;
		long millis;
	}

	public DataHubServer(int port, String userColonPassword) throws IOException
	{
		m_listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		m_auth = userColonPassword;
	}

	public int getPort()
	{
		return m_listener.getLocalPort();
	}

	/**
	 * Accepts clients on a daemon thread.
	 */
	public void start()
	{
		Thread t = new Thread("DataHubServer accept")
		{
			public void run()
			{
				accept();
			}
		};
		t.setDaemon(true);
		t.start();
	}

	void accept()
	{
		try {
			while (true) {
				Client c = new Client(m_listener.accept());
				synchronized (m_clients) {
					// A client accepted while close() ran is closed here, as close() missed it.
					if (m_listener.isClosed()) {
						c.close();
						return;
					}
					m_clients.add(c);
				}
				c.start();
			}
		} catch (IOException e) {
		}
	}

	public void close()
	{
		try {
			m_listener.close();
		} catch (IOException e) {
		}
		synchronized (m_clients) {
			for (Client c : m_clients)
				c.close();
		}
	}

	/**
	 * The stored value as text, null if there is no such point.
	 */
	public String getValue(String qualifiedName)
	{
		synchronized (m_points) {
			Point p = m_points.get(qualifiedName);
			return p == null ? null : p.value;
		}
	}

	class Client extends Thread
	{
		Socket m_socket;
		Writer m_out;
		boolean m_authed;
		Map<String,Integer> m_domains = new HashMap<String,Integer>();

		Client(Socket socket) throws IOException
		{
			m_socket = socket;
			m_out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			m_authed = (m_auth == null);
			setDaemon(true);
		}

		public void run()
		{
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(m_socket.getInputStream(), "UTF-8"));
				String line;
				while ((line = in.readLine()) != null) {
					List<String> args = parse(line);
					if (!args.isEmpty())
						handle(args);
				}
			} catch (IOException e) {
			}
			synchronized (m_clients) {
				m_clients.remove(this);
			}
			close();
		}

		void close()
		{
			try {
				m_socket.close();
			} catch (IOException e) {
			}
		}

		void send(String... args)
		{
			StringBuilder msg = new StringBuilder("(");
			for (int i = 0; i < args.length; i++)
				msg.append(i > 0 ? " " : "").append(quote(args[i]));
			synchronized (this) {
				try {
					m_out.write(msg.append(")\n").toString());
					m_out.flush();
				} catch (IOException e) {
				}
			}
		}

		void error(int status, String text, List<String> args)
		{
			List<String> msg = new ArrayList<String>();
			msg.add("error");
			msg.add(String.valueOf(status));
			msg.add(text);
			msg.addAll(args);
			send(msg.toArray(new String[msg.size()]));
		}

		void sendPoint(String kind, Point p)
		{
			send(kind, p.name, String.valueOf(p.type), p.value, "100", "192", "0", "0",
				String.valueOf(p.millis / 1000), String.valueOf((p.millis % 1000) * 1000000), "0");
		}

		void handle(List<String> args)
		{
			String cmd = args.get(0);
			try {
				if (cmd.equals("heartbeat")) {
					send("alive");
				} else if (cmd.equals("auth")) {
					if (m_auth != null && !m_auth.equals(args.get(1) + ":" + args.get(2))) {
						error(23, "bad user name or password", args.subList(0, 2));
					} else {
						m_authed = true;
						send("success", "auth", args.get(1));
					}
				} else if ((cmd.equals("register") || cmd.equals("write")) && !m_authed) {
					error(23, "bad user name or password", args);
				} else if (cmd.equals("register")) {
					int flags = Integer.parseInt(args.get(2));
					String domain = args.get(1);
					synchronized (m_points) {
						m_domains.put(domain, flags);
						send("success", "register", domain, args.get(2));
						if ((flags & 1) != 0) {
							for (Point p : m_points.values())
								if (p.name.startsWith(domain + ":"))
									sendPoint("point", p);
						}
					}
				} else if (cmd.equals("write")) {
					write(args);
				} else {
					error(2, "unknown command", args);
				}
			} catch (RuntimeException e) {
				error(1, "bad arguments: " + e, args);
			}
		}

		void write(List<String> args)
		{
			String name = args.get(1);
			int type = Integer.parseInt(args.get(2));
			String value = args.get(3);
			boolean create = args.get(4).equals("1");
			boolean force = args.get(5).equals("1");
			try {
				if (type == 1)
					Double.parseDouble(value);
				else if (type == 2)
					Integer.parseInt(value);
				else if (type != 0)
					throw new NumberFormatException("type " + type);
			} catch (NumberFormatException e) {
				error(5, "bad value for type " + type, args);
				return;
			}
			synchronized (m_points) {
				Point p = m_points.get(name);
				if (p == null && !create) {
					error(4, "point does not exist", args);
					return;
				}
				if (p == null) {
					p = new Point();
					p.name = name;
					m_points.put(name, p);
				}
				boolean changed = p.value == null || p.type != type || !p.value.equals(value);
				p.type = type;
				p.value = value;
				p.millis = System.currentTimeMillis();
				System.out.println("write " + name + " = " + value + " (type " + type + ")");
				send("success", "write", name);
				if (!changed && !force)
					return;
				sendPoint("echo", p);
				String domain = name.substring(0, Math.max(name.indexOf(':'), 0));
				synchronized (m_clients) {
					for (Client c : m_clients) {
						Integer flags = c.m_domains.get(domain);
						if (c != this && flags != null && (flags & 2) != 0)
							c.sendPoint("point", p);
					}
				}
			}
		}
	}

	static String quote(String arg)
	{
		if (!arg.isEmpty() && !arg.matches(".*[\\s()\"\\\\].*"))
			return arg;
		return "\"" + arg.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static List<String> parse(String line)
	{
		List<String> args = new ArrayList<String>();
		int i = line.indexOf('(') + 1;
		while (i < line.length() && line.charAt(i) != ')') {
			char c = line.charAt(i);
			StringBuilder arg = new StringBuilder();
			if (Character.isWhitespace(c)) {
				i++;
				continue;
			} else if (c == '"') {
				for (i++; i < line.length() && line.charAt(i) != '"'; i++) {
					if (line.charAt(i) == '\\' && i + 1 < line.length())
						i++;
					arg.append(line.charAt(i));
				}
				i++;
			} else {
				for (; i < line.length() && !Character.isWhitespace(line.charAt(i))
						&& "()\"".indexOf(line.charAt(i)) == -1; i++)
					arg.append(line.charAt(i));
			}
			args.add(arg.toString());
		}
		return args;
	}

	public static void main(String[] args) throws IOException
	{
		DataHubServer server = new DataHubServer(args.length > 0 ? Integer.parseInt(args[0]) : 4600,
				args.length > 1 ? args[1] : null);
		System.out.println("DataHub stand-in listening on localhost:" + server.getPort()
				+ (server.m_auth != null ? " (auth required)" : ""));
		server.accept();
	}
}
