/*
 * Runs a DataHub connection inside an applet and passes point updates on to listeners and child
 * applets. init builds the connector from the host, port, user, password and domain fields, so
 * getArgs or the setters have to fill them first. init also registers the applet with a
 * rendezvous. startConnection then starts the timers and opens the link. onInternalPointChange
 * hands each change to the point's listeners, then to child applets without their own points, then
 * to the onPointChange or onPointEcho hook. stop and destroy take it all down, and the empty on
 * methods are hooks for subclasses.
 */
package elvofen;

import java.applet.Applet;
import java.awt.Color;
import java.net.URL;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.ButtonGroup;

//
// DataHubBaseApplet
//
// This class contains the base functionality for DataHubViewer applets.
// To create a viewer applet, extend this class then add viewer objects to the
// Panel area of this class using the add() method.
//
public class DataHubBaseApplet extends Applet implements DataHubEventDispatcher
{
	/**
	 * Created in init and cleared by stop, so writeValue, getPoint and startConnection expect init
	 * to have run.
	 */
	public	DataHubConnector m_connector;
	public String		m_host;
	public int		m_port;
	public String		m_domain;
	public String		m_name;
	public String		m_username;
	public String		m_password;
    public Color  m_bgcolor;
    public Color  m_fgcolor;
    DataHubRendezvous m_rendezvous;
    ButtonGroup m_currentbuttongroup;


    @Override
    public	void
    destroy()
    {
	// stop nulls each field after releasing it, so a destroy that follows a stop finds nothing
	// left to close.
	stop();
    }

    @Override
    public	void
    stop()
    {
	if (m_rendezvous != null) m_rendezvous.RemoveParent(this);
	m_rendezvous = null;
	m_children = null;
	if (m_connector != null) {
	    m_connector.closeConnection("Shutting down");
	    m_connector.cleanup();
	    // Clearing the field makes a repeated stop skip the close and cleanup.
	    m_connector = null;
	}
    }

    /**
     * Child applets; every access locks the list itself. stop sets it to null and init makes a new
     * one.
     */
    LinkedList m_children = new LinkedList();


    public boolean
    removeChild(Applet child)
    {
	boolean status = false;
	synchronized (m_children) {
	    // Returns false when the child was never added, so callers can tell a real removal.
	    if (m_children.contains(child)) {
		m_children.remove(child);
		status = true;
	    }
	}
	return status;
    }

    public boolean
    addChild(Applet child)
    {
	boolean status = false;
	synchronized (m_children) {
	    // Adding the same child twice returns false and leaves one entry, so each child is updated
	    // once per change.
	    if (!m_children.contains(child)) {
		m_children.add(child);
		status = true;
	    }
	}
	return status;
    }
    
    public void
    setHost(String host)
    {
        m_host = host;
    }

    public void
    setPort(int port)
    {
        m_port = port;
    }

    public void
    setDomain(String domain)
    {
        m_domain = domain;
    }

    public	void
    setHost(String host, int port, String domain)
    {
        setHost(host);
        setPort(port);
        setDomain(domain);
    }

    public	void
    setUser(String username)
    {
        m_username = username;
    }

    public	void
    setPassword(String password)
    {
        m_password = password;
    }

    public	void
    setUser(String username, String password)
    {
        setUser(username);
        setPassword(password);
    }

    public void
    getArgs()
    {
	// Defaults are name DataHubViewer, domain DataSim, port 4600, white background and black
	// foreground.
	m_name = getStringParam("name", "DataHubViewer");
	m_domain = getStringParam("domain", "DataSim");
	m_host = getStringParam("host", null);
	m_port = getIntParam("port", 4600);
	m_bgcolor = getColorParam("bgcolor",Color.white);
	m_fgcolor = getColorParam("fgcolor",Color.black);
	m_username = getStringParam("username",null);
	m_password = getStringParam("password",null);
	// With no host parameter, the host the page came from is used; if the document base cannot be
	// read, localhost.
	if (m_host == null) {
	    try {
		URL docroot=getDocumentBase();
		m_host = docroot.getHost();
	    } catch (Exception e) {
        m_host = "localhost";
	    }
	}
    }

    public Color
    getColorParam(String param, Color dflt)
    {
        try {
            String tmp;
            if ((tmp = this.getParameter(param)) != null) {
                // The parameter is a decimal int of packed RGB, so 16711680 gives red; anything
                // unparsable keeps the default.
                dflt = new Color(Integer.parseInt(tmp));
            }
        } catch (Exception e) {
        }
        return dflt;
    }

    public int
    getIntParam(String param, int dflt)
    {
        try {
            String tmp;
            // A missing or unparsable parameter returns the default, since the parse exception is
            // swallowed.
            if ((tmp = this.getParameter(param)) != null) {
        	dflt = Integer.parseInt(tmp);
            }
        } catch (Exception e) {
        }
        return dflt;
    }

    public double
    getDoubleParam(String param, double dflt)
    {
        try {
            String tmp;
            if ((tmp = this.getParameter(param)) != null) {
                dflt = Double.parseDouble(tmp);
            }
        } catch (Exception e) {
        }
        return dflt;
    }


