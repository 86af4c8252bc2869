/*
 * Takes a snapshot of a vCenter inventory as two files in a directory, and reads them back.
 * initAll logs in and creates the directory, and it must run before takeSnapshot, which resets the
 * shared static state and walks the tree depth first from the root folder. walkFolder hands each
 * child to walkDatacenter, walkCluster, walkComputeResource, walkHosts or walkPool, and every
 * recorded entity passes through addItem. addItem keeps the item, the PowerCLI expression that
 * fetches the entity, its permissions and its custom values. The walk appends commands to the
 * top-level folder buffer or to the current datacenter's buffers, and buildScript joins them in a
 * fixed order between region markers, then adds roles, permissions and custom attributes.
 * readSnapshotFromDirectory rebuilds the script text and the item list from the files, and the
 * getters hand both to the UI.
 */
package com.vmware.inventorysnapshot;

import com.vmware.inventorysnapshot.utils.FileUtils;
import com.vmware.vim25.AuthorizationRole;
import com.vmware.vim25.ClusterConfigInfoEx;
import com.vmware.vim25.ComputeResourceConfigInfo;
import com.vmware.vim25.CustomFieldDef;
import com.vmware.vim25.CustomFieldStringValue;
import com.vmware.vim25.CustomFieldValue;
import com.vmware.vim25.DVPortgroupConfigInfo;
import com.vmware.vim25.DVSConfigInfo;
import com.vmware.vim25.InvalidLogin;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.Permission;
import com.vmware.vim25.ResourceAllocationInfo;
import com.vmware.vim25.ResourceConfigSpec;
import com.vmware.vim25.Tag;
import com.vmware.vim25.VAppConfigInfo;
import com.vmware.vim25.VAppEntityConfigInfo;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.mo.ClusterComputeResource;
import com.vmware.vim25.mo.ComputeResource;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.DistributedVirtualPortgroup;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.Network;
import com.vmware.vim25.mo.ResourcePool;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualApp;
import com.vmware.vim25.mo.VirtualMachine;
import com.vmware.vim25.mo.VmwareDistributedVirtualSwitch;
import com.vmware.vim25.mo.util.MorUtil;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * InventorySnapshot connects to a vCenter, walks its inventory depth first from the root folder and
 * keeps an item per managed entity, then writes the PowerCLI script that recreates the inventory
 * and the inventory listing into the snapshot directory. readSnapshotFromDirectory reads both back.
 * 
 */
public class InventorySnapshot {

   /**
    * Appended straight to snapshotDirectory; takeSnapshot writes this file and
    * readSnapshotFromDirectory reads it.
    */
   public final static String POWERCLI_FILE = "createInventory.ps1";
   /* One line an item: mor value, name, type and depth tab-separated, plus the template flag of a VM */
   public final static String INVENTORY_FILE = "inventory.txt";
   /* A vCenter keeps no host credentials, so Add-VMHost gets these until the host pane replaces them */
   public final static String HOST_USER = "root";
   /**
    * Written inside single quotes on every Add-VMHost line, after -user HOST_USER.
    */
   public final static String HOST_PASSWORD = "CHANGEME";
   /* The tag that marks a switch's uplink portgroup, which the switch creates by itself */
   public final static String UPLINK_TAG = "SYSTEM/DVS.UPLINKPG";
   /* The line separator that FileUtils.getFileContents reads back and Extractor splits on */
   private final static String NL = System.getProperty("line.separator");

   /**
    * Session opened by initAll; takeSnapshot logs it out in its finally block, so each snapshot
    * needs a new initAll first.
    */
   private static ServiceInstance si;
   /**
    * Used only in the script header and in error messages.
    */
   private static String vCenterName;
   /**
    * Full path from FileUtils.getFullDirName; file names are concatenated to it with no separator
    * added.
    */
   private static String snapshotDirectory;
   /**
    * Script of the last snapshot taken or read, served by getPowerCLIText.
    */
   private static String powerCLIText;
   /**
    * Items in depth-first walk order, each one level deeper than its parent, so order and depth
    * alone are enough to rebuild the tree; the listing file keeps this order.
    */
   private static List<InventoryItem> inventoryItems = new ArrayList<InventoryItem>();
   /**
    * One entry per permission on each recorded entity, in walk order; buildScript writes one
    * New-VIPermission for each.
    */
   private static List<PermissionItem> permissions;
   /**
    * Created as a LinkedHashMap, so Set-Annotation lines follow walk order; only items with at
    * least one value get an entry.
    */
   private static Map<InventoryItem, List<MoRefCustomFieldValue>> customFieldValues;
   /**
    * Field key to field name; filled before the walk because addItem looks names up in it.
    */
   private static Map<Integer, String> customFieldNames;
   /* PowerCLI expression that fetches each entity seen, by mor value */
   private static Map<String, String> entityExpressions;
   /**
    * New-Folder lines for folders outside any datacenter; buildScript writes them before every
    * datacenter.
    */
   private static StringBuilder folderScript;
   /**
    * One entry per datacenter in walk order, which is also the order buildScript writes them in.
    */
   private static List<DatacenterScript> datacenterScripts;

