/*
 * Shows a small "Powered by" label pair whose background color reports connection state: yellow
 * while connecting, green on success, red on failure. init builds the applet and its labels, then
 * starts the connection, and the connection callbacks recolor everything through setColor.
 */
package elvofen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;

public class DataHubLink extends DataHubBaseApplet {

    JLabel m_powered;
    JLabel m_elvofen;

    public DataHubLink() {
        super();
    }   

    /**
     * The labels are built before startConnection is called, because the connection callbacks call
     * setColor, which uses both labels.
     */
    public void init() {

        getArgs();

        setSize(200, 25);
        setLayout(new BorderLayout());

        setName(m_name);
        super.init();

        // get the panel up

        m_powered = new JLabel("Powered by");
        m_elvofen = new JLabel("Elvofen");
        Font smallFont = new Font("SansSerif", Font.PLAIN, 8);
        // Adding the style constants works because they are distinct bit flags, so the sum equals
        // BOLD | ITALIC.
        Font bigFont = new Font("Serif", Font.BOLD + Font.ITALIC, 14);
        m_powered.setFont(smallFont);
        m_elvofen.setFont(bigFont);
        add(m_powered, BorderLayout.NORTH);
        add(m_elvofen, BorderLayout.SOUTH);

        // now attempt connection
        startConnection();

    }


    public void setColor(Color c) {
        m_elvofen.setBackground(c);
        m_powered.setBackground(c);
        this.setBackground(c);
    }

    public void onConnectionSuccess(String connhost, int connport) { 
        DataHubConnector conn = getConnector();
        conn.registerDomain(conn.getDefaultDomain(), 3);
        setColor(Color.green);

    }

    public void onConnectionFailure(String connhost, int connport, String reason) { 
         setColor(Color.red);
    }

    public void onConnecting(String connhost, int connport) { 
        setColor(Color.yellow);
    }

}
