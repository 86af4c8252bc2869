/*
 * Builds a Swing wizard window that reads a previously generated PowerCLI script from a snapshot
 * directory, lists the datacenters and clusters found in it, and writes a smaller script for only
 * the names the user picks. A tree on the left and four tabs on the right (overview, file names,
 * datacenters, clusters) mirror each other, so choosing a tree node shows the matching tab. "Go!"
 * reads the script and fills the read-only source lists. The arrow buttons copy selected text into
 * editable destination lists. "Create File" reads the script again and writes, into the same
 * directory, the blocks for each listed name followed by roles, permissions and custom fields. The
 * directory and script-name fields are the state both steps share, and the destination text areas
 * hold the user's choices between them.
 */
package com.vmware.inventorysnapshot.ui;

import com.vmware.inventorysnapshot.utils.Extractor;
import com.vmware.inventorysnapshot.utils.FileUtils;

import java.awt.Dimension;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * 
 * partialRestore allows someone to create a restore PowerCLI file that will 
 * restore a datacenter or cluster. The file to be created will include 
 * datacenter, cluster, role, and custom field information.
 */
public class partialRestore extends javax.swing.JFrame {

    
    /** Creates new form partialRestore */
    public partialRestore() {
        initComponents();
    }

    /**
     * Creates every component, wires each listener to its handler method, and lays out the split
     * pane. It must finish before the frame is shown. It fills the datacenter and cluster help
     * texts with the default directory through setDatacenterTextArea and setClusterTextArea, which
     * need those text areas already constructed.
     */
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        getContentPane().setLayout(new java.awt.GridBagLayout());

        workflowSplitPane = new javax.swing.JSplitPane();
        workflowPane = new javax.swing.JPanel();
        workflowScrollPane = new javax.swing.JScrollPane();
        workflowTree = new javax.swing.JTree();
        
        actionTab = new javax.swing.JTabbedPane();
        overviewPanel = new javax.swing.JPanel();
        overviewPanelTextArea = new java.awt.TextArea();
        fileInfoPanel = new javax.swing.JPanel();
        snapshotDirectoryName = new javax.swing.JTextField();
        snapshotDirectoryLabel = new javax.swing.JLabel();
        powerShellFilename = new javax.swing.JTextField();
        powerShellFileLabel = new javax.swing.JLabel();
        goButton = new javax.swing.JButton();
        fileInfoTextArea = new java.awt.TextArea();
        datacenterInfoPanel = new javax.swing.JPanel(); // Panel that restores datacenters
        dcRestorePanel = new javax.swing.JPanel();
        dcSrcScrollPane = new javax.swing.JScrollPane();
        sourceDC = new javax.swing.JTextArea();
        dcDstScrollPane = new javax.swing.JScrollPane();
        destDC = new javax.swing.JTextArea();
        SrcToDstButton = new javax.swing.JButton();
        DestToSrcButton = new javax.swing.JButton();
        srcDatacenterList = new javax.swing.JLabel();
        destDatacenterList = new javax.swing.JLabel();
        restoreDCFilenameTextField = new java.awt.TextField();
        restoreDCFilelabel = new java.awt.Label();
        restoreDCActionButton = new java.awt.Button();
        datacenterTextArea = new java.awt.TextArea();
        clusterInfoPanel = new javax.swing.JPanel(); // Panel that restores clusters
        clusterRestorePanel = new javax.swing.JPanel();
        clusterSrcScrollPane = new javax.swing.JScrollPane();
        sourceCluster = new javax.swing.JTextArea();
        clusterDstScrollPane = new javax.swing.JScrollPane();
        dstCluster = new javax.swing.JTextArea();
        clusterSrcToDstButton = new javax.swing.JButton();
        clusterDestToSrcButton = new javax.swing.JButton();
        srcClusterList = new javax.swing.JLabel();
        dstClusterList = new javax.swing.JLabel();
        restoreClusterFilenameTextField = new java.awt.TextField();
        restoreClusterFilelabel = new java.awt.Label();
        restoreClusterActionButton = new java.awt.Button();
        clusterTextArea = new java.awt.TextArea();
        