   /** The parts of the script that recreate one datacenter and what it holds. */
   private static class DatacenterScript {
      /**
       * Used in the region markers and in Get-Datacenter expressions.
       */
      String name;
      /**
       * Mor value of this datacenter's vm folder; walkPool compares a VM's parent with it to pick
       * datacenterFolder, which looks the folder up inside this datacenter, over a plain
       * Get-Folder by name.
       */
      String vmFolderValue;
      /**
       * Holds the single New-Datacenter line.
       */
      StringBuilder create = new StringBuilder();
      /**
       * New-Folder lines for folders inside the datacenter; buildScript wraps them once in a
       * FOLDER_IN_DC region ahead of clusters and hosts.
       */
      StringBuilder folders = new StringBuilder();
      /**
       * Per cluster, a CLUSTER region holding New-Cluster, its Add-VMHost lines, pools, vApps and
       * VMs.
       */
      StringBuilder clusters = new StringBuilder();
      /**
       * Standalone hosts with their pools and VMs, then template registrations, since the vm
       * folder is walked after the host folder.
       */
      StringBuilder hosts = new StringBuilder();
      /**
       * New-VDSwitch lines, written after every host line of the datacenter.
       */
      StringBuilder switches = new StringBuilder();
      /**
       * Written last, because each New-VDPortgroup fetches its switch by name.
       */
      StringBuilder portgroups = new StringBuilder();
   }

   /**
    * Logs in to the vCenter and prepares the snapshot directory. InvalidLogin reaches the caller;
    * any other failure is thrown unchecked.
    */
   public static void initAll(String vCenter, String user, String pass, String dirName) throws InvalidLogin {
      try {
         // The VIM_HOST_URL format gets the vCenter name; with the final true, the library ignores
         // the server certificate.
         si = new ServiceInstance(new URL(String.format(StringConstants.VIM_HOST_URL, vCenter)), user, pass, true);
      } catch (InvalidLogin il) {
         // Rethrown unchanged so callers can tell bad credentials from other failures, which
         // become RuntimeException below.
         throw il;
      } catch (Exception e) {
         throw new RuntimeException("Could not connect to vCenter " + vCenter, e);
      }
      // Set only once the login has succeeded.
      vCenterName = vCenter;
      snapshotDirectory = FileUtils.getFullDirName(dirName);
      // Created now so that takeSnapshot can write into it without checking.
      FileUtils.createDirectory(snapshotDirectory);
   }

   /**
    * Walks the inventory, writes the PowerCLI script and the inventory listing, and logs out.
    */
   public static void takeSnapshot() {
      // All shared state is reset here, so a second snapshot in the same run starts empty and
      // replaces anything readSnapshotFromDirectory loaded.
      inventoryItems = new ArrayList<InventoryItem>();
      permissions = new ArrayList<PermissionItem>();
      customFieldValues = new LinkedHashMap<InventoryItem, List<MoRefCustomFieldValue>>();
      customFieldNames = new HashMap<Integer, String>();
      entityExpressions = new HashMap<String, String>();
      folderScript = new StringBuilder();
      datacenterScripts = new ArrayList<DatacenterScript>();
      try {
         // Fetched once: the names go into customFieldNames now for addItem, and the definitions
         // go to buildScript for New-CustomAttribute.
         CustomFieldDef[] fieldDefs = si.getCustomFieldsManager().getField();
         for (CustomFieldDef def : nonNull(fieldDefs)) {
            customFieldNames.put(def.getKey(), def.getName());
         }
         // Read before the walk; buildScript uses them both to create roles and to turn permission
         // role ids into names.
         AuthorizationRole[] roles = si.getAuthorizationManager().getRoleList();

         Folder rootFolder = si.getRootFolder();
         // The root folder gets depth 0 and an empty chain; its expression becomes the -Location
         // of the top-level folders and datacenters.
         InventoryItem root = addItem(new InventoryItem(rootFolder.getMOR(), rootFolder.getName(), 0), rootFolder, "", "(Get-Folder -NoRecursion)");
         // A null datacenter means top-level folders go to folderScript with their own region
         // markers.
         walkFolder(rootFolder, root, null);

         // Built only after the walk, because it needs every expression and every buffer the walk
         // filled.
         powerCLIText = buildScript(roles, fieldDefs);
         FileUtils.createNewFileFromString(powerCLIText, snapshotDirectory + POWERCLI_FILE);
         StringBuilder listing = new StringBuilder();
         // Written in walk order, the order readSnapshotFromDirectory and the tree rely on.
         for (InventoryItem item : inventoryItems) {
            listing.append(listingLine(item));
         }
         FileUtils.createNewFileFromString(listing.toString(), snapshotDirectory + INVENTORY_FILE);
      } catch (RemoteException e) {
         // The remote failure is wrapped, and the finally block below still logs out.
         throw new RuntimeException("Could not read the inventory of vCenter " + vCenterName, e);
      } finally {
         // Runs on success and on failure, so the session is always closed and si cannot be used
         // for a second takeSnapshot.
         si.getServerConnection().logout();
      }
   }

