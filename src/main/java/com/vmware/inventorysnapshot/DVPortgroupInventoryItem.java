/*
 * Wraps a distributed portgroup's inventory entry with its DVPortgroupConfigInfo and a free-form
 * tag string, and renders the configuration as an indented text dump. toString first walks the
 * default port config: the blocked flag, the inbound and outbound traffic shaping (via
 * tspToString) and the vendor blobs. It then prints the portgroup's top-level fields, its policy
 * flags and its own vendor blobs. Each tab of indentation matches one level of nesting in the
 * config object.
 */
package com.vmware.inventorysnapshot;

import com.vmware.vim25.DVPortgroupConfigInfo;
import com.vmware.vim25.DVSTrafficShapingPolicy;
import com.vmware.vim25.DVSVendorSpecificConfig;
import com.vmware.vim25.DistributedVirtualSwitchKeyedOpaqueBlob;
import com.vmware.vim25.ManagedObjectReference;

public class DVPortgroupInventoryItem extends InventoryItem 
{
	private DVPortgroupConfigInfo config ;
	/**
	 * Kept alongside the config but not included in the toString output.
	 */
	private String portgroupTag;

	public DVPortgroupInventoryItem(ManagedObjectReference mor, String moName,
			InventoryItemType type, int moDepth, DVPortgroupConfigInfo c, String tag) 
	{
		super(mor, moName, type, moDepth);
		this.config = c ;
		this.portgroupTag = tag;
	}

	public DVPortgroupInventoryItem(ManagedObjectReference mor, String moName,
			int moDepth, DVPortgroupConfigInfo c, String tag) 
	{
		super(mor, moName, moDepth);
		this.config = c ;
		this.portgroupTag = tag;
	}

	public DVPortgroupConfigInfo getDVPortgroupConfigInfo() {
		return config;
	}

	public void setDVPortgroupConfigInfo(DVPortgroupConfigInfo c) {
		this.config = c;
	}

	public String getPortgroupTag() {
		return portgroupTag;
	}

	public void setPortgroupTag(String portgroupTag) {
		this.portgroupTag = portgroupTag;
	}

	/**
	 * Expects the default port config, its blocked flag and shaping policies, the switch reference
	 * and the policy all to be set. Only the vendor-specific config and the blob arrays are
	 * checked for null before being walked.
	 */
	public String toString()
	{    
		StringBuilder sb = new StringBuilder() ;
		sb.append("\nDVPortgroupConfigInfo: ") ;
		sb.append("\nconfigVersion: " + this.config.getConfigVersion()) ;
		sb.append("\ndefaultPortConfig: " + this.config.getDefaultPortConfig()) ;
		sb.append("\n\tdefaultPortConfig.blocked: " + this.config.getDefaultPortConfig().getBlocked().getValue()) ;
		sb.append("\n\tdefaultPortConfig.inShapingPolicy: " + tspToString(this.config.getDefaultPortConfig().getInShapingPolicy())) ;
		sb.append("\n\tdefaultPortConfig.outShapingPolicy: " + tspToString(this.config.getDefaultPortConfig().getOutShapingPolicy())) ;

		// The vendor-specific config may be null; its reference is still printed, but its
		// key/value blobs are listed only when it is present.
		DVSVendorSpecificConfig vsc = this.config.getDefaultPortConfig().getVendorSpecificConfig() ;
		sb.append("\n\tdefaultPortConfig.vendorSpecificConfig: " + vsc) ;
		if(vsc != null)
		{
			DistributedVirtualSwitchKeyedOpaqueBlob[] vscblobArr = vsc.getKeyValue() ;
			// Appending the array itself gives Java's default array text (type and identity hash),
			// not its contents; the loop below lists each entry.
			sb.append("\n\t\tkeyValue: " + vscblobArr) ;
			// The length check skips an empty array, so only the keyValue header line is written.
			if(vscblobArr != null && vscblobArr.length >= 1)
			{
				for(DistributedVirtualSwitchKeyedOpaqueBlob blob : vscblobArr)
				{
					sb.append("\n\t\t\tvendorSpecificConfig.key: " + blob.getKey()) ;
					sb.append("\n\t\t\tvendorSpecificConfig.opaqueData: " + blob.getOpaqueData()) ;
					sb.append("\n") ;
				}
			}
		}

		sb.append("\ndescription: " + this.config.getDescription()) ;        
		// The switch is printed as its managed-object type and value, separated by " : ".
		sb.append("\ndistributedVirtualSwitch: " + this.config.getDistributedVirtualSwitch().getType() + " : " + this.config.getDistributedVirtualSwitch().get_value()) ;
		sb.append("\nkey: " + this.config.getKey()) ;
		sb.append("\nname: " + this.config.getName()) ;
		sb.append("\nnumPorts: " + this.config.getNumPorts()) ;
		sb.append("\npolicy: " + this.config.getPolicy()) ;
		sb.append("\n\tpolicy.blockOverrideAllowed: " + this.config.getPolicy().isBlockOverrideAllowed()) ;
		sb.append("\n\tpolicy.livePortMovingAllowed: " + this.config.getPolicy().isLivePortMovingAllowed()) ;
		sb.append("\n\tpolicy.portConfigResetAtDisconnect: " + this.config.getPolicy().isPortConfigResetAtDisconnect()) ;
		sb.append("\n\tpolicy.shapingOverrideAllowed: " + this.config.getPolicy().isShapingOverrideAllowed()) ;
		sb.append("\n\tpolicy.vendorConfigOverrideAllowed: " + this.config.getPolicy().isVendorConfigOverrideAllowed()) ;
		sb.append("\nportNameFormat: " + this.config.getPortNameFormat()) ;
		sb.append("\nscope: " + this.config.getScope()) ;
		sb.append("\ntype: " + this.config.getType()) ;

		// Portgroup-level blobs are listed one tab shallower than the default-port blobs above.
		DistributedVirtualSwitchKeyedOpaqueBlob[] blobArr = this.config.getVendorSpecificConfig() ;
		sb.append("\nvendorSpecificConfig: " + blobArr) ;
		if(blobArr != null && blobArr.length >= 1)
		{
			for(DistributedVirtualSwitchKeyedOpaqueBlob blob : blobArr)
			{
				sb.append("\n\tvendorSpecificConfig.key: " + blob.getKey()) ;
				sb.append("\n\tvendorSpecificConfig.opaqueData: " + blob.getOpaqueData()) ;
				sb.append("\n") ;
			}
		}

		return sb.toString() ;
	}

	/**
	 * Joins the four shaping values on one line, each label followed by its value and a six-dash
	 * separator, for example "averageBandwidth: v------burstSize: v------enabled:
	 * v------peakBandwidth: v------". Each of the four wrapper objects must be non-null for
	 * getValue to be called on it.
	 */
	private String tspToString(DVSTrafficShapingPolicy tsp)
	{
		StringBuilder sb = new StringBuilder() ;
		sb.append("averageBandwidth: ") ;
		sb.append(tsp.getAverageBandwidth().getValue()) ;
		sb.append("------") ;
		sb.append("burstSize: ") ;
		sb.append(tsp.getBurstSize().getValue()) ;
		sb.append("------") ;
		sb.append("enabled: ") ;
		sb.append(tsp.getEnabled().getValue()) ;
		sb.append("------") ;
		sb.append("peakBandwidth: ") ;
		sb.append(tsp.getPeakBandwidth().getValue()) ;
		sb.append("------") ;
		return sb.toString() ;
	}
}
