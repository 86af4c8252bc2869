/*
 * Twelve inventory object kinds, each mapped to and from a server type name by InventoryItem.
 */
package com.vmware.inventorysnapshot;

public enum InventoryItemType 
{
   FOLDER, DATACENTER, CLUSTER, COMPUTE_RESOURCE, RESOURCE_POOL, 
   VIRTUAL_APP, HOST_SYSTEM, VIRTUAL_MACHINE, DATASTORE, NETWORK, 
   VMWARE_DISTRIBUTED_VIRTUAL_SWITCH, DISTRIBUTED_VIRTUAL_PORTGROUP;
}