    public String
    getStringParam(String param, String dflt)
    {
        try {
            String tmp;
            if ((tmp = this.getParameter(param)) != null) {
                dflt = tmp;
            }
        } catch (Exception e) {
        }
        return dflt;
    }


    public boolean
    getBooleanParam(String param, boolean dflt)
    {
        try {
            String tmp;
            if ((tmp = this.getParameter(param)) != null) {
                // Only yes, true or 1, in any case, give true; any other present value, such as no
                // or 2, gives false, not the default.
                if ((tmp.compareToIgnoreCase("yes") == 0)
                ||  (tmp.compareToIgnoreCase("true") == 0)
                ||  (tmp.compareToIgnoreCase("1") == 0)) {
                    dflt = true;
                } else {
                    dflt = false;
                }
            }
        } catch (Exception e) {
        }

        return dflt;
    }

    public DataHubConnector
    getConnector()
    {
    	return m_connector;
    }

    public boolean
    writeValue(DataHubPoint point, String value)
    {
    	// A null result from writePoint is read as success, so true means no error came back.
    	return (m_connector.writePoint(point.getName(), point.getType(), value, true, true) == null);
    }
    
    public boolean
    writeValue(DataHubPoint point, double value)
    {
    	return (m_connector.writePoint(point.getName(), value, true, true) == null);
    }

    public void onConnectionStatus(String msg)
    {
    }

    public boolean
    startConnection()
    {
    	boolean result = false;
    	try {
	    	// The timers are started before openConnection. Any exception sends its message to
	    	// onConnectionStatus and yields false.
	    	m_connector.startReconnectionTimer();
	    	m_connector.startHeartbeatTimers();
	    	m_connector.openConnection();
    		result = true;
    	} catch (Exception e) {
    		onConnectionStatus(e.getMessage());
    	}
    	return result;
    }
    

    @Override
    public	void
    init()
    {
	// The connector gets this applet as its dispatcher, so connection events and point changes
	// come back through the methods below.
	m_connector = new DataHubConnector(this);
	m_connector.setConnectionParms(m_host, m_port, m_username, m_password);
	m_connector.setDefaultDomain(m_domain);
	m_connector.initializePointCache();
	// stop() dropped the child list, so a restarted applet needs a new one for its children.
	m_children = new LinkedList();
	m_rendezvous = new DataHubRendezvous();
	m_rendezvous.AddParent(this);
	m_connector.setReconnectionDelay(3000);
	m_connector.setHeartbeatTimes(2000, 5000);
    }


    public DataHubPoint
    getPoint(String pointname)
    {
	return m_connector.lookupPoint(pointname);
    }


    public void
    onInternalPointChange(DataHubPoint point, boolean is_echo)
    {
    	// Listeners run while the listener list is locked. A failing listener is reported and does
    	// not stop the rest.
    	synchronized(point.getListeners()) {
    		ListIterator it = point.getListeners().listIterator();
    		while (it.hasNext()) {
    			try {
    				DataHubListener dhl = (DataHubListener)it.next();
    				dhl.setValue(point, is_echo);
    			} catch (Exception e) {
    				onConnectionStatus("Error informing listener: "+e.getMessage());
    			}
    		}
    	}
    	// After stop the list is null, so updates that still arrive skip the children.
    	if (m_children != null) {
    	synchronized(m_children) {
    	    // Update children's data
    	    ListIterator it = m_children.listIterator();
    	    while (it.hasNext()) {
    	    	try {
    	    		DataHubListener dhl = (DataHubListener)it.next();
    	    			// apply the generic updates only to children that do not have their own points
    	    		if (dhl.m_pointnames.isEmpty()) {
    	    			dhl.setValue(point, is_echo);
    	    		}
    	    	} catch (Exception e) {
			onConnectionStatus("Error informing applets: "+e.getMessage());
    	    	}
    	    }
    	}
    	}
    	// The subclass hook runs last, after every listener and child has seen the value.
    	if (is_echo)
    	    onPointEcho(point);
    	else
    	    onPointChange(point);
    }


    public void	onPointChange(DataHubPoint point)
    {
    }


    public void	onPointEcho(DataHubPoint point)
    {
    }


    public void	onAsyncMessage(String[] args)
    {
    }


    public void	onError(int status, String err_str,
            String cmd, String parms)
    {
    }


    public void	onSuccess(String cmd, String parms) 
    {
    }


    public void	onAlive() 
    {
    }


    public void	onConnectionSuccess(String connhost, int connport) 
    {
	// The status methods report through onConnectionStatus, which does nothing here unless a
	// subclass overrides it.
	onConnectionStatus("Connected");
    }


    public void	onConnectionFailure(String connhost, int connport, String reason)
    {
	onConnectionStatus("Disconnected: "+reason);
    }


    public void	onConnecting(String connhost, int connport)
    {
	onConnectionStatus("Connecting");
    }

    public void	onStatusChange(int oldstatus, int newstatus)
    {
    }

}
