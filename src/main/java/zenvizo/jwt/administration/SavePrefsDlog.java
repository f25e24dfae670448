/*
 * Lets the logged user choose which connections, and whether the default preferences, a save of
 * preferences goes to. The constructor builds one panel of check boxes: the current connection, a
 * default flag, and a scrolling list of the user's other connections. Every check box reports to
 * actionPerformed, which keeps saveList and def matching the boxes.
 * UserLevelAdminUI.savePreferences shows the dialog, checks isValidated, and then reads
 * getSaveList and isSavingDefault.
 */
package zenvizo.jwt.administration;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.CompoundBorder;

import zenvizo.server.system.jwt.JWTUser;
import zenvizo.ui.JBPrefs;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;

class SavePrefsDlog extends JBPrefs implements ActionListener
{
  /**
   * Names of the checked connections, with no duplicates, because actionPerformed adds a name only
   * when indexOf does not find it.
   */
  ArrayList saveList; // of String
  /**
   * Whether the default preferences are saved too; it starts true only when there is no current
   * connection.
   */
  boolean def;
  /**
   * May be null; its check box is then shown disabled and unchecked.
   */
  String currentConn;
  
  SavePrefsDlog(Frame f, String title, String currentConn, JWTUser appletUser)
  {
    super(f, title, false);
    
    this.currentConn = currentConn;
    // Must exist before createCheckboxPanel runs, because that method puts the current connection
    // in it.
    saveList = new ArrayList();
    container = new JPanel();
    container.setLayout(new BorderLayout());
    container.setBorder(UIConstant.emptyBorder5);

    JPanel pane = new JPanel();
    pane.setLayout(new BorderLayout(5,5));
    pane.setBorder(new CompoundBorder(UIConstant.raisedBorder, UIConstant.emptyBorder5));
    pane.add(createCheckboxPanel(appletUser), BorderLayout.CENTER);

    container.add(pane, BorderLayout.CENTER);
    container.add(createButtonPanel(3), BorderLayout.SOUTH);

    // Fixes the width at 420 pixels and keeps the height the layouts ask for.
    container.setPreferredSize(new Dimension(420, container.getPreferredSize().height));
    getContentPane().add(container);
    pack();
    centerDialog();
  }

