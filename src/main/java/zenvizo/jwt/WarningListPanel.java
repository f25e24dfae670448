/*
 * Shows a terminal panel's warnings in a three-column read-only table (date, connection URL,
 * message) inside a titled panel with a button bar. The model wraps the list from
 * termPanel.getWarnings(). A double-click or the View button opens a WarningDialog for the
 * selected row, and the delete-all button empties the table and then has the terminal panel clear
 * its warnings. Rows hold DatedWarning objects, and the model maps each column to one of their
 * fields.
 */
package zenvizo.jwt;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import zenvizo.ui.AbstractTablePanel;
import zenvizo.ui.ArrayListTableModel;
import zenvizo.ui.BasicTableRenderer;
import zenvizo.ui.JBTitledPanel;
import zenvizo.ui.util.PanelFactory;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;

/**
 * Panel listing the warnings of a terminal panel.
 */
class WarningListPanel
    extends JPanel
{
    /**
     * Kept so that remove() can clear the warnings in the terminal panel as well as in the table.
     */
    TerminalPanel termPanel;

    WarningListPanel(TerminalPanel termPanel)
    {
        super(true);
        this.termPanel = termPanel;
        setLayout(new BorderLayout());
        setBorder(UIConstant.emptyBorder5);
        JBTitledPanel tPane = PanelFactory.CreateTitledPanel("Warning List");
        tPane.setLabelPosition(SwingConstants.LEFT);

        ArrayListTableModel model = new WarningListTableModel(termPanel.getWarnings());
        JTable table = new JTable(model);
        // Registered for Object.class; no renderer is set for String, the class every column
        // reports, so JTable's lookup walks up to Object and uses this renderer for all cells.
        table.setDefaultRenderer(Object.class, new WarningTableRenderer());
        table.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // Only a double-click opens the dialog; a single click just changes the selection
                // it reads.
                if (e.getClickCount()==2) showWarning((JTable)e.getSource());
            }
        });
        WarningTablePanel tablePanel = new WarningTablePanel(table,model);
        tPane.setMainComponent(tablePanel);
        add(tPane,BorderLayout.CENTER);
    }

    public void showWarning(JTable table)
    {
        // With nothing selected this returns -1 and nothing happens; otherwise the view row is
        // used directly as the index into the model's data list.
        int row = table.getSelectedRow();
        if(row!=-1)
        {
            ArrayListTableModel model = (ArrayListTableModel)table.getModel();
            DatedWarning warn = (DatedWarning)model.getDataList().get(row);
            WarningDialog dlog = new WarningDialog(UIFactory.GetJFrame(this), "", warn);
            dlog.setVisible(true);
        }
    }

    /**
     * specialized panel with button bar and table
     */
    class WarningTablePanel
        extends AbstractTablePanel
    {
        public WarningTablePanel(JTable table, ArrayListTableModel tableModel)
        {
            super(table, tableModel,
                  12,
                  SwingConstants.BOTTOM);
            setBorder(UIConstant.emptyBorder5);
        }

        /**
         * Overruled button creation
         */
        public JButton createDeleteButton()
        {
            // Replaces the base delete button with an always-enabled delete-all button. It sends
            // the action command "remove" to the model adapter, which is created here on first
            // use.
            if (modelAdapter==null) modelAdapter = getNewTableModelAdapter();
            JButton btn = UIFactory.CreateButton(getResourceString("UIFactory.labelDelAll"));
            btn.setIcon(UIConstant.delRowIcon);
            btn.setEnabled(true);
            btn.addActionListener(modelAdapter);
            btn.setActionCommand("remove");
            return btn;
        }

        public JButton createEditButton()
        {
            JButton btn = super.createEditButton();
            // Relabels the inherited edit button as View, since edit() only opens the warning
            // dialog.
            btn.setText(getResourceString("UIFactory.labelView"));
            return btn;
        }

        public void add(JTable table, ArrayListTableModel model)
        {
            // nothing
        }

        public void edit(JTable table, ArrayListTableModel model)
        {
            showWarning(table);
        }

        public void remove(JTable table, ArrayListTableModel model)
        {
            // Selecting all rows and then reading the selection gives every row index, such as {0,
            // 1, 2} for three warnings. The selection is cleared before the rows are removed, so
            // it no longer points at them.
            table.selectAll();
            int[] rows = table.getSelectedRows();
            table.getSelectionModel().clearSelection();
            model.removeElements(rows);
            //
            // remove all warning from TerminalPanel
            //
            termPanel.clearWarnings();
        }

        public void duplicate(JTable table, ArrayListTableModel model)
        {
            // nothing
        }
    }

    /**
     * warning table renderer
     */
    class WarningTableRenderer extends BasicTableRenderer
    {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                           boolean hasFocus, int row, int col)
        {
            JLabel lab = (JLabel)super.getTableCellRendererComponent(table,
                                                                 value, isSelected, hasFocus, row, col);
            try
            {
                String txt = null;
                // The value is cast to DatedWarning, and the column picks the text: 0 gives the
                // date, 1 the URL and any other column the message. A value of another type or a
                // null field throws; the exception is swallowed and the label keeps the base
                // renderer's text.
                if(col==0) txt = ((DatedWarning)value).getDate().toString();
                else if(col==1) txt = ((DatedWarning)value).getUrl();
                else txt = ((DatedWarning)value).getWarning().getMessage();
                if (txt!=null) lab.setText(txt);                
            }
            catch (Exception ex)
            {
                // no value
            }
            return lab;
        }
    }

    //
    // defines a list of warnings models
    //
    protected class WarningListTableModel
        extends ArrayListTableModel
    {
        public WarningListTableModel(ArrayList list)
        {
            super(list, DatedWarning.class);
        }

        public void initColname()
        {
            colName = new String[3];
            colName[0] = "Date";
            colName[1] = "Connection URL";
            colName[2] = "Message";
        }

        /**
         * Returns the date, URL or message of the warning in the given row
         */
        public Object getValueAt(int row, int col)
        {
            try
            {
                // A row outside the list throws and is caught. A null element or a column outside
                // 0 to 2 falls through. Each of these cases returns null.
                DatedWarning datedWarn = (DatedWarning)dataList.get(row);
                if (datedWarn == null) return null;
                switch (col)
                {
                    case 0:
                        return datedWarn.getDate();
                    case 1:
                        return datedWarn.getUrl();
                    case 2:
                        return datedWarn.getWarning().getMessage();
                }
            }
            catch (Exception ex)
            {
            }
            // default
            return null;
        }

        public void setValueAt(Object aValue, int row, int col)
        {
            // Only DatedWarning values are stored, and the whole row element is replaced whatever
            // the column. If set throws for a row outside the list, the exception is caught and no
            // update event fires.
            if (col<0 || col>getColumnCount()) return ; // assert
            if ( ! (aValue instanceof DatedWarning) ) return ; //assert
            try
            {
                if(row<=dataList.size()) dataList.set(row, (DatedWarning)aValue);
                fireTableCellUpdated(row, col);
            }
            catch(java.lang.IndexOutOfBoundsException ex)
            {
            }
            catch (ClassCastException ex)
            {
            }
        }

        /**
         * All cell are String
         */
        public Class getColumnClass(int c)
        {
            return String.class;
        }

        /**
         * none cell are editable
         */
        public boolean isCellEditable(int row, int col)
        {
            // With no editable cell, a double-click never starts an editor and reaches the table's
            // mouse listener.
            return false;
        }
    }
}
