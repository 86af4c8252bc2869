/*
 * Holds a vApp's configuration info and resource configuration spec beside the managed object
 * reference, name, type and depth kept by InventoryItem. toString turns both objects into a
 * multi-line text report. The setters replace the stored objects outright, so the report always
 * shows whatever was set last.
 */
package com.vmware.inventorysnapshot;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ResourceConfigSpec;
import com.vmware.vim25.VAppConfigInfo;
import com.vmware.vim25.VAppEntityConfigInfo;

/**
 * 
 * Data holder for a VAPP Inventory Item.
 * 
 * Contains the configuration and the resource configuration spec for the VApp.
 * 
 */
public class VAppInventoryItem extends InventoryItem {

   /**
    * Configuration info whose annotation and per-entity start order toString prints.
    */
   private VAppConfigInfo config;
   /**
    * Resource spec whose entity, change version, timestamp and CPU and memory allocations toString
    * prints.
    */
   private ResourceConfigSpec resConfigSpec;
   
   public VAppInventoryItem (ManagedObjectReference mor,
         String moName,
         InventoryItemType type,
         int moDepth,
         VAppConfigInfo config,
         ResourceConfigSpec rcSpec) {
      super(mor, moName, type, moDepth);
      this.config = config;
      this.resConfigSpec = rcSpec;
   }
   
   /**
    * Same as the other constructor, but calls the InventoryItem constructor that takes no item
    * type.
    */
   public VAppInventoryItem (ManagedObjectReference mor,
         String moName,
         int moDepth,
         VAppConfigInfo config,
         ResourceConfigSpec rcSpec) {
      super(mor, moName, moDepth);
      this.config = config;
      this.resConfigSpec = rcSpec;
   }

   /**
    * Returns the stored VAppConfigInfo object, the same one toString reads.
    */
   public VAppConfigInfo getVAppConfigSpec() {
      return config;
   }

   public void setVAppConfigSpec(VAppConfigInfo config) {
      this.config = config;
   }

   public ResourceConfigSpec getVAppResourceConfigSpec() {
      return resConfigSpec;
   }

   public void setVAppResourceConfigSpec(ResourceConfigSpec rcSpec) {
      this.resConfigSpec = rcSpec;
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder();

      // Prints the resource spec first, then a blank gap, then the config info, with allocation
      // details indented one tab. Every nested getter result is dereferenced, so both fields, the
      // entity, both allocations and their shares must be non-null.
      sb.append("\nResourceConfigSpec: ");
      // The entity prints as type and value joined by " : ". For example, a reference of type
      // ResourcePool with value resgroup-7 gives "Entity: ResourcePool : resgroup-7".
      sb.append("\nEntity: " +resConfigSpec.getEntity().getType() + " : " + resConfigSpec.getEntity().get_value());
      sb.append("\nChangeVersion: " +resConfigSpec.getChangeVersion());
      sb.append("\nCPUAllocation: ");
      sb.append("\n\texpandableReservation: " +resConfigSpec.getCpuAllocation().getExpandableReservation());
      sb.append("\n\tlimit: " +resConfigSpec.getCpuAllocation().getLimit());
      sb.append("\n\toverheadLimit: " +resConfigSpec.getCpuAllocation().getOverheadLimit());
      sb.append("\n\treservation: " +resConfigSpec.getCpuAllocation().getReservation());
      sb.append("\n\tshares: " +resConfigSpec.getCpuAllocation().getShares().getShares());
      sb.append("\nlastModified: " +resConfigSpec.getLastModified());
      sb.append("\nMemoryAllocation: ");
      sb.append("\n\texpandableReservation: " +resConfigSpec.getMemoryAllocation().getExpandableReservation());
      sb.append("\n\tlimit: " +resConfigSpec.getMemoryAllocation().getLimit());
      sb.append("\n\toverheadLimit: " +resConfigSpec.getMemoryAllocation().getOverheadLimit());
      sb.append("\n\treservation: " +resConfigSpec.getMemoryAllocation().getReservation());
      sb.append("\n\tshares: " +resConfigSpec.getMemoryAllocation().getShares().getShares());
      sb.append("\n\n");

      sb.append("\nvAppConfigInfo: ");
      sb.append("\n\tAnnotation: " +config.getAnnotation());
      // Each entity config entry gets a dashed separator line followed by its entity and start
      // order. The array itself must be present, because the loop dereferences it.
      VAppEntityConfigInfo[] eciArr = config.getEntityConfig();
      for (VAppEntityConfigInfo eci : eciArr) {
         sb.append ("\n\t----------------------");
         sb.append("\n\tEntity: " +eci.getKey().getType() + " : " + eci.getKey().get_value());
         sb.append("\n\tStart Order: " +eci.getStartOrder());
      }

      return sb.toString();
   }
   
}
