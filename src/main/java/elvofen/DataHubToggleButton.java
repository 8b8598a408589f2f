/*
 * A toggle button that starts out labelled "Toggle Button" and hands itself to the shared
 * base-button setup.
 */
package elvofen;

import javax.swing.JToggleButton;

public class DataHubToggleButton extends DataHubBaseButton
{
    public void init()
    {
        JToggleButton button = new JToggleButton("Toggle Button");
        super.init(button);
        // The listener is attached after super.init has taken the button, so any selection state
        // it reads comes from the base class setup.
        button.addActionListener(new BaseButtonSelectActionListener());
    }
}
