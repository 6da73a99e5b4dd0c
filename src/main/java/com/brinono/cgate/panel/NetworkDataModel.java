package com.brinono.cgate.panel;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import unnamed.DebugLogger;
import unnamed.ObjectRegistry;

/*
 * ------------------------------------------------------------------------- NetworkDataModel.
 * TableModel of the network list.
 * -------------------------------------------------------------------------
 */
public class NetworkDataModel extends AbstractTableModel implements Runnable
{
    private static final long serialVersionUID = -885572463467834069L;

    //
    // Constants.
    // 
    
    // Number of columns.
    final int columnCount = 3;
    
    // Network list.
    Vector<CBusBaseNetwork> netList;
    
    /**
     * Column index must be 0 to 2; anything outside the headers array throws.
     */
    public String getColumnName(int column) {
        return headers[column];
    }
    
    String[] headers = {
      "Network",
      "Interface State",
      "C-Bus State"
    };
    
    public NetworkDataModel()
    {
        // Create and start the polling thread.
        Thread thread = new Thread(this, "NetworkDataModel");
        // Polling starts as soon as the model is built, before any table is attached to it.
        thread.start();
    }

    // Return number of rows.
    public int getRowCount()
    {
        // Until the poller has found the network list, the table shows no rows.
        if(netList != null)
        {
            return netList.size();
        }
        return 0;
    }
    
    // Return number of columns.
    public int getColumnCount()
    {return columnCount;}
    
    // Fetch value.
    public Object getValueAt(int row, int column)
    {
        // Rows are read straight from the shared list, which the poller may swap out at any
        // moment.
        switch(column)
        {
            case 0:
                // Name.
                CBusBaseNetwork network = netList.get(row);
                
                return network.networkNumber;
                
            case 1:
                // Interface State.
                CBusBaseNetwork network2 = netList.get(row);
                
                return network2.interfaceState;
                
            case 2:
                // C-Bus State.
                Object state = netList.get(row).getStateName();
                
                return state;
                
             default:
                // Unknown column.
                throw new IllegalArgumentException();
        }
    }
    
    /*
     * ----------------------------------------------------------------------- Runnable
     * implementation. -------------------------------------------------------------------------
     */
    public void run()
    {
        // The logger is looked up on every tick because the "cbus" object is registered after this
        // thread starts, and again for each project put in use.
        DebugLogger logger = null;

        while(true)
        {
            try
            {
                // The list is refreshed once a second; interrupts are ignored so polling
                // continues.
                Thread.sleep(1000);
            }
            catch(InterruptedException x)
            {
            }

            // Retrieve object.
            logger = (DebugLogger) ObjectRegistry.lookup("cbus");
            if(logger != null)
            {
                netList = logger.networks;
                if(netList != null)
                {
                    // The change is fired on the Swing event thread, on every tick even when
                    // nothing changed.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            fireTableDataChanged();
                        }
                    });
                }
            }
        }
    }
}
