/*
 * Counts nested setAdjusting calls, so isAdjusting stays true until every on is matched by an off;
 * extra offs stop at zero.
 */
package elvofen;

public class DataHubAdjustable extends DataHubListener
{
	private int adjusting=0;

	@Override
	public void init()
	{
		super.init();
	}

	public	void
	setAdjusting(boolean on)
	{
		adjusting += (on ? 1 : -1);
		if (adjusting < 0) adjusting = 0;
	}

	public	boolean
	isAdjusting()
	{
		if (adjusting != 0) return true;
		else return false;
	}

	public	void
	resetAdjusting()
	{
		adjusting = 0;
	}
}
