/*
 * A push button whose presses flip the first point between value1 and value2.
 */
package elvofen;

import javax.swing.JButton;

public class DataHubButton extends DataHubBaseButton
{

    @Override
    public	void
    init()
    {
	JButton button;
	button = new JButton("Button");
        super.init(button);
	button.addActionListener(new BaseButtonToggleActionListener());
    }
}
