/*
 * Command-line entry point that checks for exactly five arguments: host, user, password, operation
 * and archive directory. When the operation is "snapshot", it initializes InventorySnapshot and
 * then takes the snapshot. Any other argument count or operation prints the usage text instead.
 */
package com.vmware.inventorysnapshot;

import com.vmware.vim25.InvalidLogin;

public class CmdLineInventorySnapshot
{
    private static void printUsage()
    {
        System.out.println("Usage: java CmdLineInventorySnapshot <host> <username> <password> snapshot [archiveFileDirectory]");
        System.out.println("E.g. Windows: java CmdLineInventorySnapshot vcenter.example root pass snapshot C:\\Archive\\");
        System.out.println("E.g. LINUX|UNIX|MAC: java CmdLineInventorySnapshot vcenter.example root pass snapshot /tmp/");
    }
    
    public static void main(String args[])
    { 
        // Exactly five arguments are needed; with four or six, only the usage text is printed and
        // nothing runs.
        if(args.length != 5)
        {
            printUsage();
        }
        else
        {
            try
            {
                String vCenter = args[0] ;
                String user = args[1] ;
                String pass =  args[2] ;
                String opName = args[3] ;
                String dirName = args[4] ;
    
                // The operation name is matched case-insensitively, so "SNAPSHOT" also works;
                // initAll must run before takeSnapshot.
                if(opName.equalsIgnoreCase("snapshot"))
                {   
                    //Initialize the snapshot and archive directory
                    InventorySnapshot.initAll(vCenter, user, pass, dirName) ;
                    
                    //Take the snapshot
                    InventorySnapshot.takeSnapshot() ;
                }
                else
                {
                    System.out.println("Invalid operation.") ;
                    printUsage() ;
                }              
              }
            catch(InvalidLogin ie)
            {
                // A rejected login prints the stack trace and a retry message, then returns from
                // main.
                ie.printStackTrace() ;
                String msg = "Invalid Login Credentials. Please try again." ;
                System.out.println(msg) ;
                return ;
            }
        }
    }
}
