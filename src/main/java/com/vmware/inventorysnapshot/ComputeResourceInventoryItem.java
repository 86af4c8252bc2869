/*
 * Stores a standalone compute resource's inventory entry together with its
 * ComputeResourceConfigInfo, and prints only the VM swap placement setting from it.
 */
package com.vmware.inventorysnapshot;

import com.vmware.vim25.ComputeResourceConfigInfo;
import com.vmware.vim25.ManagedObjectReference;

public class ComputeResourceInventoryItem extends InventoryItem
{
	/**
	 * Set by either constructor or the setter; toString reads it directly.
	 */
	private ComputeResourceConfigInfo configInfo ;

	public ComputeResourceInventoryItem(ManagedObjectReference mor,
			String moName, InventoryItemType type, int moDepth,
			ComputeResourceConfigInfo configInfo) {
		super(mor, moName, type, moDepth);
		this.configInfo = configInfo ;
	}

	public ComputeResourceInventoryItem(ManagedObjectReference mor,
			String moName, int moDepth, ComputeResourceConfigInfo configInfo) {
		super(mor, moName, moDepth);
		this.configInfo = configInfo ;
	}

	public ComputeResourceConfigInfo getComputeResourceConfigInfo() {
		return configInfo ;
	}

	public void setComputeResourceConfigInfo(
			ComputeResourceConfigInfo configInfo) {
		this.configInfo = configInfo;
	}

	/**
	 * Output is a header line followed by one "vmSwapPlacement: " line holding the setting's
	 * value.
	 */
	public String toString()
	{    
		StringBuilder sb = new StringBuilder() ;
		sb.append("\nComputeResourceConfigInfo: ") ;
		sb.append("\nvmSwapPlacement: " + this.configInfo.getVmSwapPlacement()) ;
		return sb.toString() ;
	}
}