   /**
    * Reads the script and the inventory listing of a snapshot written by takeSnapshot, so the
    * results window shows them again.
    */
   public static void readSnapshotFromDirectory(String dirName) {
      // Resolved the same way as in initAll, so a directory written there is found here.
      snapshotDirectory = FileUtils.getFullDirName(dirName);
      powerCLIText = FileUtils.getFileContents(snapshotDirectory + POWERCLI_FILE);
      inventoryItems = new ArrayList<InventoryItem>();
      String listing = FileUtils.getFileContents(snapshotDirectory + INVENTORY_FILE);
      // Split on this JVM's separator, the one listingLine wrote; blank lines are skipped.
      for (String line : listing.split(NL)) {
         if (line.length() == 0) {
            continue;
         }
         // Field 0 is the mor value, 1 the name, 2 the type as listingLine wrote it, 3 the depth,
         // and 4 the template flag, which only VM lines have.
         String[] fields = line.split(StringConstants.TAB);
         InventoryItemType type = InventoryItemType.valueOf(fields[2]);
         ManagedObjectReference mor = new ManagedObjectReference();
         // Only the type and value of the reference are restored; the listing holds no config, so
         // items read back carry none.
         mor.setType(InventoryItem.getTypeString(type));
         mor.set_value(fields[0]);
         int depth = Integer.parseInt(fields[3]);
         if (type == InventoryItemType.VIRTUAL_MACHINE) {
            // The template flag comes from field 4; the vmx path is null because the listing does
            // not store it.
            inventoryItems.add(new VirtualMachineInventoryItem(mor, fields[1], type, depth, Boolean.valueOf(fields[4]), null));
         } else {
            inventoryItems.add(new InventoryItem(mor, fields[1], type, depth));
         }
      }
   }

   public static String getPowerCLIText() {
      return powerCLIText;
   }

   public static String getSnapshotDirectory() {
      return snapshotDirectory;
   }

   public static List<InventoryItem> getInventoryItems() {
      return inventoryItems;
   }

   /**
    * The tab-separated form of InventoryItem.toString, which the item classes with a config
    * override; a VM line also carries its template flag.
    */
   private static String listingLine(InventoryItem item) {
      StringBuilder sb = new StringBuilder();
      // For a VM "web01" with value vm-42 at depth 3, the line is vm-42, web01, its type, 3 and
      // false, joined by tabs.
      sb.append(item.getMor().get_value()).append(StringConstants.TAB);
      sb.append(item.getName()).append(StringConstants.TAB);
      sb.append(item.getType()).append(StringConstants.TAB);
      sb.append(item.getDepth());
      // Only VM lines get a fifth field, which readSnapshotFromDirectory reads only for
      // VIRTUAL_MACHINE.
      if (item instanceof VirtualMachineInventoryItem) {
         sb.append(StringConstants.TAB).append(((VirtualMachineInventoryItem) item).isTemplate());
      }
      return sb.append(NL).toString();
   }

   /**
    * Keeps the item with its parent chain, and the entity's permissions and custom field values.
    * Returns the item; expression is how PowerCLI fetches the entity.
    */
   private static <T extends InventoryItem> T addItem(T item, ManagedEntity me, String parentChain, String expression) {
      // The chain is the path of names above the item, from chainOf of its parent.
      item.setParentChain(parentChain);
      inventoryItems.add(item);
      // Keyed by mor value; later used for -Location, the standalone host's expression,
      // permissions, annotations and vApp start order.
      entityExpressions.put(me.getMOR().get_value(), expression);
      for (Permission permission : nonNull(me.getPermission())) {
         // Each permission keeps the entity's mor so buildScript can fetch the entity again
         // through entityExpressions.
         permissions.add(new PermissionItem(me.getMOR(), permission));
      }
      List<MoRefCustomFieldValue> values = new ArrayList<MoRefCustomFieldValue>();
      for (CustomFieldValue value : nonNull(me.getCustomValue())) {
         // The name is looked up by key and is null if the key is not among the field definitions
         // read in takeSnapshot.
         values.add(new MoRefCustomFieldValue(customFieldNames.get(value.getKey()), value));
      }
      // Entities without values are left out, so buildScript never iterates an empty list.
      if (!values.isEmpty()) {
         customFieldValues.put(item, values);
      }
      return item;
   }

