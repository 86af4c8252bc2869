/*
 * Serializable pairing of a managed object reference with a Permission entry. Getters and setters
 * expose both, and the readObject and writeObject hooks only delegate to default serialization.
 */
package com.vmware.inventorysnapshot;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.Permission;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PermissionItem implements Serializable 
{    
   private ManagedObjectReference _mor ;
   private Permission _permission ;
      
   public PermissionItem(ManagedObjectReference mor, Permission permission)
   {
      _mor = mor ;
      _permission = permission ;
   }   

   public ManagedObjectReference getMor()
   {
      return _mor ;
   }

   public Permission getPermission()
   {
      return _permission ;
   }

   /**
    * The parameters shadow the field names, so the this. prefix is what assigns the fields.
    */
   public void setMor(ManagedObjectReference _mor)
   {
      this._mor = _mor;
   }

   public void setPermission(Permission _permission)
   {
      this._permission = _permission;
   }
   
   private void readObject(ObjectInputStream aInputStream) throws ClassNotFoundException, IOException {
      aInputStream.defaultReadObject();
   }

   private void writeObject(ObjectOutputStream aOutputStream) throws IOException {
      aOutputStream.defaultWriteObject();
   }
}
