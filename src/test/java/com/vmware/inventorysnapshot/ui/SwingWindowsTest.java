/*
 * Drives the Swing windows through their private fields, which are reached by name with
 * reflection, so renaming a field breaks these tests. The tests share state and therefore run in
 * @Order. Test 1 logs in, writes the snapshot into dir and keeps the results window. Test 2 saves
 * host credentials through that window, test 3 reads dir back, and test 4 builds restore files
 * from dir and expects test 2's credentials in them. pressForMessage and resultsWindowAfter wait
 * for the dialog or window a press opens. Exceptions that reach the default handler, or that a
 * queued press throws, collect in uncaught, which the last test requires to be empty.
 */
package com.vmware.inventorysnapshot.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.inventorysnapshot.StandIn;
import com.vmware.inventorysnapshot.utils.Extractor;
import com.vmware.inventorysnapshot.utils.FileUtils;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Drives the windows as a user would, under Xvfb: the login window against the vCenter stand-in,
 * the results window, the read-from-snapshot window and the partial-restore wizard.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SwingWindowsTest {
   private static String dir;
   /**
    * Set by test 1 and used by test 2; it stays null if test 1 failed.
    */
   private static tabView results;
   /**
    * Synchronized because the default handler can be called from any thread, including the EDT.
    */
   private static final List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<Throwable>());

   @BeforeAll
   static void setUp() throws Exception {
      dir = Files.createTempDirectory("snapshot").toString();
      // Installed for the whole JVM and never reset, so it also gathers exceptions from threads
      // the windows start.
      Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
   }

   @SuppressWarnings("unchecked")
   private static <T> T get(Object window, String name) throws Exception {
      // getDeclaredField searches only the window's own class, not its superclasses, so name must
      // be a field declared there.
      Field field = window.getClass().getDeclaredField(name);
      field.setAccessible(true);
      return (T) field.get(window);
   }

   private static void type(Object window, String name, String text) throws Exception {
      Object field = get(window, name);
      SwingUtilities.invokeAndWait(() -> {
         // Windows mix AWT and Swing text fields, so both kinds are handled. The text is set on
         // the EDT, and the call waits for it.
         if (field instanceof java.awt.TextComponent) {
            ((java.awt.TextComponent) field).setText(text);
         } else {
            ((JTextComponent) field).setText(text);
         }
      });
   }

   private static void press(Object window, String name) throws Exception {
      Object button = get(window, name);
      // An AWT Button has no doClick, so an ACTION_PERFORMED event with the button's label as
      // command is dispatched to it directly.
      if (button instanceof Button) {
         ((Button) button).dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ((Button) button).getLabel()));
      } else {
         ((JButton) button).doClick();
      }
   }

   /** Presses the button, waits for the message it shows, closes it and returns its text. */
   private static String pressForMessage(Object window, String name) throws Exception {
      // invokeLater rather than invokeAndWait: the handler may show a modal JOptionPane that
      // blocks until closed, so waiting for the press would hang; the loop below closes the dialog
      // instead.
      SwingUtilities.invokeLater(() -> {
         try {
            press(window, name);
         } catch (Exception e) {
            uncaught.add(e);
         }
      });
      // 600 tries, 100 ms apart, give the handler about 60 seconds to show a message.
      for (int i = 0; i < 600; i++) {
         for (Window w : Window.getWindows()) {
            // Only a showing JDialog that contains a JOptionPane counts, so other open windows are
            // passed over.
            JOptionPane pane = w instanceof JDialog && w.isShowing() ? find((Container) w, JOptionPane.class) : null;
            if (pane != null) {
               // The dialog is closed on the EDT. The empty task after it runs only once the EDT
               // has finished the rest of the pressed button's handler, so anything written after
               // the message exists on return.
               SwingUtilities.invokeAndWait(() -> w.dispose());
               SwingUtilities.invokeAndWait(() -> { });
               return pane.getMessage().toString();
            }
         }
         Thread.sleep(100);
      }
      throw new AssertionError("no message shown after " + name);
   }

   /**
    * Depth-first search in component order, returning the first component of the type or null.
    */
   private static <T> T find(Container container, Class<T> type) {
      for (Component c : container.getComponents()) {
         if (type.isInstance(c)) {
            return type.cast(c);
         }
         T found = c instanceof Container ? find((Container) c, type) : null;
         if (found != null) {
            return found;
         }
      }
      return null;
   }

   private static tabView resultsWindowAfter(Runnable press) throws Exception {
      // The windows open before the press are remembered, so a results window left from an earlier
      // test is not taken for the new one.
      List<Window> before = List.of(Window.getWindows());
      // The press runs to completion on the EDT, so the new window must already be showing when
      // this returns; there is no polling.
      SwingUtilities.invokeAndWait(press);
      for (Window w : Window.getWindows()) {
         if (w instanceof tabView && !before.contains(w) && w.isShowing()) {
            return (tabView) w;
         }
      }
      throw new AssertionError("no results window");
   }

   private static List<String> treeLabels(tabView view) throws Exception {
      JTree tree = get(view, "inventoryTree");
      List<String> labels = new ArrayList<String>();
      // Preorder visits the root first, so labels.get(0) is the root's label. Every node's user
      // object must be a String or the cast fails.
      Enumeration<?> nodes = ((DefaultMutableTreeNode) tree.getModel().getRoot()).preorderEnumeration();
      while (nodes.hasMoreElements()) {
         labels.add((String) ((DefaultMutableTreeNode) nodes.nextElement()).getUserObject());
      }
      return labels;
   }

   private static void assertShowsSnapshot(tabView view) throws Exception {
      String script = ((JTextArea) get(view, "powerCLIText")).getText();
      assertTrue(script.contains("# START CREATE CLUSTER: Cluster-A"));
      JTable hosts = get(view, "hostTable");
      // The snapshot has four hosts, and esx01.lab.local is in row 0, column 0.
      assertEquals(4, hosts.getRowCount());
      assertEquals("esx01.lab.local", hosts.getValueAt(0, 0));
      List<String> labels = treeLabels(view);
      assertEquals("vCenter", labels.get(0));
      // Labels read "type:name", with VMs shown as "vm:" and templates as "template:" rather than
      // by their managed object type.
      assertTrue(labels.containsAll(List.of("Datacenter:DC-East", "ClusterComputeResource:Cluster-A", "HostSystem:esx01.lab.local",
            "ResourcePool:Prod-Gold", "VirtualApp:App-vApp", "vm:web01", "template:tmpl-linux", "Datastore:ds-east-01",
            "Network:VM Network", "VmwareDistributedVirtualSwitch:dvSwitch-East")), labels.toString());
   }

   @Test
   @Order(1)
   void loginWindowTakesSnapshotAndOpensResults() throws Exception {
      // The fields are filled before the window is shown, and the window is made visible on the
      // EDT.
      loginScreen login = new loginScreen();
      type(login, "vCenterServerName", StandIn.address());
      type(login, "vCenterUsername", StandIn.USER);
      type(login, "vCenterPassword", StandIn.PASSWORD);
      type(login, "outputDirectory", dir);
      SwingUtilities.invokeAndWait(() -> login.setVisible(true));
      // getUnchecked is used because a Runnable cannot throw the checked exception that get
      // declares.
      results = resultsWindowAfter(() -> ((JButton) getUnchecked(login, "snapshotButton")).doClick());
      assertShowsSnapshot(results);
      login.dispose();
   }

   private static Object getUnchecked(Object window, String name) {
      try {
         return get(window, name);
      } catch (Exception e) {
         throw new IllegalStateException(e);
      }
   }

   @Test
   @Order(2)
   void hostPaneWritesNewCredentials() throws Exception {
      JTable hosts = get(results, "hostTable");
      SwingUtilities.invokeAndWait(() -> {
         for (int row = 0; row < hosts.getRowCount(); row++) {
            // Column 1 takes the user and column 2 the password, suffixed with the row: row 0 gets
            // admin0/s3cret0 and row 3 gets admin3/s3cret3.
            hosts.setValueAt("admin" + row, row, 1);
            hosts.setValueAt("s3cret" + row, row, 2);
         }
      });
      String message = pressForMessage(results, "saveHostInfoButton");
      // The modified script gets a fixed name in the snapshot directory, beside the original.
      String file = dir + "/createInventory-PasswordModified.ps1";
      assertEquals("File " + file + " has been created.", message);
      String modified = FileUtils.getFileContents(file);
      assertTrue(modified.contains("Add-VMHost esx01.lab.local -Location (Get-Cluster -Name \"Cluster-A\") -user admin0 -password 's3cret0' -Force"));
      assertTrue(modified.contains("-user admin3 -password 's3cret3' -Force"));
      // No host may keep the password the snapshot wrote, so every row must have been saved.
      assertFalse(modified.contains("CHANGEME"));
   }

   @Test
   @Order(3)
   void readWindowShowsTheSameSnapshot() throws Exception {
      readFromSnapshot read = new readFromSnapshot();
      type(read, "snapshotDirectory", dir);
      assertShowsSnapshot(resultsWindowAfter(() -> ((JButton) getUnchecked(read, "snapshotButton")).doClick()));
      read.dispose();
   }

   @Test
   @Order(4)
   void wizardWritesDatacenterAndClusterRestores() throws Exception {
      partialRestore wizard = new partialRestore();
      type(wizard, "snapshotDirectoryName", dir);
      // Go runs on the EDT and is waited for, so sourceDC is filled before the selection below.
      SwingUtilities.invokeAndWait(() -> ((JButton) getUnchecked(wizard, "goButton")).doClick());
      // DC-East's text is selected in the source list and moved to the destination. press runs on
      // the test thread here because this button opens no dialog.
      select(get(wizard, "sourceDC"), "DC-East");
      press(wizard, "SrcToDstButton");
      type(wizard, "restoreDCFilenameTextField", "restoreDC.ps1");
      // The message must name the exact path of the file created in the snapshot directory.
      assertEquals("File " + dir + "/restoreDC.ps1 has been created.", pressForMessage(wizard, "restoreDCActionButton"));
      String restoreDC = FileUtils.getFileContents(dir + "/restoreDC.ps1");
      assertTrue(restoreDC.startsWith("# START CREATE DC: DC-East"));
      // The DC restore carries the populate region and test 2's credentials, and also the role and
      // custom field regions that apply to all datacenters.
      assertTrue(restoreDC.contains("# START POPULATE DC: DC-East") && restoreDC.contains("-user admin0 -password 's3cret0'"));
      assertTrue(restoreDC.contains("# START CREATE ROLE_PERM: ALL") && restoreDC.contains("# START CREATE CUSTOM_FIELD_DEF: ALL")
            && restoreDC.contains("# START CREATE CUSTOM_FIELD_VALUE: ALL"));
      assertFalse(restoreDC.contains("DC-West"));

      select(get(wizard, "sourceCluster"), "Cluster-A");
      press(wizard, "clusterSrcToDstButton");
      type(wizard, "restoreClusterFilenameTextField", "restoreCluster.ps1");
      pressForMessage(wizard, "restoreClusterActionButton");
      String restoreCluster = FileUtils.getFileContents(dir + "/restoreCluster.ps1");
      // The cluster restore starts at the cluster's own region with no New-Datacenter, but still
      // carries roles and custom field values.
      assertTrue(restoreCluster.startsWith("# START CREATE CLUSTER: Cluster-A"));
      assertTrue(restoreCluster.contains("New-Cluster") && restoreCluster.contains("# START CREATE ROLE_PERM: ALL")
            && restoreCluster.contains("Set-Annotation"));
      assertFalse(restoreCluster.contains("esx03") || restoreCluster.contains("New-Datacenter"));
      wizard.dispose();

      // a name is matched whole and literally, not as the start of another name or as a pattern
      String script = "# START CREATE DC: DC1\nA\n# END CREATE DC: DC1\n# START CREATE DC: DC10\nB\n# END CREATE DC: DC10\n"
            + "# START CREATE DC: Lab (old)\nC\n# END CREATE DC: Lab (old)\n";
      // DC1 must not also pull in the DC10 block, even though it shares the prefix.
      assertEquals("# START CREATE DC: DC1\nA\n# END CREATE DC: DC1\n", Extractor.extractClusterOrDC(script, "DC1", "DC"));
      // The parentheses in "Lab (old)" must not act as a regex group.
      assertTrue(Extractor.extractClusterOrDC(script, "Lab (old)", "DC").contains("C\n"));
      // chosen names split on any line break, as on Windows, where the separator is "\r\n"
      String separator = System.getProperty("line.separator");
      System.setProperty("line.separator", "\r\n");
      try {
         // The input uses "\n" while the separator is "\r\n", so splitting only on the separator
         // would give one name.
         assertEquals(Set.of("DC-East", "DC-West"), Extractor.extractNamesFromTextArea("DC-East\nDC-West"));
      } finally {
         // The property is restored even if the assertion fails, so later tests see the original
         // separator.
         System.setProperty("line.separator", separator);
      }
   }

   private static void select(JTextArea area, String line) throws Exception {
      SwingUtilities.invokeAndWait(() -> {
         // Selects the first occurrence of the text, wherever it falls in the area.
         int start = area.getText().indexOf(line);
         area.select(start, start + line.length());
      });
   }

   @Test
   @Order(5)
   void emptyOrMissingInputGivesItsMessage() throws Exception {
      // Nothing is typed into a new login window, so every field is empty.
      assertEquals("Please fill in vCenter name, username, password, and desired output directory",
            pressForMessage(new loginScreen(), "snapshotButton"));
      assertEquals("Please fill in the name of the directory containing the snapshot", pressForMessage(new readFromSnapshot(), "snapshotButton"));
      loginScreen unreachable = new loginScreen();
      // Port 1 on localhost is unreachable, and no password is typed. The failure must come back
      // as a message starting with ERROR, not as an uncaught exception.
      type(unreachable, "vCenterServerName", "localhost:1");
      type(unreachable, "vCenterUsername", StandIn.USER);
      type(unreachable, "outputDirectory", dir);
      assertTrue(pressForMessage(unreachable, "snapshotButton").startsWith("ERROR: the snapshot could not be taken or shown"));

      partialRestore wizard = new partialRestore();
      // An empty directory makes Go fail its check.
      type(wizard, "snapshotDirectoryName", "");
      assertEquals("Please input a valid snapshot directory and PowerCLI filename", pressForMessage(wizard, "goButton"));
      // Create File with no filename gives this message first.
      assertEquals("Please input a valid output filename", pressForMessage(wizard, "restoreDCActionButton"));

      // a missing file stops Go after its message
      type(wizard, "snapshotDirectoryName", dir + "/missing");
      assertTrue(pressForMessage(wizard, "goButton").endsWith("does not exist or could not be opened."));
      assertEquals("", ((JTextArea) get(wizard, "sourceDC")).getText());
      // and stops Create File the same way
      type(wizard, "destDC", "DC-East");
      type(wizard, "restoreDCFilenameTextField", "restoreDC.ps1");
      assertTrue(pressForMessage(wizard, "restoreDCActionButton").endsWith("does not exist or could not be opened."));
      // No exception may have escaped from any press in this or the earlier tests, because
      // uncaught has been filling since setUp.
      assertTrue(uncaught.isEmpty(), uncaught.toString());
      wizard.dispose();
   }
}