   private static String chainOf(InventoryItem parent) {
      // With parent chain "" and name "R", the result is "/R"; a child named "DC1" then passes
      // "/R/DC1" to its own children.
      return parent.getParentChain() + "/" + parent.getName();
   }

   private static String fetch(String noun, String name) {
      // fetch("Cluster", "C1") gives (Get-Cluster -Name "C1"), a lookup by name alone.
      return "(Get-" + noun + " -Name \"" + name + "\")";
   }

   /**
    * Walks a folder's children. dc is null outside a datacenter; inside one, new folders go to its
    * folder region.
    */
   private static void walkFolder(Folder folder, InventoryItem folderItem, DatacenterScript dc) throws RemoteException {
      // The expression addItem recorded for this folder, used as -Location for everything created
      // directly inside it.
      String location = entityExpressions.get(folder.getMOR().get_value());
      String chain = chainOf(folderItem);
      int depth = folderItem.getDepth() + 1;
      for (ManagedEntity child : folder.getChildEntity()) {
         String name = child.getName();
         if (child instanceof Folder) {
            // Recorded before the recursion, so this folder's expression is already in
            // entityExpressions when its children need it.
            InventoryItem item = addItem(new InventoryItem(child.getMOR(), name, depth), child, chain, fetch("Folder", name));
            String line = "New-Folder -Location " + location + " -Name \"" + name + "\"" + NL;
            // Outside a datacenter each folder gets its own FOLDER region; inside one, the bare
            // line goes to dc.folders.
            if (dc == null) {
               folderScript.append(region("START", "CREATE", "FOLDER", name)).append(line).append(region("END", "CREATE", "FOLDER", name));
            } else {
               dc.folders.append(line);
            }
            walkFolder((Folder) child, item, dc);
         } else if (child instanceof Datacenter) {
            // A datacenter starts its own DatacenterScript, so dc is not passed on.
            walkDatacenter((Datacenter) child, depth, chain, location);
         } else if (child instanceof ClusterComputeResource) {
            // Tested before ComputeResource because a cluster is a ComputeResource too; swapping
            // the tests would send clusters to walkComputeResource.
            walkCluster((ClusterComputeResource) child, depth, chain, location, dc);
         } else if (child instanceof ComputeResource) {
            walkComputeResource((ComputeResource) child, depth, chain, location, dc);
         } else if (child instanceof VirtualMachine) {
            VirtualMachineConfigInfo config = ((VirtualMachine) child).getConfig();
            // VMs are registered through their resource pools; a template has none, so its folder registers it
            if (config.isTemplate()) {
               // Only templates are recorded here; other VMs in folders are recorded by walkPool,
               // through their resource pools.
               addItem(new VirtualMachineInventoryItem(child.getMOR(), name, depth, Boolean.TRUE, config.getFiles().getVmPathName()), child, chain, fetch("Template", name));
               // Registers the template on the first host of its datacenter; all of that
               // datacenter's host lines come earlier in the script.
               dc.hosts.append("New-Template -TemplateFilePath \"" + config.getFiles().getVmPathName() + "\" -Name \"" + name + "\" -Location " + location
                     + " -VMHost (Get-Datacenter -Name \"" + dc.name + "\" | Get-VMHost | Select-Object -First 1)" + NL);
            }
         } else if (child instanceof Datastore) {
            addItem(new DatastoreInventoryItem(child.getMOR(), name, depth), child, chain, fetch("Datastore", name));
         } else if (child instanceof VmwareDistributedVirtualSwitch) {
            VmwareDistributedVirtualSwitch dvs = (VmwareDistributedVirtualSwitch) child;
            DVSConfigInfo config = dvs.getConfig();
            // Read by property path; nonNull turns a missing list into an empty one.
            ManagedObjectReference[] portgroups = (ManagedObjectReference[]) dvs.getPropertyByPath("portgroup");
            addItem(new DVSInventoryItem(child.getMOR(), name, depth, config, dvs.getCapability(),
                  nonNull(portgroups), config.getProductInfo()), child, chain, fetch("VDSwitch", name));
            // -Version is added only when the switch reports product info.
            dc.switches.append("New-VDSwitch -Location " + location + " -Name \"" + name + "\""
                  + (config.getProductInfo() == null ? "" : " -Version \"" + config.getProductInfo().getVersion() + "\"") + NL);
         } else if (child instanceof DistributedVirtualPortgroup) {
            DVPortgroupConfigInfo config = ((DistributedVirtualPortgroup) child).getConfig();
            Tag[] tags = child.getTag();
            // Only the key of the first tag is checked.
            String tag = (tags == null || tags.length == 0) ? null : tags[0].getKey();
            addItem(new DVPortgroupInventoryItem(child.getMOR(), name, depth, config, tag), child, chain, fetch("VDPortgroup", name));
            // The uplink portgroup stays in the tree but gets no command.
            if (!UPLINK_TAG.equals(tag)) {
               // A server call resolves the portgroup's switch to find its name for the -VDSwitch
               // lookup.
               String dvsName = MorUtil.createExactManagedEntity(si.getServerConnection(), config.getDistributedVirtualSwitch()).getName();
               // With 128 ports and type earlyBinding, the line ends "-NumPorts 128 -PortBinding
               // Static".
               dc.portgroups.append("New-VDPortgroup -VDSwitch " + fetch("VDSwitch", dvsName) + " -Name \"" + name + "\" -NumPorts " + config.getNumPorts()
                     + " -PortBinding " + portBinding(config.getType()) + NL);
            }
         } else if (child instanceof Network) {
            // Networks come with their hosts: they are in the tree, not in the script
            addItem(new InventoryItem(child.getMOR(), name, depth), child, chain, fetch("VirtualNetwork", name));
         }
      }
   }

