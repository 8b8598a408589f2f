/*
 * An applet that does nothing but call stop from init.
 */
package elvofen;

import java.applet.Applet;

public class DataHubDummy extends Applet
{
	@Override
	public	void
	init()
	{
		stop();
	}
}
