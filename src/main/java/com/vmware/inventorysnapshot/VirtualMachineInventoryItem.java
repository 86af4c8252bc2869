package com.vmware.inventorysnapshot;

import com.vmware.vim25.ManagedObjectReference;

/**
 * 
 * Data holder for a VirtualMachine Inventory Item.
 * 
 * Used to contain configuration information for a VM in the inventory.
 * 
 */
public class VirtualMachineInventoryItem extends InventoryItem {

   /**
    * Boxed so the template flag can be left unknown (null); isTemplate reports that as false.
    */
   private Boolean _template;
   private String _vmPathName;
   
   /**
    * Passes an explicit item type; the five-argument constructor below does not.
    */
   public VirtualMachineInventoryItem (ManagedObjectReference mor,
         String moName,
         InventoryItemType type,
         int moDepth,
         Boolean template,
         String vmPathName) {
      super(mor, moName, type, moDepth);
      this._template = template;
      this._vmPathName = vmPathName;
   }
   
   public VirtualMachineInventoryItem (ManagedObjectReference mor,
         String moName,
         int moDepth,
         Boolean template,
         String vmPathName) {
      super(mor, moName, moDepth);
      this._template = template;
      this._vmPathName = vmPathName;
   }

   public boolean isTemplate() {
      /* an unknown template flag counts as not a template */
      if (_template == null) {
         return false;
      } 
      return _template; 
   }

   public String getVmPath() {
      return _vmPathName;
   }
   
   
}
