// Stand-in for a browser's applet host: it reads the <applet> tags of an HTML page and runs each
// applet in one window with its <param> values. Only what the applets call is here.
package appletviewer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletPage
{
	static final Pattern APPLET = Pattern.compile("<applet\\b([^>]*)>(.*?)</applet>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	static final Pattern PARAM = Pattern.compile("<param\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
	static final Pattern ATTR = Pattern.compile("(\\w+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

	/**
	 * Gives an applet its parameters (names in any case) and the page's addresses.
	 */
	public static class Stub implements AppletStub
	{
		URL m_docbase;
		Map<String,String> m_params = new HashMap<String,String>();
		Applet m_applet;

		public Stub(URL documentBase, Map<String,String> params)
		{
			m_docbase = documentBase;
			for (Map.Entry<String,String> e : params.entrySet())
				m_params.put(e.getKey().toLowerCase(), e.getValue());
		}

		/**
		 * Always true in this stub; a real applet host reports an applet active only between start
		 * and stop.
		 */
		public boolean isActive() { return true; }
		public URL getDocumentBase() { return m_docbase; }
		public URL getCodeBase()
		{
			try {
				// The codebase attribute of an applet tag is ignored here: the code base is always
				// the page's folder, where a browser host would use the attribute.
				return new URL(m_docbase, ".");
			} catch (Exception e) {
				return m_docbase;
			}
		}
		public String getParameter(String name) { return m_params.get(name.toLowerCase()); }
		/**
		 * No applet context is given, unlike a browser host, which supplies one.
		 */
		public AppletContext getAppletContext() { return null; }
		public void appletResize(int width, int height)
		{
			if (m_applet != null)
				m_applet.setSize(width, height);
		}
	}

	static Map<String,String> attributes(String text)
	{
		Map<String,String> attrs = new HashMap<String,String>();
		Matcher m = ATTR.matcher(text);
		while (m.find()) {
			String value = m.group(3) != null ? m.group(3) : m.group(4) != null ? m.group(4) : m.group(5);
			attrs.put(m.group(1).toLowerCase(), value);
		}
		return attrs;
	}

	public static void main(String[] args) throws Exception
	{
		File page = new File(args[0]);
		URL base = page.toURI().toURL();
		String html = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
		final List<Applet> applets = new ArrayList<Applet>();
		Frame frame = new Frame(page.getName());
		frame.setLayout(new FlowLayout(FlowLayout.LEFT));

		Matcher m = APPLET.matcher(html);
		while (m.find()) {
			Map<String,String> tag = attributes(m.group(1));
			Map<String,String> params = new HashMap<String,String>();
			Matcher p = PARAM.matcher(m.group(2));
			while (p.find()) {
				Map<String,String> param = attributes(p.group(1));
				params.put(param.get("name"), param.get("value"));
			}
			String code = tag.get("code").replaceAll("\\.class$", "");
			Applet applet = (Applet)Class.forName(code).newInstance();
			Stub stub = new Stub(base, params);
			stub.m_applet = applet;
			applet.setStub(stub);
			applet.setSize(Integer.parseInt(tag.get("width")), Integer.parseInt(tag.get("height")));
			applet.setPreferredSize(applet.getSize());
			// As in a browser, an applet is displayable for init() and shown once started.
			applet.setVisible(false);
			frame.add(applet);
			applets.add(applet);
		}
		frame.setSize(1200, 900);
		frame.setVisible(true);
		// The layout keeps each applet at its tag's size, even where init() sizes it otherwise.
		for (Applet applet : applets)
			applet.init();
		for (Applet applet : applets) {
			applet.start();
			applet.setVisible(true);
		}
		frame.validate();

		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				for (Applet applet : applets) {
					applet.stop();
					applet.destroy();
				}
				System.exit(0);
			}
		});
	}
}
