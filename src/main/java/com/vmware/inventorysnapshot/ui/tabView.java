package com.vmware.inventorysnapshot.ui;

import com.vmware.inventorysnapshot.InventoryItem;
import com.vmware.inventorysnapshot.InventorySnapshot;
import com.vmware.inventorysnapshot.StringConstants;
import com.vmware.inventorysnapshot.VirtualMachineInventoryItem;
import com.vmware.inventorysnapshot.utils.Extractor;
import com.vmware.inventorysnapshot.utils.FileUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * 
 * tabView  is the results window shown after a snapshot is taken or read. It has four tabs: the
 * PowerCLI script, the host credentials, the inventory tree and the partial restore wizard.
 * 
 */
public class tabView extends javax.swing.JFrame {

   // Name of the file written by the host pane, in the snapshot directory. partialRestore offers
   // the same name as its default input.
   private static final String PASSWORD_MODIFIED_FILENAME = "createInventory-PasswordModified.ps1";

   // Variables declaration - do not modify//GEN-BEGIN:variables
   private javax.swing.JTabbedPane resultsTabbedPane;
   private javax.swing.JPanel powerCLIPanel;
   private javax.swing.JScrollPane powerCLIScrollPane;
   private javax.swing.JTextArea powerCLIText;
   private javax.swing.JPanel hostInfoPanel;
   private javax.swing.JLabel hostInfoLabel;
   private javax.swing.JScrollPane hostScrollPane;
   private javax.swing.JTable hostTable;
   private DefaultTableModel hostTableModel;
   private javax.swing.JButton saveHostInfoButton;
   private javax.swing.JPanel inventoryPanel;
   private javax.swing.JScrollPane inventoryScrollPane;
   private javax.swing.JTree inventoryTree;
   private javax.swing.JPanel wizardPanel;
   private javax.swing.JLabel wizardLabel;
   private javax.swing.JButton wizardButton;
   // End of variables declaration//GEN-END:variables

   // Creates new tabView. The tabs stay empty until their fill methods are called.
   public tabView() {
      initComponents();
   }

   /**
    * One tabbed pane filling the frame. Tab order is PowerCLI 0, Host Information 1, Inventory 2,
    * Wizard 3, whatever order the fill methods are called in.
    */
   private void initComponents() {

      // Only this window closes; the login or read window that opened it stays up.
      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("InventorySnapshot: Results");
      getContentPane().setLayout(new GridBagLayout());

      resultsTabbedPane = new javax.swing.JTabbedPane();
      powerCLIPanel = new javax.swing.JPanel(new GridBagLayout());
      hostInfoPanel = new javax.swing.JPanel(new GridBagLayout());
      inventoryPanel = new javax.swing.JPanel(new GridBagLayout());
      wizardPanel = new javax.swing.JPanel(new GridBagLayout());

      resultsTabbedPane.setName("resultsTabbedPane");
      powerCLIPanel.setName("powerCLIPanel");
      hostInfoPanel.setName("hostInfoPanel");
      inventoryPanel.setName("inventoryPanel");
      wizardPanel.setName("wizardPanel");

      resultsTabbedPane.addTab("PowerCLI", powerCLIPanel);
      resultsTabbedPane.addTab("Host Information", hostInfoPanel);
      resultsTabbedPane.addTab("Inventory", inventoryPanel);
      resultsTabbedPane.addTab("Wizard", wizardPanel);
      resultsTabbedPane.setPreferredSize(new Dimension(900, 650));

      GridBagConstraints tabbedPaneConstraints = fillingConstraints(0);
      getContentPane().add(resultsTabbedPane, tabbedPaneConstraints);

      pack();
   }

   /**
    * Constraints for a component in column 0 of the given row that takes all spare space.
    */
   private static GridBagConstraints fillingConstraints(int gridy) {
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.fill = GridBagConstraints.BOTH;
      constraints.gridx = 0;
      constraints.gridy = gridy;
      constraints.weightx = 1.0;
      constraints.weighty = 1.0;
      constraints.insets = new Insets(10, 10, 10, 10);
      return constraints;
   }

