package com.brinono.cgate.panel;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;

/**
 * The main C-Gate user interface panel.
 * ------------------------------------------------------------------------- 
 */
public class CGatePanel extends JFrame implements Runnable
{
    private static final long serialVersionUID = -4088073435417053222L;

    //
    // -------------------------------------------------------------------------
    // Data.
    // -------------------------------------------------------------------------
    //
    
    /**
     * A reference to the displayed frame.
     */
    JFrame frame = this;

    /**
     * The desktop layered pane.
     */
    JLayeredPane desktop; 

    //
    // -------------------------------------------------------------------------
    // Constructors.
    // -------------------------------------------------------------------------
    //
    
    // Constructor.
    public CGatePanel()
    {
        // Construct with the application title.
        super("Brinono C-Gate");
        
        // Set initial size.
        setSize(450, 250);

        // Set initial location.
        setLocation(200, 200);
        
        // Get the content pane of the frame.
        Container cp = getContentPane();
        
        // Get the C-Gate logo.
        ImageIcon ii = new ImageIcon("c-gate.gif", "C-Gate Logo");
        
        // Set the application logo.
        setIconImage(ii.getImage());

        // Create the main toolbar.
        JToolBar mainToolbar = new JToolBar();

        // Add the main toolbar to the content pane.
        cp.add(mainToolbar, BorderLayout.NORTH);

        // Create the main menubar.
        JMenuBar mb = new JMenuBar();

        // Create the File menu.
        JMenu menu = new JMenu("File");
        // Both actions keep a reference to this frame so their dialogs can use it as parent.
        menu.add(new JMenuItem(new ExitAction(this)));
        mb.add(menu);

        // Create the Help menu.
        menu = new JMenu("Help");
        // AboutAction shows its dialog over this frame through the panel's frame field.
        menu.add(new JMenuItem(new AboutAction(this)));
        mb.add(menu);

        // Add the menu to the frame.
        setJMenuBar(mb);
        
        // Network tab.
        
        // Create the network data model.
        NetworkDataModel networkDataModel = new NetworkDataModel();
        
        // Create the network data table.
        JTable networkTable = new JTable(networkDataModel);

        // Place the table in a scroll pane.
        JScrollPane networkScrollPane = new JScrollPane(networkTable);

        // Create the tab control.
        JTabbedPane tabPane = new JTabbedPane();

        // Add the tab pane.
        tabPane.addTab("Networks", networkScrollPane);
        
        // Events tab.
        tabPane.addTab("Events", new JLabel("Events in here"));
        
        // Commands tab.
        tabPane.addTab("Commands", new JLabel("Commands in here"));

        // The tabs take the CENTER region so they fill the space the NORTH toolbar leaves.
        cp.add(tabPane, BorderLayout.CENTER);
    }
    /*
     * ------------------------------------------------------------------------- Public methods.
     * -------------------------------------------------------------------------
     */
    public void run()
    {
        // The frame is shown from whatever thread calls run, not from the constructor.
        setVisible(true);
        
        // This loop never exits and swallows interrupts, so the calling thread stays busy for
        // good; the window remains responsive because Swing draws on its own event thread.
        while(true)
        {
            try
            {
                Thread.sleep(1000);
            }
            catch(InterruptedException x)
            {
            }
        }
    }
}
