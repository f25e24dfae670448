/*
 * Builds a non-modal dialog that shows one DatedWarning: a header grid with its date and
 * connection URL, a titled read-only message area in the center, and a button bar below. The
 * constructor builds both panels from the same warning, so the warning, its date and its inner
 * warning must be non-null, because each is dereferenced. It then fixes a preferred size, packs,
 * and centers the dialog on the parent frame.
 */
package zenvizo.jwt;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import zenvizo.ui.JBPrefs;
import zenvizo.ui.JBTitledPanel;
import zenvizo.ui.util.PanelFactory;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;

/**
 * Dialog to show warnings.
 */
public class WarningDialog
    extends JBPrefs
{

    public WarningDialog(JFrame parent, String title, DatedWarning warning)
    {
        // The false flag asks the base class for a non-modal window, so a caller's
        // setVisible(true) does not wait for the dialog to close.
        super(parent, title, false); // modal if true
        container = new JPanel();
        container.setLayout(new BorderLayout());
        JPanel pane = new JPanel();
        pane.setLayout(new BorderLayout(5,5));
        pane.setBorder(UIConstant.emptyBorder5);
        pane.add(createHeaderPanel(warning),BorderLayout.NORTH);
        pane.add(createMessagePanel(warning),BorderLayout.CENTER);
        container.add(pane,BorderLayout.CENTER);
        container.add(createButtonPanel(1),BorderLayout.SOUTH);

        // The fixed 500 by 350 size makes pack() size the window from this container rather than
        // from the 80-column text area, which could ask for a wider dialog.
        container.setPreferredSize(new Dimension(500,350));
        getContentPane().add(container);
        pack();
        // Packing first gives the dialog its final size before it is placed relative to the
        // parent.
        UIFactory.CenterDialogRelative(parent,this);
    }


    /**
     * Creates and returns the panel with warning message.
     */
    JComponent createMessagePanel(DatedWarning warning)
    {
        JBTitledPanel tPane = PanelFactory.CreateTitledPanel("  Message  ");
        JPanel pane = new JPanel();
        pane.setLayout(new BorderLayout());
        String message = warning.getWarning().getMessage();
        // Four rows by 80 columns is only a size hint; word wrapping and the scroll pane let a
        // message of any length fit.
        JTextArea text = new JTextArea(4,80);
        text.setFont(UIConstant.mediumMSFont);
        text.setText(message);
        // Matching the panel background and turning off editing makes the text look like a label
        // while it can still be selected and copied.
        text.setBackground(pane.getBackground());
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        text.setEditable(false);
        text.setBorder(UIConstant.emptyBorder5);
        pane.add(new JScrollPane(text),BorderLayout.CENTER);
        tPane.setMainComponent(pane);
        return tPane;
    }

    /**
     * creates and returns panel with connection's info.
     */
    JComponent createHeaderPanel(DatedWarning warning)
    {
        JPanel pane = new JPanel();
        GridBagLayout gb = new GridBagLayout();
        pane.setLayout(gb);
        // One constraints object is reused for every cell, which works because
        // GridBagLayout.setConstraints stores a copy.
        GridBagConstraints cons = new GridBagConstraints();
        JLabel lab;
        JTextField fld;
        Component box;
        int y=0;
        // date
        lab = UIFactory.CreateLabel("Date and time :");
        lab.setHorizontalAlignment(SwingConstants.RIGHT);
        cons.insets = new Insets(2,4,0,0);
        cons.anchor = GridBagConstraints.NORTH;
        cons.fill = GridBagConstraints.HORIZONTAL;
        // Labels in column 0 get weightx 0 and fields in column 1 get weightx 1, so the fields
        // take all the extra width.
        cons.weightx = 0.0;
        cons.weighty = 0.0;
        cons.gridx = 0;
        cons.gridy = y;
        cons.gridwidth = 1;
        gb.setConstraints(lab,cons);
        pane.add(lab);
        fld = UIFactory.CreateTextZone(warning.getDate().toString());
        cons.insets = new Insets(2,4,0,4);
        cons.anchor = GridBagConstraints.NORTH;
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.weightx = 1.0;
        cons.weighty = 0.0;
        cons.gridx = 1;
        cons.gridy = y;
        cons.gridwidth = 1;
        gb.setConstraints(fld,cons);
        pane.add(fld);
        // url
        y++;
        lab = UIFactory.CreateLabel("Connection :");
        lab.setHorizontalAlignment(SwingConstants.RIGHT);
        cons.insets = new Insets(8,4,0,0);
        cons.anchor = GridBagConstraints.WEST;
        cons.fill = GridBagConstraints.BOTH;
        cons.weightx = 0.0;
        cons.weighty = 0.0;
        cons.gridx = 0;
        cons.gridy = y;
        cons.gridwidth = 1;
        gb.setConstraints(lab,cons);
        pane.add(lab);
        fld = UIFactory.CreateTextZone(warning.getUrl());
        cons.insets = new Insets(8,4,0,4);
        cons.anchor = GridBagConstraints.NORTH;
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.weightx = 1.0;
        cons.weighty = 0.0;
        cons.gridx = 1;
        cons.gridy = y;
        cons.gridwidth = 1;
        gb.setConstraints(fld,cons);
        pane.add(fld);

        // glue
        y++;
        // The strut sits in a third row spanning three columns with weighty 1, so it absorbs extra
        // height and keeps both rows at the top.
        box = Box.createHorizontalStrut(50);
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.weightx = 1.0;
        cons.weighty = 1.0;
        cons.gridx = 0;
        cons.gridy = y;
        cons.gridwidth = 3;
        gb.setConstraints(box,cons);
        pane.add(box);

        return pane;
    }
}
