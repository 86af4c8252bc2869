/*
 * Serializable record of one inventory object: its managed object reference, display name, item
 * type, depth in the tree and an optional parent chain string. Constructors either take the type
 * explicitly or derive it from the reference's type string through getInventoryItemType. That
 * method maps server type names case-insensitively to InventoryItemType, and
 * getTypeString(InventoryItemType) maps back. toString emits one tab-separated line per item, and
 * subclasses add per-type configuration.
 */
package com.vmware.inventorysnapshot;

import com.vmware.vim25.ManagedObjectReference;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Base inventory item.
 */
@SuppressWarnings("serial")
public class InventoryItem implements Serializable
{
    private ManagedObjectReference _mor;
    private String _name;
    private InventoryItemType _type;
    private int _depth;
    /**
     * Null until it is set by a parentChain constructor, setParentChain or appendToParentChain;
     * getParentChain needs it to be non-null.
     */
    private StringBuilder parentChain;
    
    public InventoryItem(ManagedObjectReference mor, String moName, InventoryItemType type, int moDepth)
    {
        _mor = mor;
        _name = moName;
        _type = type;
        _depth = moDepth;
    }

    public InventoryItem(ManagedObjectReference mor, String moName, InventoryItemType type, int moDepth, String parentChain)
    {
        _mor = mor;
        _name = moName;
        _type = type;
        _depth = moDepth;
        this.parentChain = new StringBuilder(parentChain);
    }
    
    /**
     * The type is derived from mor.getType(). An unrecognized type string leaves the type null,
     * and a null mor throws NullPointerException.
     */
    public InventoryItem(ManagedObjectReference mor, String moName, int moDepth)
    {
        _mor = mor;
        _name = moName;
        _type = getInventoryItemType(mor.getType());
        _depth = moDepth;
    }

    public InventoryItem(ManagedObjectReference mor, String moName, int moDepth, String parentChain)
    {
        _mor = mor;
        _name = moName;
        _type = getInventoryItemType(mor.getType());
        _depth = moDepth;
        this.parentChain = new StringBuilder(parentChain);
    }
    public final ManagedObjectReference getMor()
    {
        return _mor;
    }

    public final String getName()
    {
        return _name;
    }

    public final InventoryItemType getType()
    {
        return _type;
    }

    public final int getDepth()
    {
        return _depth;
    }
    
    public String getParentChain() {
		return parentChain.toString();
	}

	public final void setMor(ManagedObjectReference mor)
    {
        _mor = mor;
    }

    public final void setName(String name)
    {
        _name = name;
    }

    public final void setType(InventoryItemType type)
    {
        _type = type;
    }

    public final void setDepth(int depth)
    {
        _depth = depth;
    }

    public final void setParentChain(String parentChain) {
		this.parentChain = new StringBuilder(parentChain);
	}

	/**
	 * Concatenates with no separator, so callers supply any delimiter; appending "/dc" then
	 * "/host" gives "/dc/host". The first call creates the builder.
	 */
	public void appendToParentChain(String parent) {
		if (parentChain == null) {
			this.parentChain = new StringBuilder(parent);
		} else {
			this.parentChain.append(parent);
		}
	}

	@Override
	public String toString() {
		// For a value v, name n, type HOST_SYSTEM and depth 3, the output is
		// "v\tn\tHOST_SYSTEM\t3\n"; a null type prints as "null".
		StringBuffer buffer = new StringBuffer();
		buffer.append(_mor.get_value());
		buffer.append("\t");
		buffer.append(_name);
		buffer.append("\t");
		buffer.append(_type);
		buffer.append("\t");
		buffer.append(Integer.toString(_depth));
		buffer.append("\n");
		return buffer.toString();
	}

	/**
	 * Both hooks only delegate to the default mechanism, so every non-transient field, including
	 * the parent chain builder, is written and read as it is.
	 */
	private void readObject(ObjectInputStream aInputStream) throws ClassNotFoundException, IOException {
        aInputStream.defaultReadObject();
     }