   private static void walkDatacenter(Datacenter datacenter, int depth, String chain, String location) throws RemoteException {
      DatacenterScript dc = new DatacenterScript();
      dc.name = datacenter.getName();
      // Added before its folders are walked, so the datacenter's place in the script follows walk
      // order.
      datacenterScripts.add(dc);
      InventoryItem item = addItem(new InventoryItem(datacenter.getMOR(), dc.name, depth), datacenter, chain, fetch("Datacenter", dc.name));
      // location is the parent folder's expression, so nested datacenters are created in the right
      // folder.
      dc.create.append("New-Datacenter -Location " + location + " -name \"" + dc.name + "\"" + NL);
      // The datacenter brings its host, vm, datastore and network folders with it
      Folder[] folders = { datacenter.getHostFolder(), datacenter.getVmFolder(), datacenter.getDatastoreFolder(), datacenter.getNetworkFolder() };
      // VMs are met in the host folder, before the vm folder that holds them
      dc.vmFolderValue = folders[1].getMOR().get_value();
      // The four folders are recorded at depth + 1 with no New-Folder line of their own, and their
      // children are walked with this datacenter's buffers.
      for (Folder folder : folders) {
         String name = folder.getName();
         walkFolder(folder, addItem(new InventoryItem(folder.getMOR(), name, depth + 1), folder, chainOf(item), datacenterFolder(dc.name, name)), dc);
      }
   }

   private static String datacenterFolder(String datacenterName, String folderName) {
      // datacenterFolder("DC1", "vm") gives (Get-Datacenter -Name "DC1" | Get-Folder -Name "vm"
      // -NoRecursion).
      return "(Get-Datacenter -Name \"" + datacenterName + "\" | Get-Folder -Name \"" + folderName + "\" -NoRecursion)";
   }

   private static void walkCluster(ClusterComputeResource cluster, int depth, String chain, String location, DatacenterScript dc) throws RemoteException {
      String name = cluster.getName();
      // Cast to the cluster form so the HA, DRS and swap settings can be read.
      ClusterConfigInfoEx config = (ClusterConfigInfoEx) cluster.getConfigurationEx();
      String expression = fetch("Cluster", name);
      ClusterInventoryItem item = addItem(new ClusterInventoryItem(cluster.getMOR(), name, depth, config), cluster, chain, expression);
      StringBuilder sb = dc.clusters;
      sb.append(region("START", "CREATE", "CLUSTER", name));
      sb.append("New-Cluster -Location " + location + " -Name \"" + name + "\"");
      // HA options are written only when HA is enabled; a null admission-control flag becomes
      // $false.
      if (config.getDasConfig() != null && Boolean.TRUE.equals(config.getDasConfig().getEnabled())) {
         // HA enabled, admission control on and failover level 1 add " -HAEnabled:$true
         // -HAAdmissionControlEnabled:$true -HAFailoverLevel 1".
         sb.append(" -HAEnabled:$true -HAAdmissionControlEnabled:$" + Boolean.TRUE.equals(config.getDasConfig().getAdmissionControlEnabled()));
         if (config.getDasConfig().getFailoverLevel() != null) {
            sb.append(" -HAFailoverLevel " + config.getDasConfig().getFailoverLevel());
         }
      }
      if (config.getDrsConfig() != null && Boolean.TRUE.equals(config.getDrsConfig().getEnabled())) {
         sb.append(" -DrsEnabled:$true");
         if (config.getDrsConfig().getDefaultVmBehavior() != null) {
            // A behavior named fullyAutomated is written as -DrsAutomationLevel FullyAutomated.
            sb.append(" -DrsAutomationLevel " + capitalize(config.getDrsConfig().getDefaultVmBehavior().name()));
         }
      }
      // The swap option and NL end the New-Cluster line.
      sb.append(swapPolicy(config.getVmSwapPlacement()) + NL);
      // Hosts are added with the cluster expression as location; walkPool then places the root
      // pool's children in the cluster.
      walkHosts(cluster, item, expression, sb);
      walkPool(cluster.getResourcePool(), item, expression, sb, dc);
      // The closing marker lets Extractor cut out one cluster, with its hosts, pools and VMs.
      sb.append(region("END", "CREATE", "CLUSTER", name));
   }

