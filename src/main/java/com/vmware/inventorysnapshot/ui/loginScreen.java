/*
 * Shows a form for a vCenter server name, user name, password and output directory. On request it
 * connects, takes an inventory snapshot and opens the result window. Pressing the button, or Enter
 * in any of the four fields, leads to snapshotButtonActionPerformed. That method checks the
 * inputs, calls InventorySnapshot.initAll and then takeSnapshot, and builds a tabView, filling its
 * four panes before showing it. All of this runs on the event dispatch thread, so the form is
 * blocked until the snapshot finishes or fails.
 */
package com.vmware.inventorysnapshot.ui;

import com.vmware.inventorysnapshot.InventorySnapshot;
import com.vmware.vim25.InvalidLogin;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JOptionPane;

/**
 * 
 * loginScreen  is the login screen. Takes in vc name/username/password/output directory.
 * 
 */
public class loginScreen extends javax.swing.JFrame {

   // Variables declaration - do not modify//GEN-BEGIN:variables
   private javax.swing.JTextField outputDirectory;
   private javax.swing.JLabel outputDirectoryLabel;
   private javax.swing.JButton snapshotButton;
   /**
    * Its text is read as a char array and turned into a String only when a snapshot starts.
    */
   private javax.swing.JPasswordField vCenterPassword;
   private javax.swing.JLabel vCenterPasswordLabel;
   private javax.swing.JLabel vCenterServerLabel;
   private javax.swing.JTextField vCenterServerName;
   private javax.swing.JTextField vCenterUsername;
   private javax.swing.JLabel vCenterUsernameLabel;
   // End of variables declaration//GEN-END:variables

   // Creates new loginScreen
   public loginScreen() {
      initComponents();
   }

