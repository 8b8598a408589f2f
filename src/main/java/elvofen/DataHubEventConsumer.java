/*
 * Callbacks for point changes and echoes, messages, command success or error, and connection
 * state; DataHubBaseApplet implements them all, most as empty hooks.
 */
package elvofen;

public interface DataHubEventConsumer
{
	public void onPointChange(DataHubPoint point);
	public void onPointEcho(DataHubPoint point);
	public void onAsyncMessage(String[] args);
	public void onAlive();
	public void onSuccess(String cmd, String parms);
	public void onError(int status, String err_str, String cmd, String parms);
	public void onConnectionSuccess(String connhost, int connport);
	public void onConnectionFailure(String connhost, int connport, String reason);
	public void onConnecting(String connhost, int connport);
	public void onStatusChange(int oldstatus, int newstatus);
}
