/*
 * A datastore entry with no data beyond the base item, offering the same explicit-type and
 * derived-type constructors.
 */
package com.vmware.inventorysnapshot;

import com.vmware.vim25.ManagedObjectReference;

public class DatastoreInventoryItem extends InventoryItem 
{
	public DatastoreInventoryItem(ManagedObjectReference mor, String moName,
			InventoryItemType type, int moDepth) {
		super(mor, moName, type, moDepth);
	}

	public DatastoreInventoryItem(ManagedObjectReference mor, String moName,
			int moDepth) {
		super(mor, moName, moDepth);
	}

}
