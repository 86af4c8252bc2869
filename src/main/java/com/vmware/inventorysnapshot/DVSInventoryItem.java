/*
 * Holds a distributed switch's inventory entry with four extra pieces captured together: its
 * config, its capability, the list of portgroup references and the product spec. Either
 * constructor sets all four, and plain getters and setters expose them. There is no toString
 * override, so printing uses InventoryItem's tab-separated line.
 */
package com.vmware.inventorysnapshot;

import com.vmware.vim25.DVSCapability;
import com.vmware.vim25.DVSConfigInfo;
import com.vmware.vim25.DistributedVirtualSwitchProductSpec;
import com.vmware.vim25.ManagedObjectReference;

import java.util.List;

public class DVSInventoryItem extends InventoryItem 
{
	private DVSConfigInfo config ;
	private DVSCapability capability ;
	/**
	 * The list reference is stored as given, so later changes the caller makes to that list are
	 * visible through getPortgroupArr.
	 */
	private List<ManagedObjectReference> portgroupList ;
	private DistributedVirtualSwitchProductSpec productInfo ;

	public DVSInventoryItem(ManagedObjectReference mor, String moName,
			InventoryItemType type, int moDepth, DVSConfigInfo c, DVSCapability cap,
			List<ManagedObjectReference> pg, DistributedVirtualSwitchProductSpec productInfo) 
	{
		super(mor, moName, type, moDepth);
		this.config = c ;
		this.capability = cap ;
		this.portgroupList = pg ;
		this.productInfo = productInfo ;
	}

	/**
	 * This variant leaves the item type to be derived from the reference's type string.
	 */
	public DVSInventoryItem(ManagedObjectReference mor, String moName,
			int moDepth, DVSConfigInfo c, DVSCapability cap,
			List<ManagedObjectReference> pg, DistributedVirtualSwitchProductSpec productInfo) 
	{
		super(mor, moName, moDepth);
		this.config = c ;
		this.capability = cap ;
		this.portgroupList = pg ;
		this.productInfo = productInfo ;
	}

	public DVSConfigInfo getDVSConfigInfo() {
		return config ;
	}

	public void setDVSConfigInfo(DVSConfigInfo c) {
		this.config = c;
	}

	public DVSCapability getCapability() {
		return capability;
	}

	public void setCapability(DVSCapability capability) {
		this.capability = capability;
	}

	public List<ManagedObjectReference> getPortgroupArr() {
		return portgroupList;
	}

	public void setPortgroupArr(List<ManagedObjectReference> portgroupList) {
		this.portgroupList = portgroupList;
	}

	public DistributedVirtualSwitchProductSpec getProductInfo() {
		return productInfo;
	}

	public void setProductInfo(DistributedVirtualSwitchProductSpec productInfo) {
		this.productInfo = productInfo;
	}
}
