/*
 * Holds one cluster's inventory entry: the base item's reference, name, type and depth plus the
 * cluster configuration object. The configuration is set at construction or through the setter and
 * is read back by the getter and by toString.
 */
package com.vmware.inventorysnapshot;

import com.vmware.vim25.ClusterConfigInfoEx;
import com.vmware.vim25.ManagedObjectReference;

public class ClusterInventoryItem extends InventoryItem 
{
	private ClusterConfigInfoEx configInfo ;

	public ClusterInventoryItem(ManagedObjectReference mor, String moName,
			InventoryItemType type, int moDepth, ClusterConfigInfoEx configInfo) {
		super(mor, moName, type, moDepth);
		this.configInfo = configInfo ;
	}

	/**
	 * This form leaves the item type to be derived from the reference's type string by
	 * InventoryItem.
	 */
	public ClusterInventoryItem(ManagedObjectReference mor, String moName,
			int moDepth, ClusterConfigInfoEx configInfo) {
		super(mor, moName, moDepth);
		this.configInfo = configInfo ;
	}

	public ClusterConfigInfoEx getClusterConfigInfo() {
		return configInfo ;
	}

	public void setClusterConfigInfo(ClusterConfigInfoEx configInfo) {
		this.configInfo = configInfo;
	}

	/**
	 * Builds a multi-line listing of the whole config object, then its vmSwapPlacement, dasConfig
	 * and drsConfig, each on its own line that starts with a newline.
	 */
	public String toString()
	{    
		StringBuilder sb = new StringBuilder() ;
		sb.append("\nClusterConfigInfo: " + this.configInfo) ;
		sb.append("\nvmSwapPlacement: " + this.configInfo.getVmSwapPlacement()) ;
		sb.append("\ndasConfig: " + this.configInfo.getDasConfig()) ;
		sb.append("\ndrsConfig: " + this.configInfo.getDrsConfig()) ;
		return sb.toString() ;
	}
}