   private static void walkComputeResource(ComputeResource computeResource, int depth, String chain, String location, DatacenterScript dc) throws RemoteException {
      String name = computeResource.getName();
      ComputeResourceConfigInfo config = computeResource.getConfigurationEx();
      // The compute resource item is fetched as a VMHost with its own name.
      ComputeResourceInventoryItem item = addItem(new ComputeResourceInventoryItem(computeResource.getMOR(), name, depth, config), computeResource, chain, fetch("VMHost", name));
      // Standalone hosts go into the folder where the compute resource sits.
      HostSystem[] hosts = walkHosts(computeResource, item, location, dc.hosts);
      // Pools and VMs are created on the first host, or in the folder if there is no host.
      String hostExpression = hosts.length == 0 ? location : entityExpressions.get(hosts[0].getMOR().get_value());
      walkPool(computeResource.getResourcePool(), item, hostExpression, dc.hosts, dc);
   }

   private static HostSystem[] walkHosts(ComputeResource computeResource, InventoryItem parent, String location, StringBuilder sb) {
      HostSystem[] hosts = computeResource.getHosts();
      for (HostSystem host : hosts) {
         String name = host.getName();
         // Hosts hang one level below parent, with a VMHost expression by name.
         addItem(new InventoryItem(host.getMOR(), name, parent.getDepth() + 1), host, chainOf(parent), fetch("VMHost", name));
         // Gives, for example, Add-VMHost esx01 -Location (Get-Cluster -Name "C1") -user root
         // -password '...' -Force; the host name is not quoted.
         sb.append("Add-VMHost " + name + " -Location " + location + " -user " + HOST_USER + " -password '" + HOST_PASSWORD + "' -Force" + NL);
      }
      return hosts;
   }

   /**
    * Walks what a resource pool or vApp holds; the root pool of a compute resource stands for the
    * compute resource itself, so its children hang from parent.
    */
   private static void walkPool(ResourcePool pool, InventoryItem parent, String location, StringBuilder sb, DatacenterScript dc) throws RemoteException {
      // Depth and chain come from parent, so children of a root pool hang directly from the
      // cluster or compute resource item.
      int depth = parent.getDepth() + 1;
      String chain = chainOf(parent);
      for (ResourcePool child : pool.getResourcePools()) {
         String name = child.getName();
         ResourceConfigSpec config = child.getConfig();
         // VirtualApp extends ResourcePool, so it must be tested here before the plain pool
         // branch.
         if (child instanceof VirtualApp) {
            VAppConfigInfo vAppConfig = ((VirtualApp) child).getVAppConfig();
            String expression = fetch("VApp", name);
            VAppInventoryItem item = addItem(new VAppInventoryItem(child.getMOR(), name, depth, vAppConfig, config), child, chain, expression);
            // -Location is the enclosing pool, cluster or host expression passed in as location.
            sb.append("New-VApp -Location " + location + " -Name \"" + name + "\"" + allocation(config) + NL);
            // Recursion comes first, so the vApp's VMs are in entityExpressions before their keys
            // are looked up for start order.
            walkPool(child, item, expression, sb, dc);
            for (VAppEntityConfigInfo entity : nonNull(vAppConfig.getEntityConfig())) {
               // Only entities with a start order get a Set-VAppStartOrder line.
               if (entity.getStartOrder() != null) {
                  sb.append("Get-VAppStartOrder -VApp " + expression + " -VM " + entityExpressions.get(entity.getKey().get_value())
                        + " | Set-VAppStartOrder -StartOrder " + entity.getStartOrder() + NL);
               }
            }
         } else {
            String expression = fetch("ResourcePool", name);
            RPInventoryItem item = addItem(new RPInventoryItem(child.getMOR(), name, depth, config), child, chain, expression);
            sb.append("New-ResourcePool -Location " + location + " -Name \"" + name + "\"" + allocation(config) + NL);
            // The child pool's own expression becomes the location for its sub-pools and VMs.
            walkPool(child, item, expression, sb, dc);
         }
      }
      // A pool's VMs come after its sub-pools, each placed with -ResourcePool set to the enclosing
      // expression.
      for (VirtualMachine vm : pool.getVMs()) {
         String name = vm.getName();
         VirtualMachineConfigInfo config = vm.getConfig();
         String vmPath = config.getFiles().getVmPathName();
         // Each VM is recorded whether or not its config marks it as a template.
         addItem(new VirtualMachineInventoryItem(vm.getMOR(), name, depth, config.isTemplate(), vmPath), vm, chain, fetch("VM", name));
         sb.append("New-VM -VMFilePath \"" + vmPath + "\" -Name \"" + name + "\" -ResourcePool " + location);
         ManagedEntity folder = vm.getParent();
         // A vApp's VMs have no folder
         if (folder != null) {
            String folderName = folder.getName();
            // The datacenter's own vm folder uses datacenterFolder; any other folder is fetched by
            // its name.
            sb.append(" -Location " + (folder.getMOR().get_value().equals(dc.vmFolderValue) ? datacenterFolder(dc.name, folderName) : fetch("Folder", folderName)));
         }
         // Ends the New-VM line whether or not -Location was added.
         sb.append(NL);
      }
   }

