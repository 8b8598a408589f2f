/*
 * Shows every data point received from the hub in a four-column table of name, date, quality and
 * value, with a status line above it. The point callbacks add rows; each point carries a PointData
 * in its user data giving its table row. On each successful connection every row index is reset to
 * -1, so points take rows again in the order they next arrive and existing rows are reused. An
 * optional login bar lets the user enter new credentials and reconnect.
 */
package elvofen;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class DataHubViewer extends DataHubBaseApplet implements DataHubEventConsumer
{
  /**
   * The table row given to a point; -1 means the row must be assigned again on the next update.
   */
  private class PointData
  {
     int indx;
     PointData(int i) { indx = i; }
  }

  // Screen Elements
  JTable    pointtable;
  DefaultTableModel   tablemodel;
  JScrollPane scrollpane;
  JLabel      label;
  JButton     reconnect;
  JTextField  userentry;
  JPasswordField passentry;
  JPanel      toppanel;
  JPanel      loginpanel;
  boolean     showlogin;

  /**
   * The next row index to hand out; reset to zero on each connection.
   */
  int         m_nextindx=0;
  String      colwidths;
  int[]       colvals;

  @Override
  public void init()
  {
    getArgs();

    setSize(600,200);
    setLayout(new BorderLayout());
    setBackground(m_bgcolor);
    setForeground(m_fgcolor);

    setName(m_name);

    // getArgs runs before super.init, so the colours, name and connection settings it fills in are
    // ready for the base setup.
    super.init();

    // Add an entry field if we are testing

    if(getStringParam("testing", null) != null)
    {
        DataHubEntryField item = new DataHubEntryField();
        item.m_pointnames.put("StringInput", "StringInput");
        item.m_parentname = "DataHubViewer";
        item.addPoint("StringInput");
        item.m_editable=true;
        item.init();
        super.add(item, java.awt.BorderLayout.SOUTH);
    }

    colwidths = getStringParam("colwidths",null);
    showlogin = getBooleanParam("login",false);

    tablemodel = new DefaultTableModel();
    pointtable = new JTable(tablemodel);
    scrollpane = new JScrollPane(pointtable);
    // The credential fields are created even when no login bar is shown, because HighlightLogin
    // and the reconnect listener use them.
    userentry = new JTextField(m_username,20);
    passentry = new JPasswordField(m_password,20);
    toppanel  = new JPanel(new BorderLayout());
    toppanel.add((label=new JLabel()), BorderLayout.NORTH);

    if(showlogin)
    {
        loginpanel = new JPanel();
        loginpanel.setLayout(new BoxLayout(loginpanel, BoxLayout.X_AXIS));
        loginpanel.add(new JLabel("User Name:  "));
        loginpanel.add(userentry, BorderLayout.WEST);
        loginpanel.add(new JLabel("        Password:  "));
        loginpanel.add(passentry, BorderLayout.EAST);
        loginpanel.add(new JLabel("        "));
        loginpanel.add(reconnect = new JButton("Reconnect"));
        toppanel.add(loginpanel, BorderLayout.SOUTH);
        reconnect.addActionListener(new ReconnectActionListener());
    }

    add(toppanel, BorderLayout.NORTH);
    add(scrollpane);

    colvals = new int[4];
    colvals[0] = 100;
    colvals[1] = 120;
    colvals[2] = 100;
    colvals[3] = 260;

    // Up to four space-separated integers override the default widths in column order. For
    // example, "80 150" changes only the first two. A token that is not a number makes parseInt
    // throw out of init.
    if(colwidths != null)
    {
        String[] strvals=colwidths.split(" ");
        if(strvals.length > 0) colvals[0] = Integer.parseInt(strvals[0]);
        if(strvals.length > 1) colvals[1] = Integer.parseInt(strvals[1]);
        if(strvals.length > 2) colvals[2] = Integer.parseInt(strvals[2]);
        if(strvals.length > 3) colvals[3] = Integer.parseInt(strvals[3]);
    }

    putstatus("Starting");
    tablemodel.setColumnCount(4);
    pointtable.getColumnModel().getColumn(0).setHeaderValue("Point Name");
    pointtable.getColumnModel().getColumn(1).setHeaderValue("Date");
    pointtable.getColumnModel().getColumn(2).setHeaderValue("Quality");
    pointtable.getColumnModel().getColumn(3).setHeaderValue("Value");

    pointtable.getColumnModel().getColumn(0).setPreferredWidth(colvals[0]);
    pointtable.getColumnModel().getColumn(1).setPreferredWidth(colvals[1]);
    pointtable.getColumnModel().getColumn(2).setPreferredWidth(colvals[2]);
    pointtable.getColumnModel().getColumn(3).setPreferredWidth(colvals[3]);

    pointtable.getTableHeader().resizeAndRepaint();

    m_connector.setHeartbeatTimes(2000, 5000);
    startConnection();
  }

  public void HighlightLogin(boolean highlight)
  {
      if(highlight)
      {
        userentry.setBackground(java.awt.Color.PINK);
        passentry.setBackground(java.awt.Color.PINK);
      }
      else
      {
        userentry.setBackground(java.awt.Color.WHITE);
        passentry.setBackground(java.awt.Color.WHITE);
      }
  }


  @Override
  public boolean addChild(Applet child)
  {
    return super.addChild(child);
  }

  @Override
  public boolean removeChild(Applet child)
  {
    return super.removeChild(child);
  }

  public class ReconnectActionListener implements ActionListener
  {
    /**
     * Closes the current connection first, so that a new login is used by the connection that
     * startConnection opens.
     */
    public synchronized void actionPerformed(ActionEvent evt)
    {
        DataHubConnector conn = getConnector();
        conn.closeConnection("Reconnecting");

        if(showlogin)
        {
            m_username = userentry.getText();
            m_password = String.valueOf(passentry.getPassword());
            conn.setUsername(m_username, m_password);
            HighlightLogin(false);
        }
        startConnection();
    }
  };

  private void putstatus(String note)
  {
        // Does nothing until the label exists. The status text is shown with the host, port and
        // domain.
        if(label != null)
            label.setText(note+" - "+m_host+":"+m_port+" - "+m_domain);
  }

  /**
   * Runs the viewer as a plain window: init must come before the frame is packed, and start comes
   * last.
   */
  public static void main(String[] args)
  {
     Frame f = new Frame("Command Line Applet");

     System.out.println("Firing Up");

     DataHubViewer app = new DataHubViewer();
     app.init();
     f.add("Center",app);
     app.setPreferredSize(app.getSize());
     f.pack();
     f.setVisible(true);
     app.start();
  }

  public void onAnyChange(DataHubPoint point)
  {
     // A point with no row or with a reset row takes the next index. A table row is added only
     // when that index lies past the existing rows. For example, after a reconnect with three
     // rows, the first point to arrive takes row 0 again.
     if(point.getUserdata() == null || ((PointData)point.getUserdata()).indx == -1)
     {
        point.setUserdata(new PointData(m_nextindx++));
        int row = ((PointData) point.getUserdata()).indx;
        if(row >= pointtable.getRowCount())
          tablemodel.addRow(new Object[] {"","","",""});
     }

     int row = ((PointData)point.getUserdata()).indx;

     tablemodel.setValueAt(point.getName(), row, 0);
     tablemodel.setValueAt(point.getDateString(), row, 1);
     tablemodel.setValueAt(point.getQualityString(), row, 2);
     tablemodel.setValueAt(point.getStringValue(), row, 3);
     tablemodel.fireTableRowsUpdated(row,row);
  }

  public void onPointChange(DataHubPoint point)
  {
     onAnyChange(point);
  }

  public void onPointEcho(DataHubPoint point)
  {
     onAnyChange(point);
  }

  public void onAsyncMessage(String[] args)
  {
  }

  public void onError(int status, String err_str, String cmd, String parms)
  {
     // Only status 23 with "password" in its text marks the login fields pink; every error is also
     // shown in the status line.
     if(status == 23 && err_str.contains("password"))
     {
        HighlightLogin(true);
     }
     putstatus(err_str);
  }

  public void onSuccess(String[] args)
  {
  }

  public void onAlive()
  {
  }

  public void onConnectionSuccess(String connhost, int connport)
  {
      DataHubConnector conn = getConnector();
      // The counter and every cached point's index are reset together, so rows are handed out
      // again from zero.
      m_nextindx = 0;

      // Set the index of all points to -1 so that they start over putting in order.

      if(m_connector.m_pointcache != null)
      {
          for(Enumeration it=m_connector.m_pointcache.elements(); it.hasMoreElements(); )
          {
              DataHubPoint point = (DataHubPoint)it.nextElement();
              if(point.getUserdata() != null)
                  ((PointData)point.getUserdata()).indx = -1;
          }
      }

      // The default domain is registered again each time a connection succeeds.
      conn.registerDomain(conn.getDefaultDomain(), 3);
      putstatus("Connected");
  }

  public void onConnectionFailure(String connhost, int connport, String reason)
  {
     putstatus("Disconnected: "+reason);
  }

  public void onConnecting(String connhost, int connport)
  {
     putstatus("Connecting");
  }

  public void onConnectionStatus(String msg)
  {
     putstatus(msg);
  }

}
