package com.vmware.inventorysnapshot;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;

/**
 * Starts the vCenter stand-in (stubs/vcenter) with its example inventory once for all tests, on a
 * free loopback port, and stops it when the test JVM ends.
 */
public final class StandIn {
   public static final String USER = "administrator@vsphere.local";
   public static final String PASSWORD = "standin-pass";
   private static String address;

   public static synchronized String address() throws IOException {
      if (address == null) {
         int port;
         try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
         }
         Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
               "stubs/vcenter/VCenterStandIn.java", Integer.toString(port), "stubs/vcenter/inventory.xml")
               .redirectErrorStream(true).start();
         Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
         BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
         String line;
         while ((line = out.readLine()) != null && !line.contains("listening")) {
            System.out.println(line);
         }
         if (line == null) {
            throw new IOException("the vCenter stand-in did not start");
         }
         // keep reading so the stand-in never blocks on a full pipe
         Thread drain = new Thread(() -> out.lines().forEach(l -> { }));
         drain.setDaemon(true);
         drain.start();
         address = "localhost:" + port;
      }
      return address;
   }
}