  JPanel createCheckboxPanel(JWTUser appletUser)
  {
    JPanel pane = new JPanel();
    pane.setBorder(UIConstant.emptyBorder5);
    GridBagLayout gb = new GridBagLayout();
    GridBagConstraints cons = new GridBagConstraints();
    pane.setLayout(gb);
    int y = 0;
    int dx = 10;

    JLabel lab = UIFactory.CreateLabel(getResourceString("adminLabel30")); //$NON-NLS-1$
    lab.setHorizontalAlignment(JLabel.LEFT);
    lab.setAlignmentX(JPanel.LEFT_ALIGNMENT);
    cons.anchor = GridBagConstraints.NORTH;
    cons.insets = new Insets(2, 0, 0, 0);
    cons.weightx = 1.0;
    cons.weighty = 0.0;
    cons.gridx = 0;
    cons.gridy = y++;
    cons.fill = GridBagConstraints.BOTH;
    gb.setConstraints(lab, cons);
    pane.add(lab);

    StringBuffer buff = new StringBuffer(getResourceString("adminLabel31")); //$NON-NLS-1$
    // b sets three things at once: the current box is enabled and checked, the current name is
    // added to saveList, and the default box starts the other way.
    boolean b = currentConn != null;
    if (b)
    {
      buff.append(" (").append(currentConn).append(")"); //$NON-NLS-1$ //$NON-NLS-2$
      // setSelected does not fire an ActionEvent, so the list is filled here to match the box
      // checked below.
      saveList.add(currentConn);
    }
    JCheckBox cb = UIFactory.CreateCheckBox(new String(buff));
    cb.setEnabled(b);
    cb.setSelected(b);
    cb.setActionCommand(currentConn);
    cb.addActionListener(this);
    cb.setAlignmentX(JPanel.LEFT_ALIGNMENT);
    cons.anchor = GridBagConstraints.NORTH;
    cons.insets = new Insets(5, dx, 0, 0);
    cons.weightx = 1.0;
    cons.weighty = 0.0;
    cons.gridx = 0;
    cons.gridy = y++;
    cons.fill = GridBagConstraints.BOTH;
    gb.setConstraints(cb, cons);
    pane.add(cb);

    cb = UIFactory.CreateCheckBox(getResourceString("adminLabel32")); //$NON-NLS-1$
    cb.setActionCommand("default"); //$NON-NLS-1$
    cb.addActionListener(this);
    cb.setAlignmentX(JPanel.LEFT_ALIGNMENT);
    // With currentConn "sales", the current box starts checked and the default box unchecked; with
    // null, only the default box is checked and saveList stays empty.
    def = !b;
    cb.setSelected(def);
    cons.anchor = GridBagConstraints.NORTH;
    cons.insets = new Insets(0, dx, 0, 0);
    cons.weightx = 1.0;
    cons.weighty = 0.0;
    cons.gridx = 0;
    cons.gridy = y++;
    cons.fill = GridBagConstraints.BOTH;
    gb.setConstraints(cb, cons);
    pane.add(cb);

    lab = UIFactory.CreateLabel(getResourceString("adminLabel33")); //$NON-NLS-1$
    lab.setHorizontalAlignment(JLabel.LEFT);
    lab.setAlignmentX(JPanel.LEFT_ALIGNMENT);
    cons.anchor = GridBagConstraints.NORTH;
    cons.insets = new Insets(10, dx, 0, 0);
    cons.weightx = 1.0;
    cons.weighty = 0.0;
    cons.gridx = 0;
    cons.gridy = y++;
    cons.fill = GridBagConstraints.BOTH;
    gb.setConstraints(lab, cons);
    pane.add(lab);

    JPanel p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
    p.setBorder(UIConstant.emptyBorder5);
    p.setAlignmentX(JPanel.LEFT_ALIGNMENT);
    // getConnections may return null, leaving the scroll area empty; each other name gets a box
    // whose action command is the name, so actionPerformed can use it as the list key.
    ArrayList lst = appletUser.getConnections();
    if (lst != null)
    {
      String str;
      for (int i = 0; i < lst.size();i++)
      {
        str = (String)lst.get(i);
        // The current connection already has its box above.
        if (str.equals(currentConn)) continue;
        cb = UIFactory.CreateCheckBox(str);
        cb.setActionCommand(str);
        cb.addActionListener(this);
        p.add(cb);
      }
    }
    JScrollPane scroll = new JScrollPane(p);
    cons.anchor = GridBagConstraints.NORTH;
    cons.insets = new Insets(0, dx, 0, 0);
    cons.weightx = 1.0;
    // Only this row has weighty 1.0, so the scroll list takes all the spare vertical space.
    cons.weighty = 1.0;
    cons.gridx = 0;
    cons.gridy = y++;
    cons.fill = GridBagConstraints.BOTH;
    gb.setConstraints(scroll, cons);
    pane.add(scroll);

    return pane;
  }
  
  protected String getResourceString(String nm)
  {
    return UIConstant.JWTResLoader.getResourceString(nm);
  }
  
  ArrayList getSaveList()
  {
    return saveList;
  }
  
  boolean isSavingDefault()
  {
    return def;
  }
  
  public void actionPerformed(ActionEvent e)
  {
    String cmd = e.getActionCommand();
    // Every listener registered in this dialog is a JCheckBox, so the cast holds.
    boolean b = ((JCheckBox)e.getSource()).isSelected();
    if (cmd.equals("default")) //$NON-NLS-1$
    {
      def = b;
    }
    else
    {
      // With saveList [a], checking "b" gives [a, b] and unchecking "a" gives [b]; unchecking a
      // name that is not listed changes nothing.
      int i = saveList.indexOf(cmd);
      if (b)
      {
        if (i == -1) saveList.add(cmd);
      }
      else if (i != -1) saveList.remove(i); 
    }
  }
  
}