        // Closing this window ends the whole JVM, not just the frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        // Both a selection listener and a mouse listener route to gotoWorkflowTab. Clicking the
        // node that is already selected fires no selection event, so only the mouse listener shows
        // its tab again. Clicking a new node fires both, so the method runs twice with the same
        // result.
        workflowTree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
            public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
                workflowTreeSelectionChanged(evt);
            }
        });
        workflowTree.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                workflowTreeMouseClicked(evt);
            }
        });
        workflowScrollPane.setViewportView(workflowTree);

        // The numeric prefixes "1. ", "2. " and "3. " are what gotoWorkflowTab matches to choose
        // tabs 1 to 3, so a renamed node must keep its prefix. The root maps to tab 0.
        javax.swing.tree.DefaultMutableTreeNode root = new javax.swing.tree.DefaultMutableTreeNode("Edit PowerCLI file");
        javax.swing.tree.DefaultMutableTreeNode chooseFile = new javax.swing.tree.DefaultMutableTreeNode("1. Choose PowerCLI File");
        root.add(chooseFile);
        javax.swing.tree.DefaultMutableTreeNode chooseDC = new javax.swing.tree.DefaultMutableTreeNode("2. Choose datacenters to restore");
        root.add(chooseDC);
        javax.swing.tree.DefaultMutableTreeNode chooseCluster = new javax.swing.tree.DefaultMutableTreeNode("3. Choose clusters to restore");
        root.add(chooseCluster);
        // A JTree built with no arguments holds a DefaultTreeModel, so this cast holds. setRoot
        // replaces the default sample content with the wizard steps.
        javax.swing.tree.DefaultTreeModel model = (javax.swing.tree.DefaultTreeModel)workflowTree.getModel();
        model.setRoot(root);

        // This value is used both as the minimum width of the tree's scroll pane and, plus 10, as
        // the split pane's divider position, so the tree side starts at 260 pixels.
        int dividerLoc = 250;
        
        workflowPane.setLayout(new java.awt.GridBagLayout());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.ipady = 10;
        // Insets are top, left, bottom, right, giving a 25-pixel left margin and 10 pixels
        // elsewhere around the tree.
        java.awt.Insets scrollPaneInsets = new java.awt.Insets(10,25,10,10);
        gridBagConstraints.insets = scrollPaneInsets;
        workflowScrollPane.setLayout(new javax.swing.ScrollPaneLayout());
        Dimension dim = new Dimension(dividerLoc, 600);
        workflowScrollPane.setMinimumSize(dim);
        workflowPane.add(workflowScrollPane, gridBagConstraints);
        workflowSplitPane.setLeftComponent(workflowPane);

        
        overviewPanelTextArea.setText("Please use this wizard if you would like to create PowerCLI code that \nrestores a particular datacenter or cluster.\n\nTo get started, click on \"Choose PowerCLI File\" on the left-hand menu.");
        overviewPanel.setLayout(new java.awt.GridBagLayout());

        java.awt.GridBagConstraints opTextAreaConstraint = new java.awt.GridBagConstraints();
        opTextAreaConstraint.gridx = 0;
        opTextAreaConstraint.gridy = 0;
        opTextAreaConstraint.fill = java.awt.GridBagConstraints.HORIZONTAL;
        opTextAreaConstraint.weighty = 0.5;
        opTextAreaConstraint.anchor = java.awt.GridBagConstraints.CENTER;
        overviewPanel.add(overviewPanelTextArea, opTextAreaConstraint);

        actionTab.addTab("Overview", overviewPanel);

        
        // This default directory is also what the datacenter and cluster help texts show until
        // "Go!" replaces it.
        snapshotDirectoryName.setText("/tmp/foo");
        snapshotDirectoryName.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                snapshotDirectoryNameActionPerformed(evt);
            }
        });

        snapshotDirectoryLabel.setText("Snapshot Directory (e.g., C:\\tmp\\foo)");

        powerShellFilename.setText("createInventory-PasswordModified.ps1");

        powerShellFileLabel.setText("PowerCLI Filename (e.g., createInventory-PasswordModified.ps1)");

        goButton.setText("Go!");
        goButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                goButtonActionPerformed(evt);
            }
        });

        fileInfoTextArea.setEditable(false);
        fileInfoTextArea.setText("Please input the directory where you stored your inventory snapshot\nand the filename of the PowerCLI file that you generated previously.\nIf you ran the InventorySnapshot GUI, then the filename is createInventory-PasswordModified.ps1.");

        fileInfoPanel.setLayout(new java.awt.GridBagLayout());

        // The help text spans both columns of row 0. The directory field and script-name field sit
        // in column 0 of rows 1 and 2, with their labels in column 1, and "Go!" is in row 3.
        java.awt.GridBagConstraints textAreaConstraints = new java.awt.GridBagConstraints();
        textAreaConstraints.gridx = 0;
        textAreaConstraints.gridy = 0;
        textAreaConstraints.gridwidth = 2;
        textAreaConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        textAreaConstraints.ipadx = 200;
        java.awt.Insets textAreaInsets = new java.awt.Insets(10,10,50,10);
        textAreaConstraints.insets = textAreaInsets;
        fileInfoPanel.add(fileInfoTextArea, textAreaConstraints);

        java.awt.GridBagConstraints snapshotDirConstraints = new java.awt.GridBagConstraints();
        snapshotDirConstraints.gridx = 0;
        snapshotDirConstraints.gridy = 1;
        snapshotDirConstraints.ipadx = 75;
        snapshotDirConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        snapshotDirConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        fileInfoPanel.add(snapshotDirectoryName, snapshotDirConstraints);

        java.awt.GridBagConstraints labelConstraints = new java.awt.GridBagConstraints();
        labelConstraints.gridx = 1;
        labelConstraints.gridy = 1;
        java.awt.Insets snapInsets = new java.awt.Insets(5,10,50,10);
        labelConstraints.insets = snapInsets;
        labelConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        fileInfoPanel.add(snapshotDirectoryLabel, labelConstraints);

        java.awt.GridBagConstraints powerShellConstraints = new java.awt.GridBagConstraints();
        powerShellConstraints.gridx = 0;
        powerShellConstraints.gridy = 2;
        powerShellConstraints.ipadx = 75;
        powerShellConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        fileInfoPanel.add(powerShellFilename, powerShellConstraints);

        java.awt.GridBagConstraints powerShellFileLabelConstraints = new java.awt.GridBagConstraints();
        powerShellFileLabelConstraints.gridx = 1;
        powerShellFileLabelConstraints.gridy = 2;
        powerShellFileLabelConstraints.insets = snapInsets;
        powerShellFileLabelConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        fileInfoPanel.add(powerShellFileLabel, powerShellFileLabelConstraints);

        java.awt.GridBagConstraints buttonConstraints = new java.awt.GridBagConstraints();
        buttonConstraints.gridx = 0;
        buttonConstraints.gridy = 3;
        buttonConstraints.ipadx = 100;
        buttonConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        // Only the last row gets a vertical weight, so all extra height goes below the button and
        // the rows above stay packed at the top.
        buttonConstraints.weighty = 1.0;
        fileInfoPanel.add(goButton, buttonConstraints);

        actionTab.addTab("Filename information", fileInfoPanel);

        
        
        sourceDC.setColumns(20);
        // Source lists are read-only and are filled by goButtonActionPerformed. The destination
        // list below stays editable, so names can also be typed or deleted by hand.
        sourceDC.setEditable(false);
        sourceDC.setRows(10);
        dcSrcScrollPane.setViewportView(sourceDC);

        destDC.setColumns(20);
        destDC.setRows(10);
        dcDstScrollPane.setViewportView(destDC);

        SrcToDstButton.setText("-->");
        SrcToDstButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SrcToDstButtonActionPerformed(evt);
            }
        });

        DestToSrcButton.setText("<--");
        DestToSrcButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                DestToSrcButtonActionPerformed(evt);
            }
        });

        srcDatacenterList.setText("Datacenters in your inventory");
        destDatacenterList.setText("Datacenters to restore");
        
        // An AWT TextField fires an action event when Enter is pressed, so Enter in the
        // output-name field works like the "Create File" button.
        restoreDCFilenameTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                restoreDCFilenameTextFieldActionPerformed(evt);
            }
        });
        restoreDCFilelabel.setText("Output filename (e.g., restoreDC.ps1)");
        
        restoreDCActionButton.setLabel("Create File");
        restoreDCActionButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                restoreDCActionButtonActionPerformed(evt);
            }
        });

        datacenterTextArea.setEditable(false);
        // Shows the default directory until "Go!" calls this again with the typed one.
        setDatacenterTextArea(snapshotDirectoryName.getText());
        
        // These constraint objects are declared at method level so the cluster tab can add its
        // components with the same grid positions after the datacenter tab has used them.
        java.awt.GridBagConstraints restoreTextConstraints = null;
        java.awt.GridBagConstraints srcRestoreLabelConstraints = null;
        java.awt.GridBagConstraints dstRestoreLabelConstraints = null;
        java.awt.GridBagConstraints srcScrollPaneConstraints = null;
        java.awt.GridBagConstraints dstScrollPaneConstraints = null;
        java.awt.GridBagConstraints srcToDstButtonConstraints = null;

        datacenterInfoPanel.setLayout(new java.awt.GridBagLayout());
                
        // Row 0 is the help text spanning all five columns. Row 1 holds the two list labels
        // (columns 0-1 and 3-4), rows 2-3 the two scroll panes, row 5 the output filename and its
        // label, and row 6 the "Create File" button.
        restoreTextConstraints = new java.awt.GridBagConstraints();
        restoreTextConstraints.gridwidth = 5;
        restoreTextConstraints.gridx = 0;
        restoreTextConstraints.gridy = 0;
        restoreTextConstraints.ipadx = 200;
        restoreTextConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        java.awt.Insets restoreTextInsets = new java.awt.Insets(10,0,20,0);
        restoreTextConstraints.insets = restoreTextInsets;
        datacenterInfoPanel.add(datacenterTextArea, restoreTextConstraints);
        
        srcRestoreLabelConstraints = new java.awt.GridBagConstraints();
        srcRestoreLabelConstraints.gridx = 0;
        srcRestoreLabelConstraints.gridy = 1;
        srcRestoreLabelConstraints.gridwidth = 2;
        srcRestoreLabelConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        java.awt.Insets srcLabelInset = new java.awt.Insets(0,20,0,0);
        srcRestoreLabelConstraints.insets = srcLabelInset;
        datacenterInfoPanel.add(srcDatacenterList, srcRestoreLabelConstraints);

        dstRestoreLabelConstraints = new java.awt.GridBagConstraints();
        dstRestoreLabelConstraints.gridx = 3;
        dstRestoreLabelConstraints.gridy = 1;
        dstRestoreLabelConstraints.gridwidth = 2;
        dstRestoreLabelConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        datacenterInfoPanel.add(destDatacenterList, dstRestoreLabelConstraints);
        
        srcScrollPaneConstraints = new java.awt.GridBagConstraints();
        srcScrollPaneConstraints.gridx = 0;
        srcScrollPaneConstraints.gridy = 2;
        srcScrollPaneConstraints.gridwidth = 2;
        srcScrollPaneConstraints.gridheight = 2;
        srcScrollPaneConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        java.awt.Insets srcScrollPaneInset = new java.awt.Insets(0,20,0,0);
        srcScrollPaneConstraints.insets = srcScrollPaneInset;
        datacenterInfoPanel.add(dcSrcScrollPane, srcScrollPaneConstraints);
        
        dstScrollPaneConstraints = new java.awt.GridBagConstraints();
        dstScrollPaneConstraints.gridx = 3;
        dstScrollPaneConstraints.gridy = 2;
        dstScrollPaneConstraints.gridheight = 2;
        dstScrollPaneConstraints.gridwidth = 2;
        dstScrollPaneConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;        
        java.awt.Insets dstScrollPaneInset = new java.awt.Insets(0,0,0,20);
        dstScrollPaneConstraints.insets = dstScrollPaneInset;
        datacenterInfoPanel.add(dcDstScrollPane, dstScrollPaneConstraints);

        srcToDstButtonConstraints = new java.awt.GridBagConstraints();
        srcToDstButtonConstraints.gridx = 1;
        srcToDstButtonConstraints.gridy = 3;
        srcToDstButtonConstraints.anchor = java.awt.GridBagConstraints.CENTER;
        // Side insets of 100 and 90 pixels keep the arrow button clear of both lists. Its
        // horizontal weight of 1.0 gives that column extra width when the panel grows.
        java.awt.Insets buttonInsets = new java.awt.Insets(0,100,0,90);
        srcToDstButtonConstraints.insets = buttonInsets;
        srcToDstButtonConstraints.weightx = 1.0;
        datacenterInfoPanel.add(SrcToDstButton, srcToDstButtonConstraints);
        
        java.awt.GridBagConstraints dstToSrcButtonConstraints = new java.awt.GridBagConstraints();
        dstToSrcButtonConstraints.gridx = 2;
        dstToSrcButtonConstraints.gridy = 4;
        
        java.awt.GridBagConstraints restoreFilenameTextFieldConstraints = new java.awt.GridBagConstraints();
        restoreFilenameTextFieldConstraints.gridx = 0;
        restoreFilenameTextFieldConstraints.gridy = 5;
        restoreFilenameTextFieldConstraints.ipadx = 200;
        restoreFilenameTextFieldConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        java.awt.Insets restoreFilenameInset = new java.awt.Insets(10,20,10,0);
        restoreFilenameTextFieldConstraints.insets = restoreFilenameInset;
        datacenterInfoPanel.add(restoreDCFilenameTextField, restoreFilenameTextFieldConstraints);

        
        java.awt.GridBagConstraints restoreFilenameLabelConstraints = new java.awt.GridBagConstraints();
        restoreFilenameLabelConstraints.gridx = 1;
        restoreFilenameLabelConstraints.gridy = 5;
        restoreFilenameLabelConstraints.gridwidth = 1;
        java.awt.Insets restoreFilenameLabelInset = new java.awt.Insets(10,0,10,5);
        restoreFilenameLabelConstraints.insets = restoreFilenameLabelInset;
        restoreFilenameLabelConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        restoreFilenameLabelConstraints.weightx = 1.0;
        datacenterInfoPanel.add(restoreDCFilelabel, restoreFilenameLabelConstraints);

        java.awt.GridBagConstraints restoreActionButtonConstraints = new java.awt.GridBagConstraints();
        restoreActionButtonConstraints.gridx = 0;
        restoreActionButtonConstraints.gridy = 6;
        restoreActionButtonConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        java.awt.Insets actionInset = new java.awt.Insets(0,20,0,0);
        restoreActionButtonConstraints.insets  = actionInset;
        restoreActionButtonConstraints.weightx = 1.0;
        // As on the file tab, the vertical weight on the bottom row keeps the earlier rows at the
        // top.
        restoreActionButtonConstraints.weighty = 1.0;
        datacenterInfoPanel.add(restoreDCActionButton, restoreActionButtonConstraints);
        
        actionTab.addTab("Datacenter Information", datacenterInfoPanel);
                        
        clusterInfoPanel.setLayout(new java.awt.GridBagLayout());

        sourceCluster.setColumns(20);
        sourceCluster.setEditable(false);
        sourceCluster.setRows(10);
        clusterSrcScrollPane.setViewportView(sourceCluster);

        dstCluster.setColumns(20);
        dstCluster.setRows(10);
        clusterDstScrollPane.setViewportView(dstCluster);

        clusterSrcToDstButton.setText("-->");
        clusterSrcToDstButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clusterSrcToDstButtonActionPerformed(evt);
            }
        });

        clusterDestToSrcButton.setText("<--");
        clusterDestToSrcButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clusterDestToSrcButtonActionPerformed(evt);
            }
        });

        srcClusterList.setText("Clusters in your inventory");
        dstClusterList.setText("Clusters to restore");
        
        restoreClusterFilenameTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                restoreClusterFilenameTextFieldActionPerformed(evt);
            }
        });
        restoreClusterFilelabel.setText("Output filename (e.g., restoreCluster.ps1)");
        
        restoreClusterActionButton.setLabel("Create File");
        restoreClusterActionButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                restoreClusterActionButtonActionPerformed(evt);
            }
        });

        clusterTextArea.setEditable(false);
        setClusterTextArea(snapshotDirectoryName.getText());
                
        // GridBagLayout stores a copy of the constraints when a component is added, so changing
        // these objects now affects only the cluster tab. With weighty 0.6 here and 0.4 on the
        // button row, extra height is split 60 to 40 between the help-text row and the button row;
        // for example, 100 spare pixels become 60 and 40. The vertical fill lets the longer
        // cluster help text grow into its share.
        restoreTextConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        restoreTextConstraints.weighty = 0.6;
        clusterInfoPanel.add(clusterTextArea, restoreTextConstraints);
        
        clusterInfoPanel.add(srcClusterList, srcRestoreLabelConstraints);
        clusterInfoPanel.add(dstClusterList, dstRestoreLabelConstraints);
        clusterInfoPanel.add(clusterSrcScrollPane, srcScrollPaneConstraints);
        clusterInfoPanel.add(clusterDstScrollPane, dstScrollPaneConstraints);
        clusterInfoPanel.add(clusterSrcToDstButton, srcToDstButtonConstraints);
        clusterInfoPanel.add(restoreClusterFilenameTextField, restoreFilenameTextFieldConstraints);
        clusterInfoPanel.add(restoreClusterFilelabel, restoreFilenameLabelConstraints);
        restoreActionButtonConstraints.weighty = 0.4;
        clusterInfoPanel.add(restoreClusterActionButton, restoreActionButtonConstraints);
        
        actionTab.addTab("Cluster Information", clusterInfoPanel);
        // The AWT components of a tab hidden when the window opened keep an empty shape until the
        // window is validated again, so each shown tab is validated: by "Go!", tree or tab header.
        actionTab.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                actionTab.getSelectedComponent().invalidate();
                validate();
            }
        });
        
        workflowSplitPane.setRightComponent(actionTab);
        workflowSplitPane.setDividerLocation(dividerLoc+10);
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // Adds 175 pixels to the split pane's preferred height inside the frame's content pane.
        gridBagConstraints.ipady = 175;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        getContentPane().add(workflowSplitPane, gridBagConstraints);
        // pack sizes the frame from the preferred sizes set above, so components added after this
        // call would not be counted in the first size.
        pack();
    }

    /**
     * Checks that both file fields are non-empty, refreshes both help texts with the typed
     * directory, reads the script, and replaces the two source lists with the names extracted from
     * it. On an empty field or an unreadable file it shows a dialog and leaves the source lists as
     * they were. Destination lists are never touched here. It ends by moving to the datacenter
     * step.
     */
    private void goButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if ((snapshotDirectoryName.getText() == null) ||
            (powerShellFilename.getText() == null)    ||
            (snapshotDirectoryName.getText().length() == 0) ||
            (powerShellFilename.getText().length() == 0)) {
            String msg = "Please input a valid snapshot directory and PowerCLI filename";
            JOptionPane.showMessageDialog(fileInfoPanel, msg);
            return;
        }
        String dirName = snapshotDirectoryName.getText();
        String filename = powerShellFilename.getText();

        // Set the text in the "datacenter" and "cluster" information
        setDatacenterTextArea(dirName);
        // The help texts are updated before the file is read, so they show the new directory even
        // when reading then fails.
        setClusterTextArea(dirName);
        
        // Read the powerCLI file
        String fullDirName = FileUtils.getFullDirName(dirName);
        // The full directory is joined to the filename with nothing added between them here, so
        // any path separator must come from FileUtils.getFullDirName.
        String fullyQualifiedFilename = fullDirName + filename;
        String powerCLICode = FileUtils.getFileContents(fullyQualifiedFilename);
        // A null result from FileUtils.getFileContents is treated as a missing or unreadable file.
        if (powerCLICode == null) {
            String msg=fullyQualifiedFilename+" does not exist or could not be opened.";
            JOptionPane.showMessageDialog(fileInfoPanel, msg);
            return;
        }
        
        // Populate the datacenter and the cluster list, replacing what an earlier Go put there
        sourceDC.setText("");
        sourceCluster.setText("");
        // Only the first element of each extracted entry is shown, one per line; for two
        // datacenters the list shows their two names on separate lines.
        java.util.List<String[]> dcList = Extractor.extractDCsIntoList(powerCLICode);
        for (String[] dc: dcList) {
            sourceDC.append(dc[0]);
            sourceDC.append(System.getProperty("line.separator"));
        }
        // Moving the caret to 0 scrolls the list back to its first name.
        sourceDC.setCaretPosition(0);
        
        java.util.List<String[]> clusterList = Extractor.extractClustersIntoList(powerCLICode);
        for (String[] cluster: clusterList) {
            sourceCluster.append(cluster[0]);
            sourceCluster.append(System.getProperty("line.separator"));
        }
        sourceCluster.setCaretPosition(0);
        
        // Row 2 is the "2." node when the root is shown and expanded. The selection event this
        // fires also calls gotoWorkflowTab, which selects tab 2 just as the next line does.
        workflowTree.setSelectionRow(2);
        actionTab.setSelectedIndex(2);
    }

    /**
     * JTextComponent.cut removes the selected text from the destination list and puts it on the
     * system clipboard. Nothing is given back to the source list, which already holds every name.
     * With no selection, getSelectedText returns null and nothing happens.
     */
    private void DestToSrcButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (destDC.getSelectedText() != null)
            destDC.cut();
    }

    /**
     * The copied selection can cover several lines or only part of a name, and it is appended as
     * is, followed by a line separator. Selecting the same name twice adds it twice to this text,
     * though generateRestorePowerCLIFile later collects the names into a Set.
     */
    private void SrcToDstButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Check to see whether the user selected something in the source text field
        // If so, add that to the the destination text field.
        String DCsToRestore = sourceDC.getSelectedText();
        if (DCsToRestore != null) {
            destDC.append(DCsToRestore);
            destDC.append(System.getProperty("line.separator"));
            destDC.setCaretPosition(0);
        }
    }

    /**
     * Pressing Enter in the directory field runs the same steps as "Go!".
     */
    private void snapshotDirectoryNameActionPerformed(java.awt.event.ActionEvent evt) {
        goButtonActionPerformed(evt);
    }

    private void restoreDCFilenameTextFieldActionPerformed(java.awt.event.ActionEvent evt) {
        restoreDCActionButtonActionPerformed(evt);        
    }

    /**
     * Rejects an empty output filename with a dialog. Otherwise it hands the name to
     * generateRestorePowerCLIFile with the kind "DC", which selects the datacenter destination
     * list.
     */
    private void restoreDCActionButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if ((restoreDCFilenameTextField.getText() == null) ||
                (restoreDCFilenameTextField.getText().length() == 0)) {
            String msg = "Please input a valid output filename";
            JOptionPane.showMessageDialog(fileInfoPanel, msg);
            return;
        }
        String restoreDCFilename = restoreDCFilenameTextField.getText();
        generateRestorePowerCLIFile(restoreDCFilename, "DC");
    }

    /**
     * Maps the selected node to a tab by its text prefix: "1. " to tab 1, "2. " to tab 2, "3. " to
     * tab 3, and any other node (here only the root) to tab 0. With nothing selected it returns
     * without changing the tab.
     */
    private void gotoWorkflowTab() {
        // Process the selection in the tree. This occurs when someone clicks on an item in the 
        // left-hand panel; the matching tab is shown.
        javax.swing.tree.DefaultMutableTreeNode selection = (javax.swing.tree.DefaultMutableTreeNode)workflowTree.getLastSelectedPathComponent();
        if (selection == null) {
            return;
        }
        // Every node was created with a String, so this cast holds for all nodes in the tree.
        String menuItem = (String) selection.getUserObject();

        if (menuItem.startsWith("1. ")) {
            actionTab.setSelectedIndex(1);
        } else if (menuItem.startsWith("2. ")) {
            actionTab.setSelectedIndex(2);
        } else if (menuItem.startsWith("3. ")) {
            actionTab.setSelectedIndex(3);
        } else {
            actionTab.setSelectedIndex(0);
        }
        // Prints the chosen node's text to standard output on each call, so a click on a new node
        // prints it twice.
        System.out.println(selection.getUserObject());        
    }
    
    private void workflowTreeMouseClicked(java.awt.event.MouseEvent evt) {
        gotoWorkflowTab();
    }

    /**
     * Builds the datacenter help text naming the directory where output files will go. It is
     * called at startup with the default directory and by "Go!" with the typed one.
     */
    private void setDatacenterTextArea(String outputDirectory) {
        datacenterTextArea.setText("If you would like to create a separate PowerCLI script to restore a datacenter\n" +
                "or group of datacenters, please click on the datacenter name(s) below, click the \"-->\" button,\n" +
                "fill in the filename for this script, and click on \"Create File.\"\n\n" +
                "Files will be written to "+outputDirectory+".\n\n"+
                "If you make a mistake, you can just click on the datacenter in the \"Datacenters to restore\"\n"+
                "text box and hit delete to remove the datacenter from that list."
        );
    }
    /**
     * Works like setDatacenterTextArea for the cluster tab. Its text also tells the user that a
     * chosen cluster's parent datacenter must already exist on the destination server.
     */
    private void setClusterTextArea(String outputDirectory) {
        clusterTextArea.setText("If you would like to create a separate PowerCLI script to restore a cluster\n" +
                "or group of cluster, please click on the datacenter name(s) below, click the \"-->\" button,\n" +
                "fill in the filename for this script, and click on \"Create File.\"\n\n" +
                "Files will be written to "+outputDirectory+".\n\n" +
                "IMPORTANT NOTE:\n" +
                "When you choose "+
                "a cluster, the PowerCLI script will generate code to restore that cluster, but you must\n"+
                "make sure its parent datacenter exists on the destination vCenter server. \n\n"+
                "For example, if you took a snapshot of an inventory in which Datacenter \"foo\" had 2 clusters \n"+
                "\"bar\" and \"baz\", and if you want to restore cluster \"baz\", then select \"baz\" from the source list below,\n" +
                "name the file \"baz.ps1\", and hit the \"Create File\" button. Before you run this script against the destination \n"+
                "vCenter, make sure that the destination vCenter has a datacenter named \"foo\".\n\n\n\n"
        );
    }
    private void workflowTreeSelectionChanged(javax.swing.event.TreeSelectionEvent evt) {
        gotoWorkflowTab();
    }

    /**
     * Mirrors SrcToDstButtonActionPerformed for clusters: the selected source text, if any, is
     * appended with a line separator and the view scrolls back to the top.
     */
    private void clusterSrcToDstButtonActionPerformed(java.awt.event.ActionEvent evt) {
        String clustersToRestore = sourceCluster.getSelectedText();
        if (clustersToRestore != null) {
            dstCluster.append(clustersToRestore);
            dstCluster.append(System.getProperty("line.separator"));
            dstCluster.setCaretPosition(0);
        }
        
    }

    /**
     * Mirrors DestToSrcButtonActionPerformed, cutting the selected text from the cluster
     * destination list to the clipboard.
     */
    private void clusterDestToSrcButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (dstCluster.getSelectedText() != null)
            dstCluster.cut();
    }

    /**
     * Enter in the cluster output-name field acts like its "Create File" button.
     */
    private void restoreClusterFilenameTextFieldActionPerformed(java.awt.event.ActionEvent evt) {
        restoreClusterActionButtonActionPerformed(evt);        
    }

    /**
     * Does the same check as the datacenter button, but the dialog is placed over the cluster tab
     * and the kind passed is "CLUSTER".
     */
    private void restoreClusterActionButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if ((restoreClusterFilenameTextField.getText() == null) ||
                (restoreClusterFilenameTextField.getText().length() == 0)) {
            String msg = "Please input a valid output filename";
            JOptionPane.showMessageDialog(clusterInfoPanel, msg);
            return;
        }
        String restoreClusterFilename = restoreClusterFilenameTextField.getText();
        generateRestorePowerCLIFile(restoreClusterFilename, "CLUSTER");
    }
    
    /**
     * Builds and writes the restore script. It checks the file fields again and re-reads the
     * source script instead of reusing what "Go!" read, so the output reflects the file as it is
     * now. The output file goes into the same directory as the source script.
     */
    private void generateRestorePowerCLIFile(String outputPowerCLIFilename, String dcOrCluster) {
        if ((snapshotDirectoryName.getText() == null) ||
            (powerShellFilename.getText() == null)    ||
            (snapshotDirectoryName.getText().length() == 0) ||
            (powerShellFilename.getText().length() == 0)) {
            String msg = "Please input a valid snapshot directory and PowerCLI filename";
            JOptionPane.showMessageDialog(fileInfoPanel, msg);
            return;
        }
        String dirName = snapshotDirectoryName.getText();
        String filename = powerShellFilename.getText();

        // Read the powerCLI file
        String fullDirName = FileUtils.getFullDirName(dirName);
        String fullyQualifiedFilename = fullDirName + filename;
        String powerCLICode = FileUtils.getFileContents(fullyQualifiedFilename);
        if (powerCLICode == null) {
            String msg=fullyQualifiedFilename+" does not exist or could not be opened.";
            JOptionPane.showMessageDialog(fileInfoPanel, msg);
            return;
        }
        
        String dcOrClusterText;
        // The comparison ignores case, so "dc" also selects the datacenter list; any other kind,
        // such as "CLUSTER", selects the cluster list.
        if (dcOrCluster.equalsIgnoreCase("DC")) {
            dcOrClusterText = destDC.getText();
        }else {
            dcOrClusterText = dstCluster.getText();
        }

        // The message names the kind exactly as passed, so the user sees, for example, "Please
        // choose a CLUSTER from the list on the left".
        if ((dcOrClusterText == null) || (dcOrClusterText.length() == 0)) {
            String msg = "Please choose a "+dcOrCluster+" from the list on the left";
            JOptionPane.showMessageDialog(overviewPanel, msg);
            return;
        }
                
        // Collect the chosen names from the text area
        Set<String> dcOrClusterList = Extractor.extractNamesFromTextArea(dcOrClusterText);
        
        // The Set returned by Extractor.extractNamesFromTextArea holds each name at most once, so
        // a name moved twice into the destination list is written once.
        StringBuilder sb = new StringBuilder();
        // Each name's extracted block is followed by a "# " line. For names A and B the output is
        // A's block, "# ", B's block, "# ", then roles and permissions, then custom fields; the
        // last two are appended once whatever the number of names.
        for (String elt:dcOrClusterList) {
            sb.append(Extractor.extractClusterOrDC(powerCLICode, elt, dcOrCluster));
            sb.append("# "+System.getProperty("line.separator"));
        }
        
        // Append the roles, permissions and custom fields
        sb.append(Extractor.extractRolesAndPermissions(powerCLICode));
        sb.append(Extractor.extractCustomFields(powerCLICode));
        
        // Each extracted name adds at least the "# " line, so the builder can only be empty when
        // no names came out of the text area and both the roles and custom-field extractions
        // returned empty text. In that case the error dialog is shown and nothing is written.
        if (sb.length() != 0) {
            String fullFilename = fullDirName+outputPowerCLIFilename;
            // FileUtils.createNewFileFromString returns a boolean that selects the success or
            // failure dialog.
            if (FileUtils.createNewFileFromString(sb.toString(), fullFilename)) {
                String msg="File "+ fullFilename + " has been created.";
                JOptionPane.showMessageDialog(dcRestorePanel, msg);
            } else {
                String msg="ERROR: File "+fullFilename+" could not be created.";
                JOptionPane.showMessageDialog(dcRestorePanel, msg);                
            }
        } else {
            String msg = "Error: Could not allocate memory for dc or cluster restore string. ";
            JOptionPane.showMessageDialog(fileInfoPanel, msg);
        }
    }
        
    /**
     * invokeLater builds and shows the frame on the event dispatch thread, where Swing components
     * are meant to be created and used.
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                new partialRestore().setVisible(true);
            }
        });
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton DestToSrcButton;
    private javax.swing.JButton SrcToDstButton;
    /**
     * The tab order is fixed: 0 overview, 1 filename information, 2 datacenters, 3 clusters.
     * gotoWorkflowTab and goButtonActionPerformed select tabs by these indices.
     */
    private javax.swing.JTabbedPane actionTab;
    private javax.swing.JButton clusterDestToSrcButton;
    private javax.swing.JScrollPane clusterDstScrollPane;
    private javax.swing.JPanel clusterInfoPanel;
    private javax.swing.JPanel clusterRestorePanel;
    private javax.swing.JScrollPane clusterSrcScrollPane;
    private javax.swing.JButton clusterSrcToDstButton;
    private java.awt.TextArea clusterTextArea;
    private javax.swing.JPanel datacenterInfoPanel;
    private java.awt.TextArea datacenterTextArea;
    private javax.swing.JPanel dcRestorePanel;
    /**
     * Editable list of datacenter names to restore, read by generateRestorePowerCLIFile when the
     * kind is "DC".
     */
    private javax.swing.JTextArea destDC;
    private javax.swing.JLabel destDatacenterList;
    /**
     * Editable list of cluster names to restore, read by generateRestorePowerCLIFile for any kind
     * other than "DC".
     */
    private javax.swing.JTextArea dstCluster;
    private javax.swing.JLabel dstClusterList;
    private javax.swing.JPanel fileInfoPanel;
    private javax.swing.JButton goButton;
    private javax.swing.JScrollPane dcSrcScrollPane;
    private javax.swing.JScrollPane dcDstScrollPane;
    private javax.swing.JSplitPane workflowSplitPane;
    private javax.swing.JPanel overviewPanel;
    private java.awt.TextArea overviewPanelTextArea;
    private javax.swing.JLabel powerShellFileLabel;
    /**
     * Name of the source script, read by both goButtonActionPerformed and
     * generateRestorePowerCLIFile.
     */
    private javax.swing.JTextField powerShellFilename;
    private java.awt.Button restoreClusterActionButton;
    private java.awt.Label restoreClusterFilelabel;
    private java.awt.TextField restoreClusterFilenameTextField;
    private java.awt.Button restoreDCActionButton;
    private java.awt.Label restoreDCFilelabel;
    private java.awt.TextField restoreDCFilenameTextField;
    private javax.swing.JLabel snapshotDirectoryLabel;
    /**
     * Directory holding the source script and receiving the output script; its text is also shown
     * in both help texts.
     */
    private javax.swing.JTextField snapshotDirectoryName;
    private javax.swing.JTextArea sourceCluster;
    /**
     * Read-only list of datacenter names, replaced on each successful "Go!".
     */
    private javax.swing.JTextArea sourceDC;
    private javax.swing.JLabel srcClusterList;
    private javax.swing.JLabel srcDatacenterList;
    private java.awt.TextArea fileInfoTextArea;
    private javax.swing.JPanel workflowPane;
    private javax.swing.JScrollPane workflowScrollPane;
    /**
     * Tree whose node text prefixes decide which tab gotoWorkflowTab shows.
     */
    private javax.swing.JTree workflowTree;
    // End of variables declaration//GEN-END:variables

}