     private void writeObject(ObjectOutputStream aOutputStream) throws IOException {
        aOutputStream.defaultWriteObject();
     }
    
    /**
     * Returns the raw type string from the reference rather than a value derived from _type, so
     * the two can differ after setType is called.
     */
    public String getTypeString()
    {
        return _mor.getType() ;        
    }
    
   /**
    * Matches the name case-insensitively against a fixed list of twelve; "hostsystem" gives
    * HOST_SYSTEM, while an unknown name returns null. A null argument throws NullPointerException.
    */
   public static InventoryItemType getInventoryItemType(String type)
   {
      InventoryItemType retVal = null ;      
      if(type.equalsIgnoreCase("ClusterComputeResource"))
      {
    	  retVal = InventoryItemType.CLUSTER;
      }
      else if(type.equalsIgnoreCase("ComputeResource"))
      {
    	  retVal = InventoryItemType.COMPUTE_RESOURCE;
      }
      else if(type.equalsIgnoreCase("Datacenter"))
      {
    	  retVal = InventoryItemType.DATACENTER;
      }
      else if(type.equalsIgnoreCase("Datastore"))
      {
    	  retVal = InventoryItemType.DATASTORE;
      }
      else if(type.equalsIgnoreCase("Folder"))
      {
    	  retVal = InventoryItemType.FOLDER;
      }
      else if(type.equalsIgnoreCase("HostSystem"))
      {
    	  retVal = InventoryItemType.HOST_SYSTEM;
      }
      else if(type.equalsIgnoreCase("ResourcePool"))
      {
    	  retVal = InventoryItemType.RESOURCE_POOL;
      }
      else if(type.equalsIgnoreCase("VirtualMachine"))
      {
    	  retVal = InventoryItemType.VIRTUAL_MACHINE;
      }
      else if(type.equalsIgnoreCase("VirtualApp"))
      {
    	  retVal = InventoryItemType.VIRTUAL_APP;
      }
      else if(type.equalsIgnoreCase("Network"))
      {
    	  retVal = InventoryItemType.NETWORK;
      }
      else if(type.equalsIgnoreCase("DistributedVirtualPortgroup"))
      {
    	  retVal = InventoryItemType.DISTRIBUTED_VIRTUAL_PORTGROUP;
      }
      else if(type.equalsIgnoreCase("VmwareDistributedVirtualSwitch"))
      {
    	  retVal = InventoryItemType.VMWARE_DISTRIBUTED_VIRTUAL_SWITCH;
      }
      return retVal ;
   }
    
   /**
    * Inverse of getInventoryItemType for all twelve enum constants, returning the exact-case
    * server names. A null argument makes the switch throw NullPointerException, and the default
    * branch returns null for any constant that has no case.
    */
   public static String getTypeString(InventoryItemType type)
   {
      String retVal = null ;      
      switch(type)
      {
      case CLUSTER:                              
         retVal = "ClusterComputeResource" ;
         break ;
      case COMPUTE_RESOURCE:                              
          retVal = "ComputeResource" ;                   
         break ;
      case DATACENTER:
         retVal = "Datacenter" ;
         break ;
      case DATASTORE:
         retVal = "Datastore" ;
         break ;
      case FOLDER:
         retVal = "Folder" ;
         break ;
      case HOST_SYSTEM:
         retVal = "HostSystem" ;
         break ;
      case RESOURCE_POOL:
         retVal = "ResourcePool" ;
         break ;
      case VIRTUAL_MACHINE:
         retVal = "VirtualMachine" ;
         break ;
      case VIRTUAL_APP:
    	  retVal = "VirtualApp" ;
          break ;
      case NETWORK:
          retVal = "Network" ;
          break ;
      case DISTRIBUTED_VIRTUAL_PORTGROUP:
    	  retVal = "DistributedVirtualPortgroup" ;
          break ;
      case VMWARE_DISTRIBUTED_VIRTUAL_SWITCH:
    	  retVal = "VmwareDistributedVirtualSwitch" ;
          break ;
      default:
          break ;
      }
      return retVal ;
   }
   
   
}
