/*
 * Runs CmdLineInventorySnapshot.main once before all tests, with the StandIn server, user and
 * password, the "snapshot" command and a temp directory, and reads the written PowerCLI file into
 * the shared static script. region cuts the body out of one START/END block of that text, and
 * count counts the matches of a pattern. Most tests read only that script. readBackEqualsWritten
 * takes a second snapshot through InventorySnapshot's static methods and checks that reading it
 * back from disk rebuilds the same text and item tree.
 */
package com.vmware.inventorysnapshot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.inventorysnapshot.utils.Extractor;
import com.vmware.inventorysnapshot.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Takes one snapshot of the stand-in's example inventory through the command line, then checks
 * the script it wrote and the rules the partial restore rests on.
 */
class CmdLineInventorySnapshotTest {
   /**
    * The platform line separator; region's pattern expects it directly after a START marker, so
    * the script must be written with this same separator or every region lookup fails.
    */
   private static final String NL = System.getProperty("line.separator");
   private static String dir;
   private static String script;

   @BeforeAll
   static void snapshot() throws Exception {
      dir = Files.createTempDirectory("snapshot").toString();
      CmdLineInventorySnapshot.main(new String[] {StandIn.address(), StandIn.USER, StandIn.PASSWORD, "snapshot", dir});
      script = FileUtils.getFileContents(dir + "/" + InventorySnapshot.POWERCLI_FILE);
   }

   /** The lines between "# START <region>" and "# END <region>". */
   private static String region(String region) {
      // DOTALL lets the body span lines, and the lazy .*? stops at the first matching END marker.
      // For "# START X", NL, body, "# END X", the group is just the body.
      Matcher m = Pattern.compile("# START " + region + NL + "(.*?)# END " + region, Pattern.DOTALL).matcher(script);
      // A missing region fails here with the region's name, instead of group throwing
      // IllegalStateException for a failed match.
      assertTrue(m.find(), "no region " + region);
      return m.group(1);
   }

   /**
    * Counts non-overlapping matches over the whole text, so a test can demand that a command
    * occurs an exact number of times.
    */
   private static int count(String text, String regex) {
      Matcher m = Pattern.compile(regex).matcher(text);
      int n = 0;
      while (m.find()) {
         n++;
      }
      return n;
   }

   @Test
   void snapshotWritesScriptThatRecreatesTheInventory() {
      // DC-East is created inside the Production folder, while DC-West is placed through
      // Get-Folder -NoRecursion with no name given.
      assertTrue(region("CREATE DC: DC-East").contains("New-Datacenter -Location (Get-Folder -Name \"Production\") -name \"DC-East\""));
      assertTrue(region("CREATE DC: DC-West").contains("New-Datacenter -Location (Get-Folder -NoRecursion) -name \"DC-West\""));
      assertTrue(region("CREATE FOLDER: Production").contains("New-Folder -Location (Get-Folder -NoRecursion) -Name \"Production\""));
      String clusterA = region("CREATE CLUSTER: Cluster-A");
      assertTrue(clusterA.contains("New-Cluster -Location (Get-Datacenter -Name \"DC-East\" | Get-Folder -Name \"host\" -NoRecursion) -Name \"Cluster-A\" -HAEnabled:$true"));
      assertTrue(clusterA.contains("-DrsEnabled:$true -DrsAutomationLevel FullyAutomated -VMSwapfilePolicy WithVM"));
      for (String host : new String[] {"esx01", "esx02", "esx03", "esx04"}) {
         // The dots are escaped and, without DOTALL, .* stays within one line. Each host must have
         // exactly one Add-VMHost line with root and the fixed password, so a host added twice
         // gives 2.
         assertEquals(1, count(script, "Add-VMHost " + host + "\\.lab\\.local -Location .* -user root -password 'CHANGEME' -Force"), host);
      }
      assertTrue(clusterA.contains("New-ResourcePool -Location (Get-Cluster -Name \"Cluster-A\") -Name \"Prod-RP\""));
      assertTrue(clusterA.contains("New-ResourcePool -Location (Get-ResourcePool -Name \"Prod-RP\") -Name \"Prod-Gold\""));
      assertTrue(clusterA.contains("New-VApp -Location (Get-Cluster -Name \"Cluster-A\") -Name \"App-vApp\""));
      assertTrue(clusterA.contains("-StartOrder 2"));
      // matches needs the whole string, hence the (?s).* at both ends. [^]]+ accepts any datastore
      // name inside the brackets, so only the vmx path, pool and folder are fixed.
      assertTrue(clusterA.matches("(?s).*New-VM -VMFilePath \"\\[[^]]+\\] web01/web01.vmx\" -Name \"web01\" -ResourcePool \\(Get-ResourcePool -Name \"Prod-RP\"\\) -Location \\(Get-Folder -Name \"Web\"\\).*"));
      assertTrue(region("POPULATE DC: DC-East").contains("New-Template -TemplateFilePath \"[ds-east-02] tmpl-linux/tmpl-linux.vmtx\""));
      // db01 is written with the cluster itself as its resource pool and the datacenter's
      // top-level vm folder as its location.
      assertTrue(clusterA.contains("-Name \"db01\" -ResourcePool (Get-Cluster -Name \"Cluster-A\") -Location (Get-Datacenter -Name \"DC-East\" | Get-Folder -Name \"vm\" -NoRecursion)"));
      assertTrue(region("CREATE FOLDER_IN_DC: DC-East").contains("-Name \"Lab-Hosts\""));
      String roles = region("CREATE ROLE_PERM: ALL");
      // The privilege list on the VM-Operator New-VIRole line must include
      // VirtualMachine.Interact.PowerOn.
      assertTrue(roles.matches("(?s).*New-VIRole -Name \"VM-Operator\" -Privilege \\(Get-VIPrivilege -Id [^\n]*\"VirtualMachine.Interact.PowerOn\".*"));
      // No New-VIRole line may be written for a role named Admin.
      assertFalse(roles.contains("New-VIRole -Name \"Admin\""));
      assertTrue(roles.contains("New-VIPermission -Entity (Get-Datacenter -Name \"DC-East\") -Principal \"LAB\\ops\" -Role \"VM-Operator\" -Propagate:$true"));
      // Exactly three New-VIPermission lines appear in the roles region.
      assertEquals(3, count(roles, "New-VIPermission"));
      assertTrue(region("CREATE CUSTOM_FIELD_DEF: ALL").contains("New-CustomAttribute -Name \"Owner\" -TargetType VirtualMachine"));
      assertTrue(region("CREATE CUSTOM_FIELD_VALUE: ALL").contains("Set-Annotation -Entity (Get-VM -Name \"web01\") -CustomAttribute \"Owner\" -Value \"web-team\""));
   }

