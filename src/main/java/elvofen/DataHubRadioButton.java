package elvofen;

import javax.swing.JRadioButton;

/**
 *
 * implements a DataHubRadioButton. This creates a radio button associated 
 * with a DataHubPoint.
 * 
 * 
 */
public class DataHubRadioButton extends DataHubBaseButton {

    /**
     * initialize the component parameters and attach the selection 
     * action listener to monitor for when it is selected.
     */
    @Override
    public void init() {
        JRadioButton button = new JRadioButton("Radio Button");
        super.init(button);

        // single-value buttons only react to being selected
        if (!m_is_single_value) {
            button.addActionListener(new BaseButtonSelectActionListener());
        } else {
            button.addActionListener(new BaseButtonSelectOnlyActionListener());
        }
    }

}
