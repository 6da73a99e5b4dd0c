/*
 * Action behind the Help->About menu item of the main panel. When the user picks it, it builds a
 * text from the application name and the version returned by Clock.getVersion(). It then shows
 * that text in a modal information dialog owned by the panel's frame.
 */
package com.brinono.cgate.panel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import unnamed.Clock;

/*
 * ------------------------------------------------------------------------- AboutAction. Class
 * handling the Help->About action.
 * -------------------------------------------------------------------------
 */
class AboutAction extends AbstractAction
{
    private static final long serialVersionUID = -3246508107134598234L;

    //
    // -------------------------------------------------------------------------
    // Data.
    // -------------------------------------------------------------------------
    //
    
    /**
     * The owning panel.
     */
    final CGatePanel panel;

    //
    // -------------------------------------------------------------------------
    // Constructor.
    // -------------------------------------------------------------------------
    //
    
    AboutAction(CGatePanel panel)
    {
        // The string passed to the superclass becomes the action's name, which Swing uses as the
        // label of the menu item built from this action.
        super("About C-Gate");
        // The panel is kept so the dialog can use panel.frame as its parent and appear over the
        // main window.
        this.panel = panel;
    }

    // User has selected an item.
    public void actionPerformed(ActionEvent e)
    {
        // The newlines split the text into three lines: the application name, a "Version:"
        // heading, and the version indented by five spaces.
        final String message = new StringBuilder().append("Brinono C-Gate\nVersion:\n     ").append(Clock.getVersion()).toString();
        
        // Display the about box.
        JOptionPane.showMessageDialog(panel.frame, message, "Brinono C-Gate",
                JOptionPane.INFORMATION_MESSAGE);
    }
}
