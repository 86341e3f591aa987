package com.qualatia.indelible.client;

import java.util.Hashtable;

/**
 * Remember a file system state
 *
 */
public class FSInfoStor
{
    Hashtable fileInfo;
    
    public FSInfoStor()
    {
        
    }
}
