/*
 * Chooses each tree row's icon from the prefix before the first colon in the node's String user
 * object. The prefix is matched, ignoring case, against a fixed set of inventory type names. Icons
 * are loaded once per renderer from image resources beside this class and reused for every row. A
 * row with no usable prefix, or with an unknown one, gets the folder icon.
 */
package com.vmware.inventorysnapshot.ui;

import java.awt.Component;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * 
 * MyTreeCellRenderer - Cell renderer with icons based on nodes in the JTree.
 * 
 */
public class MyTreeCellRenderer extends DefaultTreeCellRenderer {

   /**
    * Icon chosen for the row being rendered. It is overwritten on every call, so it carries
    * nothing from one row to the next.
    */
   Icon moIcon;

   /*
    * Keep a cached icon for each moref type so that we dont have
    * to instantiate so many images.
    */
   ImageIcon DatacenterIcon = createImageIcon("Datacenter.png");
   ImageIcon FolderIcon = createImageIcon("Folder.png");
   ImageIcon DatastoreIcon = createImageIcon("Datastore.png");
   ImageIcon NetworkIcon = createImageIcon("Network.png");
   ImageIcon ResourcePoolIcon = createImageIcon("ResourcePool.png");
   ImageIcon vmIcon = createImageIcon("vm.png");
   ImageIcon vAppIcon = createImageIcon("VirtualApp.png");
   ImageIcon ComputeResourceIcon = createImageIcon("ComputeResource.png");
   ImageIcon ClusterComputeResourceIcon = createImageIcon("ClusterComputeResource.png");
   ImageIcon HostSystemIcon = createImageIcon("HostSystem.png");
   ImageIcon TemplateIcon = createImageIcon("template.png");
   
   @Override
   public Component getTreeCellRendererComponent(
         JTree tree,
         Object value,
         boolean sel,
         boolean expanded,
         boolean leaf,
         int row,
         boolean hasFocus) {

      // The superclass call sets the label text, selection colours and default icon first. Setting
      // the icon afterwards replaces that default.
      super.getTreeCellRendererComponent(
            tree, value, sel,
            expanded, leaf, row,
            hasFocus);

      String type = getType(value);
      // A node with no type prefix is drawn as a folder.
      if (type == null) {
         setToolTipText(null);
         setIcon(FolderIcon);
         return this;
      }

      if (type.equalsIgnoreCase("Datacenter")) {
         moIcon = DatacenterIcon;
      } else if (type.equalsIgnoreCase("Folder")) {
         moIcon = FolderIcon;
      } else if (type.equalsIgnoreCase("Datastore")) {
         moIcon = DatastoreIcon;
      } else if (type.equalsIgnoreCase("Network")) {
         moIcon = NetworkIcon;
      } else if (type.equalsIgnoreCase("ResourcePool")) {
         moIcon = ResourcePoolIcon;
      } else if (type.equalsIgnoreCase("vm")) {
         moIcon = vmIcon;
      } else if (type.equalsIgnoreCase("VirtualApp")) {
         moIcon = vAppIcon;
      } else if (type.equalsIgnoreCase("ComputeResource")) {
         moIcon = ComputeResourceIcon;
      } else if (type.equalsIgnoreCase("ClusterComputeResource")) {
         moIcon = ClusterComputeResourceIcon;
      } else if (type.equalsIgnoreCase("HostSystem")) {
         moIcon = HostSystemIcon;
      } else if (type.equalsIgnoreCase("template")) {
         moIcon = TemplateIcon;
      } else {
         moIcon = FolderIcon;
      }
      setToolTipText(null);
      setIcon(moIcon); 
      return this;
   }

   protected String getType (Object value) {
      // Every node must be a DefaultMutableTreeNode holding a String, or these casts throw
      // ClassCastException.
      DefaultMutableTreeNode node = 
         (DefaultMutableTreeNode)value;
      String nodeName = (String)node.getUserObject();
      int colonIndex = nodeName.indexOf(":");
      // Only a colon after at least one character counts. "Datastore:ds1" gives "Datastore", while
      // ":ds1" or "ds1" give null.
      if (colonIndex > 0) {
         return nodeName.substring(0, colonIndex);
      }
      return null;
   }

   /** Returns an ImageIcon, or null if the path was invalid. */
   protected static ImageIcon createImageIcon(String path) {
      // The name is resolved relative to this class's package on the classpath.
      URL imgURL = MyTreeCellRenderer.class.getResource(path);
      if (imgURL != null) {
         return new ImageIcon(imgURL);
      } else {
         System.err.println("Couldn't find file: " + path);
         return null;
      }
   }

}
