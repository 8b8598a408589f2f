/*
 * A check box that writes value1 to the first point when checked and value2 when unchecked.
 */
package elvofen;

import javax.swing.JCheckBox;

public class DataHubCheckBox extends DataHubBaseButton
{

    @Override
    public	void
    init()
    {
    	JCheckBox button;
	button = new JCheckBox("Check Box");
        super.init(button);
	button.addActionListener(new BaseButtonSelectActionListener());
    }
}
