/*
 * Holds a resource pool's inventory entry with its ResourceConfigSpec and dumps that spec as text:
 * the owning entity, change version, CPU allocation block, last-modified time and memory
 * allocation block.
 */
package com.vmware.inventorysnapshot;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ResourceConfigSpec;

public class RPInventoryItem extends InventoryItem
{
	/**
	 * Set by either constructor or the setter; toString reads its entity, CPU allocation and
	 * memory allocation with no null checks, so all three must be present.
	 */
	private ResourceConfigSpec resConfigSpec ;

	public RPInventoryItem(ManagedObjectReference mor, String moName,
			InventoryItemType type, int moDepth, ResourceConfigSpec rcSpec) {
		super(mor, moName, type, moDepth);
		resConfigSpec = rcSpec ;
	}

	public RPInventoryItem(ManagedObjectReference mor, String moName,
			int moDepth, ResourceConfigSpec rcSpec) {
		super(mor, moName, moDepth);
		resConfigSpec = rcSpec ;
	}

	public ResourceConfigSpec getResourceConfigSpec() {
		return resConfigSpec ;
	}

	public void setResourceConfigSpec(ResourceConfigSpec rcSpec) {
		resConfigSpec = rcSpec ;
	}

	public String toString()
	{    
		StringBuilder sb = new StringBuilder() ;
		sb.append("\nResourceConfigSpec: ") ;
		// The entity prints as its type and value separated by " : ", matching the switch line in
		// the portgroup dump.
		sb.append("\nEntity: " + this.resConfigSpec.getEntity().getType() + " : " + this.resConfigSpec.getEntity().get_value()) ;
		sb.append("\nChangeVersion: " + this.resConfigSpec.getChangeVersion()) ;
		// The CPU and memory blocks print the same five allocation fields in the same order, each
		// indented one tab.
		sb.append("\nCPUAllocation: ") ;
		sb.append("\n\texpandableReservation: " + this.resConfigSpec.getCpuAllocation().getExpandableReservation()) ;
		sb.append("\n\tlimit: " + this.resConfigSpec.getCpuAllocation().getLimit()) ;
		sb.append("\n\toverheadLimit: " + this.resConfigSpec.getCpuAllocation().getOverheadLimit()) ;
		sb.append("\n\treservation: " + this.resConfigSpec.getCpuAllocation().getReservation()) ;
		// Only the share count inside the shares object is printed, one getter deeper than the
		// other allocation values.
		sb.append("\n\tshares: " + this.resConfigSpec.getCpuAllocation().getShares().getShares()) ;
		sb.append("\nlastModified: " + this.resConfigSpec.getLastModified()) ;
		sb.append("\nMemoryAllocation: ") ;
		sb.append("\n\texpandableReservation: " + this.resConfigSpec.getMemoryAllocation().getExpandableReservation()) ;
		sb.append("\n\tlimit: " + this.resConfigSpec.getMemoryAllocation().getLimit()) ;
		sb.append("\n\toverheadLimit: " + this.resConfigSpec.getMemoryAllocation().getOverheadLimit()) ;
		sb.append("\n\treservation: " + this.resConfigSpec.getMemoryAllocation().getReservation()) ;
		sb.append("\n\tshares: " + this.resConfigSpec.getMemoryAllocation().getShares().getShares()) ;
		return sb.toString() ;
	}
}
