package com.brinono.cgate.panel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/*
 * ------------------------------------------------------------------------- ExitAction. Class
 * handling the File->Exit action: asks for confirmation over the panel, then ends the gateway.
 * -------------------------------------------------------------------------
 */
class ExitAction extends AbstractAction
{
    private static final long serialVersionUID = 1L;

    /**
     * The owning panel.
     */
    final CGatePanel panel;

    ExitAction(CGatePanel panel)
    {
        super("Exit");
        this.panel = panel;
    }

    // User has selected an item.
    public void actionPerformed(ActionEvent e)
    {
        // The dialog is modal over the panel frame, and closing it without choosing counts as no.
        int answer = JOptionPane.showConfirmDialog(panel.frame, "Shut down the gateway?", "Exit",
                JOptionPane.YES_NO_OPTION);
        if (answer == JOptionPane.YES_OPTION)
        {
            // Status 0 reports a normal exit, and registered shutdown hooks still run.
            System.exit(0);
        }
    }
}
