/*
 * Pairs a custom field's name with its CustomFieldValue; both are fixed at construction because
 * the final class has no setters.
 */
package com.vmware.inventorysnapshot;

import com.vmware.vim25.CustomFieldValue;

import java.io.Serializable;

public final class MoRefCustomFieldValue implements Serializable 
{
    private String customFieldName;
    private CustomFieldValue customFieldValue;
    
    public MoRefCustomFieldValue(String customFieldName, CustomFieldValue customFieldValue)
    {
        this.customFieldName = customFieldName ;
        this.customFieldValue = customFieldValue ;
    }

    public String getCustomFieldName() 
    {
        return customFieldName;
    }
    
    public CustomFieldValue getCustomFieldValue() 
    {
        return customFieldValue;
    }
}