   /** New-ResourcePool and New-VApp arguments for the CPU and memory settings of a pool. */
   private static String allocation(ResourceConfigSpec config) {
      // CPU arguments come before memory arguments, each empty when its allocation is null.
      return allocation("Cpu", "Mhz", config.getCpuAllocation()) + allocation("Mem", "MB", config.getMemoryAllocation());
   }

   /**
    * For kind "Cpu" and unit "Mhz", an allocation with expandable true, reservation 500, limit -1
    * and shares normal gives " -CpuExpandableReservation:$true -CpuReservationMhz 500
    * -CpuSharesLevel Normal".
    */
   private static String allocation(String kind, String unit, ResourceAllocationInfo info) {
      if (info == null) {
         return "";
      }
      StringBuilder sb = new StringBuilder();
      if (info.getExpandableReservation() != null) {
         sb.append(" -" + kind + "ExpandableReservation:$" + info.getExpandableReservation());
      }
      if (info.getReservation() != null) {
         sb.append(" -" + kind + "Reservation" + unit + " " + info.getReservation());
      }
      // -1 is unlimited, the default
      if (info.getLimit() != null && info.getLimit() >= 0) {
         sb.append(" -" + kind + "Limit" + unit + " " + info.getLimit());
      }
      if (info.getShares() != null && info.getShares().getLevel() != null) {
         sb.append(" -" + kind + "SharesLevel " + capitalize(info.getShares().getLevel().name()));
         // Only the custom level carries a number, for example " -CpuSharesLevel Custom
         // -NumCpuShares 2000".
         if ("custom".equals(info.getShares().getLevel().name())) {
            sb.append(" -Num" + kind + "Shares " + info.getShares().getShares());
         }
      }
      return sb.toString();
   }

   private static String swapPolicy(String vmSwapPlacement) {
      // Any other value, null included, adds no option.
      if ("vmDirectory".equals(vmSwapPlacement)) {
         return " -VMSwapfilePolicy WithVM";
      } else if ("hostLocal".equals(vmSwapPlacement)) {
         return " -VMSwapfilePolicy InHostDatastore";
      }
      return "";
   }

   private static String portBinding(String type) {
      // lateBinding maps to Dynamic and ephemeral to Ephemeral; anything else, earlyBinding or
      // null included, maps to Static.
      if ("lateBinding".equals(type)) {
         return "Dynamic";
      } else if ("ephemeral".equals(type)) {
         return "Ephemeral";
      }
      return "Static";
   }

   private static String capitalize(String s) {
      // s must hold at least one character, since substring(0, 1) throws on an empty string.
      return s.substring(0, 1).toUpperCase() + s.substring(1);
   }

   /** A region marker line that Extractor reads: "# START CREATE DC: name". */
   private static String region(String startOrEnd, String command, String type, String name) {
      // region("START", "CREATE", "CLUSTER", "C1") gives "# START CREATE CLUSTER: C1" and NL.
      return "# " + startOrEnd + " " + command + " " + type + ": " + name + NL;
   }