   @Test
   void wrongPasswordPrintsInvalidLogin() throws Exception {
      // System.out is swapped for a buffer to catch what main prints. It is restored in finally,
      // so a throwing main does not leave later output captured.
      PrintStream out = System.out;
      ByteArrayOutputStream printed = new ByteArrayOutputStream();
      System.setOut(new PrintStream(printed, true));
      try {
         // Uses the same server and directory as the @BeforeAll snapshot but a wrong password.
         // main must print the message rather than throw, or the assertion is never reached.
         CmdLineInventorySnapshot.main(new String[] {StandIn.address(), StandIn.USER, "wrong", "snapshot", dir});
      } finally {
         System.setOut(out);
      }
      assertTrue(printed.toString().contains("Invalid Login Credentials. Please try again."));
   }

   @Test
   void extractorGivesAClusterAndADatacenter() {
      // Takes the script, the cluster and its datacenter. The result starts at the datacenter's
      // CREATE DC region and keeps the Lab-Hosts folder and Cluster-A's hosts, but leaves out
      // esx03, the distributed switch and DC-West.
      String cluster = Extractor.extractCluster(script, "Cluster-A", "DC-East");
      assertTrue(cluster.startsWith("# START CREATE DC: DC-East"));
      assertTrue(cluster.contains("-Name \"Lab-Hosts\""));
      assertTrue(cluster.contains("New-Cluster -Location") && cluster.contains("Add-VMHost esx02.lab.local"));
      assertFalse(cluster.contains("esx03") || cluster.contains("New-VDSwitch") || cluster.contains("DC-West"));

      // With kind "DC" the whole DC-East datacenter is kept, including esx03 and the switch that
      // the cluster extraction dropped, while esx04 and DC-West stay out.
      String dc = Extractor.extractClusterOrDC(script, "DC-East", "DC");
      assertTrue(dc.contains("New-Datacenter") && dc.contains("Cluster-A") && dc.contains("Add-VMHost esx03.lab.local") && dc.contains("New-VDSwitch"));
      assertFalse(dc.contains("DC-West") || dc.contains("esx04"));
   }

   @Test
   void uplinkPortgroupIsLeftOut() {
      assertTrue(script.contains("New-VDPortgroup -VDSwitch (Get-VDSwitch -Name \"dvSwitch-East\") -Name \"PG-Prod\""));
      assertTrue(script.contains("-Name \"PG-Dev\""));
      // The switch's own uplink portgroup, named after the switch, must get no New-VDPortgroup
      // line, while ordinary portgroups such as PG-Prod do.
      assertFalse(script.contains("New-VDPortgroup -VDSwitch (Get-VDSwitch -Name \"dvSwitch-East\") -Name \"dvSwitch-East-DVUplinks\""));
   }

   /**
    * Flattens each inventory item to one string of its managed object type and value, name, item
    * type, depth and template flag, so two trees compare with List.equals.
    */
   private static List<String> tree() {
      List<String> lines = new ArrayList<String>();
      for (InventoryItem item : InventorySnapshot.getInventoryItems()) {
         boolean template = item instanceof VirtualMachineInventoryItem && ((VirtualMachineInventoryItem) item).isTemplate();
         lines.add(item.getMor().getType() + ":" + item.getMor().get_value() + ":" + item.getName() + ":" + item.getType() + ":" + item.getDepth() + ":" + template);
      }
      return lines;
   }

   @Test
   void readBackEqualsWritten() throws Exception {
      // A fresh directory keeps this snapshot apart from the @BeforeAll one. initAll has to run
      // before takeSnapshot.
      String otherDir = Files.createTempDirectory("snapshot").toString();
      InventorySnapshot.initAll(StandIn.address(), StandIn.USER, StandIn.PASSWORD, otherDir);
      InventorySnapshot.takeSnapshot();
      String written = InventorySnapshot.getPowerCLIText();
      List<String> writtenTree = tree();
      // tmpl-linux is a VIRTUAL_MACHINE item at depth 4 with its template flag set.
      assertTrue(writtenTree.toString().contains(":tmpl-linux:VIRTUAL_MACHINE:4:true"));

      // Reading the directory replaces InventorySnapshot's static text and items, so both must
      // equal what was just written.
      InventorySnapshot.readSnapshotFromDirectory(otherDir);
      assertEquals(written, InventorySnapshot.getPowerCLIText());
      assertEquals(writtenTree, tree());
   }
}