   /**
    * Lays the form out in a two-column grid. Input fields go in column 0 and their labels in
    * column 1, one pair per row from 0 to 3, with the button alone in row 4.
    */
   private void initComponents() {

      getContentPane().setLayout(new GridBagLayout());

      vCenterServerName = new javax.swing.JTextField();
      vCenterUsername = new javax.swing.JTextField();
      outputDirectory = new javax.swing.JTextField();
      vCenterServerLabel = new javax.swing.JLabel();
      vCenterUsernameLabel = new javax.swing.JLabel();
      vCenterPasswordLabel = new javax.swing.JLabel();
      outputDirectoryLabel = new javax.swing.JLabel();
      snapshotButton = new javax.swing.JButton();
      vCenterPassword = new javax.swing.JPasswordField();

      // Closing this window ends the whole application, not just the form.
      setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
      setTitle("InventorySnapshot");

      // Enter in this field starts a snapshot, just as the button does.
      vCenterServerName.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            vCenterServerNameActionPerformed(evt);
         }
      });

      vCenterUsername.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            vCenterUsernameActionPerformed(evt);
         }
      });

      outputDirectory.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            outputDirectoryActionPerformed(evt);
         }
      });

      vCenterServerLabel.setText("vCenter Server Name (e.g., myVC.mydomain.com)");

      vCenterUsernameLabel.setText("vCenter username");

      vCenterPasswordLabel.setText("vCenter password");

      outputDirectoryLabel.setText("Directory for storing snapshot data (e.g., /home/user/data)");

      snapshotButton.setText("Take Snapshot");
      snapshotButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            snapshotButtonActionPerformed(evt);
         }
      });

      vCenterPassword.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            vCenterPasswordActionPerformed(evt);
         }
      });

      // Shared padding: fields get 25 pixels on both sides, and labels get 10 on the left and 25
      // on the right. Every field and the button are widened by 75 pixels of internal padding.
      Insets globalInset = new Insets (10, 25, 10, 25);
      Insets labelInset = new Insets (10, 10, 10, 25);
      int globalIPadX = 75;
      
      GridBagConstraints vCenterTextFieldConstraints = new GridBagConstraints();
      vCenterTextFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
      vCenterTextFieldConstraints.ipadx = globalIPadX;
      vCenterTextFieldConstraints.gridx = 0;
      vCenterTextFieldConstraints.gridy = 0;
      // The first row gets a 75-pixel top inset and the button a 75-pixel bottom inset, which
      // together add space above and below the form.
      Insets topTextFieldInset = new Insets (75, 25, 10, 25);
      vCenterTextFieldConstraints.insets = topTextFieldInset;
      getContentPane().add(vCenterServerName, vCenterTextFieldConstraints);

      Insets topLabelInset = new Insets (75, 10, 10, 25);
      GridBagConstraints vCenterLabelConstraints = new GridBagConstraints();
      vCenterLabelConstraints.fill = GridBagConstraints.HORIZONTAL;
      vCenterLabelConstraints.gridx = 1;
      vCenterLabelConstraints.gridy = 0;
      vCenterLabelConstraints.insets = topLabelInset;
      getContentPane().add(vCenterServerLabel, vCenterLabelConstraints);

      GridBagConstraints vCenterUsernameTextFieldConstraints = new GridBagConstraints();
      vCenterUsernameTextFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
      vCenterUsernameTextFieldConstraints.ipadx = globalIPadX;
      vCenterUsernameTextFieldConstraints.gridx = 0;
      vCenterUsernameTextFieldConstraints.gridy = 1;
      vCenterUsernameTextFieldConstraints.insets = globalInset;
      getContentPane().add(vCenterUsername, vCenterUsernameTextFieldConstraints);

      GridBagConstraints usernameLabelConstraints = new GridBagConstraints();
      usernameLabelConstraints.fill = GridBagConstraints.HORIZONTAL;
      usernameLabelConstraints.gridx = 1;
      usernameLabelConstraints.gridy = 1;
      usernameLabelConstraints.insets = labelInset;
      getContentPane().add(vCenterUsernameLabel, usernameLabelConstraints);

      GridBagConstraints passwordTextFieldConstraints = new GridBagConstraints();
      passwordTextFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
      passwordTextFieldConstraints.ipadx = globalIPadX;
      passwordTextFieldConstraints.gridx = 0;
      passwordTextFieldConstraints.gridy = 2;
      passwordTextFieldConstraints.insets = globalInset;
      getContentPane().add(vCenterPassword, passwordTextFieldConstraints);

      GridBagConstraints passwordLabelConstraints = new GridBagConstraints();
      passwordLabelConstraints.fill = GridBagConstraints.HORIZONTAL;
      passwordLabelConstraints.gridx = 1;
      passwordLabelConstraints.gridy = 2;
      passwordLabelConstraints.insets = labelInset;
      getContentPane().add(vCenterPasswordLabel, passwordLabelConstraints);

      GridBagConstraints directoryTextFieldConstraints = new GridBagConstraints();
      directoryTextFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
      directoryTextFieldConstraints.ipadx = globalIPadX;
      directoryTextFieldConstraints.gridx = 0;
      directoryTextFieldConstraints.gridy = 3;
      directoryTextFieldConstraints.insets = globalInset;
      getContentPane().add(outputDirectory, directoryTextFieldConstraints);

      GridBagConstraints directoryLabelConstraints = new GridBagConstraints();
      directoryLabelConstraints.fill = GridBagConstraints.HORIZONTAL;
      directoryLabelConstraints.gridx = 1;
      directoryLabelConstraints.gridy = 3;
      directoryLabelConstraints.insets = labelInset;
      getContentPane().add(outputDirectoryLabel, directoryLabelConstraints);

      GridBagConstraints snapshotButtonConstraints = new GridBagConstraints();
      snapshotButtonConstraints.fill = GridBagConstraints.HORIZONTAL;
      snapshotButtonConstraints.ipadx = globalIPadX;
      snapshotButtonConstraints.gridx = 0;
      snapshotButtonConstraints.gridy = 4;
      Insets bottomInset = new Insets (10, 25, 75, 25);
      snapshotButtonConstraints.insets = bottomInset;
      getContentPane().add(snapshotButton, snapshotButtonConstraints);

      // Sizes the frame to the preferred sizes of the laid-out components.
      pack();
   }

   private void snapshotButtonActionPerformed(java.awt.event.ActionEvent evt) {                                              
      // The cursor is set on the root pane so the wait cursor shows over the whole frame.
      Component comp = getRootPane();
      try {
         comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         String vCenter = vCenterServerName.getText().trim();
         String user = vCenterUsername.getText().trim();
         char[] passCharArray = vCenterPassword.getPassword(); 
         // The password is used as typed, without trimming, and is not among the values checked
         // below.
         String pass = new String (passCharArray);
         String dirName = outputDirectory.getText().trim();

         // The values were trimmed first, so input made only of spaces counts as empty and shows
         // the prompt instead of connecting.
         if ((vCenter == null) || (user == null) || (dirName == null) ||
               (vCenter.length() == 0) || (user.length() == 0) || (dirName.length() == 0)) {
            String msg = "Please fill in vCenter name, username, password, and desired output directory";
            JOptionPane.showMessageDialog(this, msg);
            return;
         }

         // InvalidLogin is shown here and the user can then retry. Any other failure reaches the
         // outer catch, which shows it as well.
         try {
            // initAll is called before takeSnapshot; if it throws, takeSnapshot is never reached.
            InventorySnapshot.initAll(vCenter, user, pass, dirName);
         } catch (InvalidLogin ie) {
            String msg = "Invalid Login Credentials. Please try again.";
            JOptionPane.showMessageDialog(this, msg);
            return;
         }
         // Reached only after initAll has returned normally.
         InventorySnapshot.takeSnapshot();

         // We are done. Lets do the UI stuff now
         tabView tView = new tabView();
         // The four panes are filled from the snapshot just taken, and only then is the window
         // made visible.
         tView.fillPowerCLIText();
         tView.fillHostInfoPane();
         tView.fillInventoryTreePane();
         tView.fillWizardPane();
         tView.setVisible(true);

         // Re-sizes this login frame, which stays open beside the new window.
         pack();
      } catch (Exception e) {
         e.printStackTrace();
         JOptionPane.showMessageDialog(this, "ERROR: the snapshot could not be taken or shown: " + e);
      } finally {
         // Runs on every path, including the early returns, so the wait cursor is always cleared.
         comp.setCursor(Cursor.getDefaultCursor());
      }
   }                                             

   /**
    * Enter in the server name field behaves exactly like pressing the button.
    */
   private void vCenterServerNameActionPerformed(java.awt.event.ActionEvent evt) {                                                  
      snapshotButtonActionPerformed(evt);
   }                                                 

   private void outputDirectoryActionPerformed(java.awt.event.ActionEvent evt) {                                                
      snapshotButtonActionPerformed(evt);
   }                                               

   private void vCenterUsernameActionPerformed(java.awt.event.ActionEvent evt) {                                                
      snapshotButtonActionPerformed(evt);
   }                                               

   private void vCenterPasswordActionPerformed(java.awt.event.ActionEvent evt) {                                                
      snapshotButtonActionPerformed(evt);
   }                                               

   /**
    * @param args the command line arguments
    */
   public static void main(String args[]) {
      // Builds and shows the frame on the event dispatch thread, as Swing requires.
      EventQueue.invokeLater(new Runnable() {
         public void run() {
            new loginScreen().setVisible(true);
         }
      });
   }

}