   /**
    * PowerCLI tab: the script of the snapshot, read only. Calling it again replaces the pane.
    */
   public void fillPowerCLIText() {
      powerCLIPanel.removeAll();
      powerCLIText = new javax.swing.JTextArea();
      powerCLIText.setName("powerCLIText");
      powerCLIText.setEditable(false);
      powerCLIText.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
      powerCLIText.setText(InventorySnapshot.getPowerCLIText());
      // Show the start of the script rather than wherever setText left the caret.
      powerCLIText.setCaretPosition(0);

      powerCLIScrollPane = new javax.swing.JScrollPane(powerCLIText);
      powerCLIPanel.add(powerCLIScrollPane, fillingConstraints(0));
      pack();
   }

   /**
    * Host Information tab: a table of the Add-VMHost lines of the script, where the user name and
    * password of each host can be changed, and a button that writes the edited script.
    */
   public void fillHostInfoPane() {
      hostInfoPanel.removeAll();
      hostInfoLabel = new javax.swing.JLabel();
      hostInfoLabel.setText("Fill in the user name and password of each host, then save a PowerCLI file "
            + "with the new host credentials.");

      // The hostname identifies the Add-VMHost line, so only user name and password can be edited.
      hostTableModel = new DefaultTableModel(new Object[] {"Hostname", "Username", "Password"}, 0) {
         @Override
         public boolean isCellEditable(int row, int column) {
            return column != 0;
         }
      };
      // Rows are in file order, the order replaceHostInfo consumes them in.
      for (String[] host : Extractor.extractHostsIntoList(InventorySnapshot.getPowerCLIText())) {
         hostTableModel.addRow(host);
      }
      hostTable = new javax.swing.JTable(hostTableModel);
      hostTable.setName("hostTable");
      hostScrollPane = new javax.swing.JScrollPane(hostTable);

      saveHostInfoButton = new javax.swing.JButton();
      saveHostInfoButton.setName("saveHostInfoButton");
      saveHostInfoButton.setText("Save PowerCLI file with new host credentials");
      saveHostInfoButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            saveHostInfoButtonActionPerformed(evt);
         }
      });

      GridBagConstraints hostInfoLabelConstraints = new GridBagConstraints();
      hostInfoLabelConstraints.gridx = 0;
      hostInfoLabelConstraints.gridy = 0;
      hostInfoLabelConstraints.anchor = GridBagConstraints.WEST;
      hostInfoLabelConstraints.insets = new Insets(10, 10, 0, 10);
      hostInfoPanel.add(hostInfoLabel, hostInfoLabelConstraints);

      hostInfoPanel.add(hostScrollPane, fillingConstraints(1));

      GridBagConstraints saveButtonConstraints = new GridBagConstraints();
      saveButtonConstraints.gridx = 0;
      saveButtonConstraints.gridy = 2;
      saveButtonConstraints.anchor = GridBagConstraints.WEST;
      saveButtonConstraints.insets = new Insets(0, 10, 10, 10);
      hostInfoPanel.add(saveHostInfoButton, saveButtonConstraints);
      pack();
   }

   /**
    * Writes the script with the table's credentials to createInventory-PasswordModified.ps1 in the
    * snapshot directory and tells the user where it went.
    */
   private void saveHostInfoButtonActionPerformed(java.awt.event.ActionEvent evt) {
      // A cell still being edited keeps its value in the editor until editing stops.
      if (hostTable.isEditing()) {
         hostTable.getCellEditor().stopCellEditing();
      }
      List<String[]> hostInfo = new ArrayList<String[]>();
      for (int row = 0; row < hostTableModel.getRowCount(); row++) {
         String[] host = new String[3];
         for (int column = 0; column < 3; column++) {
            host[column] = (String) hostTableModel.getValueAt(row, column);
         }
         hostInfo.add(host);
      }

      String newScript = Extractor.replaceHostInfo(InventorySnapshot.getPowerCLIText(), hostInfo);
      // getSnapshotDirectory() already ends with the file separator.
      String fileName = InventorySnapshot.getSnapshotDirectory() + PASSWORD_MODIFIED_FILENAME;
      if (FileUtils.createNewFileFromString(newScript, fileName)) {
         JOptionPane.showMessageDialog(this, "File " + fileName + " has been created.");
      } else {
         JOptionPane.showMessageDialog(this, "ERROR: File " + fileName + " could not be created.");
      }
   }

   /**
    * Inventory tab: the inventory as a tree under a "vCenter" root, fully expanded.
    */
   public void fillInventoryTreePane() {
      inventoryPanel.removeAll();
      DefaultMutableTreeNode root = new DefaultMutableTreeNode(StringConstants.VCENTER);

      // The items come depth first, so the parent of an item is the latest earlier item one level
      // up. openNodes.get(d) is the latest node at depth d on the path to the current item.
      List<DefaultMutableTreeNode> openNodes = new ArrayList<DefaultMutableTreeNode>();
      for (InventoryItem item : InventorySnapshot.getInventoryItems()) {
         DefaultMutableTreeNode node = new DefaultMutableTreeNode(getNodeName(item));
         while (openNodes.size() > item.getDepth()) {
            openNodes.remove(openNodes.size() - 1);
         }
         // Depth 0 items hang off the vCenter root.
         DefaultMutableTreeNode parent = openNodes.isEmpty() ? root : openNodes.get(openNodes.size() - 1);
         parent.add(node);
         openNodes.add(node);
      }

      inventoryTree = new javax.swing.JTree(new DefaultTreeModel(root));
      inventoryTree.setName("inventoryTree");
      inventoryTree.setCellRenderer(new MyTreeCellRenderer());
      // getRowCount() grows as rows expand, so this opens every level.
      for (int row = 0; row < inventoryTree.getRowCount(); row++) {
         inventoryTree.expandRow(row);
      }
      inventoryScrollPane = new javax.swing.JScrollPane(inventoryTree);
      inventoryPanel.add(inventoryScrollPane, fillingConstraints(0));
      pack();
   }

   /**
    * Returns "type:name", the form MyTreeCellRenderer picks its icon from. Virtual machines are
    * "vm" or "template" rather than VirtualMachine.
    */
   private static String getNodeName(InventoryItem item) {
      String type;
      if (item instanceof VirtualMachineInventoryItem) {
         type = ((VirtualMachineInventoryItem) item).isTemplate() ? "template" : StringConstants.VM;
      } else {
         type = InventoryItem.getTypeString(item.getType());
      }
      return type + ":" + item.getName();
   }

   /**
    * Wizard tab: a short explanation and a button opening the partial restore wizard.
    */
   public void fillWizardPane() {
      wizardPanel.removeAll();
      wizardLabel = new javax.swing.JLabel();
      wizardLabel.setText("<html>The partial restore wizard creates a PowerCLI file that restores only the "
            + "datacenters or clusters you choose.<br>It reads " + PASSWORD_MODIFIED_FILENAME
            + ", so save the new host credentials on the Host Information tab first.</html>");

      wizardButton = new javax.swing.JButton();
      wizardButton.setName("wizardButton");
      wizardButton.setText("Open partial restore wizard");
      wizardButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            wizardButtonActionPerformed(evt);
         }
      });

      GridBagConstraints wizardLabelConstraints = new GridBagConstraints();
      wizardLabelConstraints.gridx = 0;
      wizardLabelConstraints.gridy = 0;
      wizardLabelConstraints.insets = new Insets(10, 25, 10, 25);
      wizardPanel.add(wizardLabel, wizardLabelConstraints);

      GridBagConstraints wizardButtonConstraints = new GridBagConstraints();
      wizardButtonConstraints.gridx = 0;
      wizardButtonConstraints.gridy = 1;
      wizardButtonConstraints.insets = new Insets(10, 25, 10, 25);
      wizardPanel.add(wizardButton, wizardButtonConstraints);
      pack();
   }

   /**
    * Note that closing the wizard exits the whole application, as partialRestore uses
    * EXIT_ON_CLOSE.
    */
   private void wizardButtonActionPerformed(java.awt.event.ActionEvent evt) {
      new partialRestore().setVisible(true);
   }

}
