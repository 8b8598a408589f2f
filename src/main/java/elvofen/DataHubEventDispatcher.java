/*
 * Adds onInternalPointChange, through which DataHubBaseApplet passes on each point update.
 */
package elvofen;

public interface DataHubEventDispatcher extends DataHubEventConsumer
{
	public void onInternalPointChange(DataHubPoint point, boolean is_echo);
}