   /**
    * Entities are written first, then roles and permissions, then custom attributes and their
    * values, so every entity a later line fetches already exists.
    */
   private static String buildScript(AuthorizationRole[] roles, CustomFieldDef[] fieldDefs) {
      StringBuilder sb = new StringBuilder();
      sb.append("# PowerCLI script that recreates the inventory of vCenter " + vCenterName + NL);
      sb.append("# Connect to the destination vCenter with Connect-VIServer first. Host user names and passwords are placeholders: set them in the results window's host pane." + NL + NL);
      sb.append(folderScript);
      for (DatacenterScript dc : datacenterScripts) {
         // Creation and population of a datacenter sit in separate regions, so the datacenter can
         // be created without its contents.
         sb.append(region("START", "CREATE", "DC", dc.name)).append(dc.create).append(region("END", "CREATE", "DC", dc.name));
         sb.append(region("START", "POPULATE", "DC", dc.name));
         sb.append(region("START", "CREATE", "FOLDER_IN_DC", dc.name)).append(dc.folders).append(region("END", "CREATE", "FOLDER_IN_DC", dc.name));
         // Clusters come before standalone hosts and templates, switches after all hosts, and
         // portgroups after their switches.
         sb.append(dc.clusters).append(dc.hosts).append(dc.switches).append(dc.portgroups);
         sb.append(region("END", "POPULATE", "DC", dc.name) + NL);
      }

      Map<Integer, String> roleNames = new HashMap<Integer, String>();
      sb.append(region("START", "CREATE", "ROLE_PERM", "ALL"));
      for (AuthorizationRole role : nonNull(roles)) {
         // Every role id is mapped, system roles too, but only non-system roles are created.
         roleNames.put(role.getRoleId(), role.getName());
         if (!role.isSystem()) {
            sb.append("New-VIRole -Name \"" + role.getName() + "\" -Privilege (Get-VIPrivilege -Id " + quoteAll(role.getPrivilege()) + ")" + NL);
         }
      }
      for (PermissionItem item : permissions) {
         Permission permission = item.getPermission();
         // The entity comes from its recorded expression and the role from the map built above.
         sb.append("New-VIPermission -Entity " + entityExpressions.get(item.getMor().get_value()) + " -Principal \"" + permission.getPrincipal()
               + "\" -Role \"" + roleNames.get(permission.getRoleId()) + "\" -Propagate:$" + permission.isPropagate() + NL);
      }
      sb.append(region("END", "CREATE", "ROLE_PERM", "ALL"));

      sb.append(region("START", "CREATE", "CUSTOM_FIELD_DEF", "ALL"));
      for (CustomFieldDef def : nonNull(fieldDefs)) {
         // -TargetType is added only when the definition names a managed object type.
         sb.append("New-CustomAttribute -Name \"" + def.getName() + "\"" + (def.getManagedObjectType() == null ? "" : " -TargetType " + def.getManagedObjectType()) + NL);
      }
      sb.append(region("END", "CREATE", "CUSTOM_FIELD_DEF", "ALL"));
      sb.append(region("START", "CREATE", "CUSTOM_FIELD_VALUE", "ALL"));
      for (Map.Entry<InventoryItem, List<MoRefCustomFieldValue>> entry : customFieldValues.entrySet()) {
         for (MoRefCustomFieldValue value : entry.getValue()) {
            // Only string values are written; other value types get no line.
            if (value.getCustomFieldValue() instanceof CustomFieldStringValue) {
               sb.append("Set-Annotation -Entity " + entityExpressions.get(entry.getKey().getMor().get_value()) + " -CustomAttribute \"" + value.getCustomFieldName()
                     + "\" -Value \"" + ((CustomFieldStringValue) value.getCustomFieldValue()).getValue() + "\"" + NL);
            }
         }
      }
      sb.append(region("END", "CREATE", "CUSTOM_FIELD_VALUE", "ALL"));
      return sb.toString();
   }

   private static String quoteAll(String[] values) {
      StringBuilder sb = new StringBuilder();
      for (String value : nonNull(values)) {
         // ["A", "B"] gives "A" and "B", each quoted and joined by StringConstants.COMMA; null or
         // empty gives "".
         sb.append(sb.length() == 0 ? "" : StringConstants.COMMA).append("\"" + value + "\"");
      }
      return sb.toString();
   }

   /** vCenter leaves an empty list property out, which yavijava reads as null. */
   private static <T> List<T> nonNull(T[] array) {
      // A non-null array is wrapped as a fixed-size list over the same array.
      return array == null ? Collections.<T>emptyList() : Arrays.asList(array);
   }
}
