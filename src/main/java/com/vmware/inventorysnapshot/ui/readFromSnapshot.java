/*
 * Shows a form for choosing a directory that already holds snapshot data, and opens the result
 * window for it. The directory is typed into a text field or picked with the Browse button, which
 * only fills the field. The Read button, or Enter in the field, calls
 * InventorySnapshot.readSnapshotFromDirectory. Once that returns, it builds a tabView and fills
 * its four panes before showing it. No vCenter connection details are asked for.
 */
package com.vmware.inventorysnapshot.ui;

import com.vmware.inventorysnapshot.InventorySnapshot;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * 
 * readFromSnapshot  is the screen for reading from a snapshot already present on disk.
 * 
 */
public class readFromSnapshot extends javax.swing.JFrame {

   // Variables declaration - do not modify//GEN-BEGIN:variables
   private javax.swing.JTextField snapshotDirectory;
   private javax.swing.JLabel snapshotDirectoryLabel;
   private javax.swing.JButton snapshotButton;
   /**
    * Opens a directory chooser; it never starts reading by itself.
    */
   private javax.swing.JButton browseButton;
   // End of variables declaration//GEN-END:variables

   // Creates new readFromSnapshot
   public readFromSnapshot() {
      initComponents();
   }

   /**
    * Lays out the directory field and its label in row 1 and the two buttons in row 2, each pair
    * in columns 0 and 1.
    */
   private void initComponents() {

      getContentPane().setLayout(new GridBagLayout());

      snapshotDirectory = new javax.swing.JTextField();
      snapshotDirectoryLabel = new javax.swing.JLabel();
      snapshotButton = new javax.swing.JButton();
      browseButton = new javax.swing.JButton();
      
      // Closing this window ends the whole application.
      setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
      setTitle("InventorySnapshot: Read from Snapshot");

      // Enter in the field starts reading, just as the Read button does.
      snapshotDirectory.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            snapshotDirectoryActionPerformed(evt);
         }
      });

      snapshotDirectoryLabel.setText("Directory containing snapshot data (e.g., /home/user/data)");

      snapshotButton.setText("Read from Snapshot directory");
      snapshotButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            snapshotButtonActionPerformed(evt);
         }
      });
      
      browseButton.setText("Browse for snapshot directory");
      browseButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
        	browseButtonActionPerformed(evt);
         }
      });
      
      int globalIPadX = 75;
      
      GridBagConstraints directoryTextFieldConstraints = new GridBagConstraints();
      directoryTextFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
      directoryTextFieldConstraints.ipadx = globalIPadX;
      directoryTextFieldConstraints.gridx = 0;
      directoryTextFieldConstraints.gridy = 1;
      // This 75-pixel top inset and the 75-pixel bottom inset on both buttons add space above and
      // below the form.
      directoryTextFieldConstraints.insets = new Insets (75, 25, 10, 25);
      getContentPane().add(snapshotDirectory, directoryTextFieldConstraints);

      GridBagConstraints directoryLabelConstraints = new GridBagConstraints();
      directoryLabelConstraints.fill = GridBagConstraints.HORIZONTAL;
      directoryLabelConstraints.gridx = 1;
      directoryLabelConstraints.gridy = 1;
      directoryLabelConstraints.insets = new Insets (75, 25, 10, 25);
      getContentPane().add(snapshotDirectoryLabel, directoryLabelConstraints);

      GridBagConstraints snapshotButtonConstraints = new GridBagConstraints();
      snapshotButtonConstraints.fill = GridBagConstraints.HORIZONTAL;
      snapshotButtonConstraints.ipadx = globalIPadX;
      snapshotButtonConstraints.gridx = 0;
      snapshotButtonConstraints.gridy = 2;
      Insets bottomInset = new Insets (10, 25, 75, 25);
      snapshotButtonConstraints.insets = bottomInset;
      getContentPane().add(snapshotButton, snapshotButtonConstraints);
      
      GridBagConstraints browseButtonConstraints = new GridBagConstraints();
      browseButtonConstraints.fill = GridBagConstraints.HORIZONTAL;
      browseButtonConstraints.ipadx = globalIPadX;
      browseButtonConstraints.gridx = 1;
      browseButtonConstraints.gridy = 2;
      // The Browse button reuses the Read button's insets, so both sit on the same line with
      // matching spacing.
      browseButtonConstraints.insets = bottomInset;
      getContentPane().add(browseButton, browseButtonConstraints);

      // Sizes the frame to the preferred sizes of its components.
      pack();
   }

   /**
    * Runs on the event dispatch thread and blocks the UI while reading. The wait cursor is
    * restored in finally, also after the early return; any failure is printed and shown.
    */
   private void snapshotButtonActionPerformed(java.awt.event.ActionEvent evt) {                                                  
      Component comp = getRootPane();
      try {
         comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         // The name is trimmed, so a name made only of spaces counts as empty and the prompt is
         // shown.
         String dirName = snapshotDirectory.getText().trim();

         if (dirName == null || dirName.length() == 0) {
            String msg = "Please fill in the name of the directory containing the snapshot";
            JOptionPane.showMessageDialog(this, msg);
            return;
         }

         // Reading must return without throwing before any window is built. A failure goes to the
         // catch, and no tabView is created.
         InventorySnapshot.readSnapshotFromDirectory(dirName);

         // We are done. Lets do the UI stuff now
         tabView tView = new tabView();
         // Same fill order as after a live snapshot on the login screen.
         tView.fillPowerCLIText();
         tView.fillHostInfoPane();
         tView.fillInventoryTreePane();
         tView.fillWizardPane();
         tView.setVisible(true);

         // Re-sizes this frame, which stays open beside the result window.
         pack();
      } catch (Exception e) {
         e.printStackTrace();
         JOptionPane.showMessageDialog(this, "ERROR: the snapshot could not be read or shown: " + e);
      } finally {
         comp.setCursor(Cursor.getDefaultCursor());
      }
   }

   private void snapshotDirectoryActionPerformed(java.awt.event.ActionEvent evt) {                                                  
      // Enter in the directory field behaves exactly like pressing the Read button.
      snapshotButtonActionPerformed(evt);
   }                                                 
   
   private void browseButtonActionPerformed(java.awt.event.ActionEvent evt) {                                                  
	      // A new chooser is built on each click, so it does not reopen at the previously chosen
	      // directory.
	      JFileChooser dirBrowser = new JFileChooser();
	      // Restricts selection to directories, since the Read button expects a snapshot
	      // directory, not a file.
	      dirBrowser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	      // Modal: blocks until the user approves, cancels or closes the dialog.
	      int choice = dirBrowser.showOpenDialog(this);
	      File selDir = dirBrowser.getSelectedFile();
	      // a directory clicked before Cancel stays selected, so only an approved choice counts
	      if (choice == JFileChooser.APPROVE_OPTION && selDir != null) {
	         snapshotDirectory.setText(selDir.getAbsolutePath());
	      }
	   }                                                 
   
   /**
    * @param args the command line arguments
    */
   public static void main(String args[]) {
      // Builds and shows the frame on the event dispatch thread, as Swing requires.
      EventQueue.invokeLater(new Runnable() {
         public void run() {
            new readFromSnapshot().setVisible(true);
         }
      });
   }

}
