package com.vmware.inventorysnapshot;

/**
 * 
 * Constants class to contain all common strings used across source files
 * 
 */
public final class StringConstants {
   public final static String COMMA = ",";
   public final static String OPEN_SQUARE = "[";
   public final static String CLOSE_SQUARE = "]";
   public final static String TAB = "\t";
   public final static String NEW_LINE = "\n";

   // MOREF Types
   public final static String MANAGED_ENTITY = "ManagedEntity";
   /**
    * MOREF type names, as found in a ManagedObjectReference type. They are case sensitive, unlike
    * the case-insensitive prefix matching in MyTreeCellRenderer.
    */
   public final static String FOLDER = "Folder";
   public final static String HOST_SYSTEM = "HostSystem";
   public final static String VIRTUAL_MACHINE = "VirtualMachine";
   public final static String RESOURCE_POOL = "ResourcePool";
   public final static String NETWORK = "Network";
   public final static String DATASTORE = "Datastore";
   public final static String DATACENTER = "Datacenter";
   public final static String CLUSTER_COMPUTE_RESOURCE = "ClusterComputeResource";
   public final static String COMPUTE_RESOURCE = "ComputeResource";
   public final static String VIRTUAL_APP = "VirtualApp";
   public final static String DISTRIBUTED_VIRTUAL_PORTGROUP = "DistributedVirtualPortgroup";
   public final static String VMWARE_DISTRIBUTED_VIRTUAL_SWITCH = "VmwareDistributedVirtualSwitch";
   
   // Property Name and Types
   public final static String VM = "vm"; /* The virtual machines in this computer resource */
   /**
    * Property names start lower case, unlike the MOREF type names above.
    */
   public final static String HOST = "host"; /* The hosts in this computer resource */
   public final static String HOST_FOLDER = "hostFolder";
   public final static String VM_FOLDER = "vmFolder";
   public final static String PROP_RESOURCE_POOL = "resourcePool"; /* resource pool in the context of a compute resource */
   
   // webservice and misc string constants
   public final static String VCENTER = "vCenter";
   public final static String VIM_HOST_URL = "https://%s/sdk";
   public final static String HTTP = "http";
}
