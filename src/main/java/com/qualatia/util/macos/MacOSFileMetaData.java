/*
 * Holds Mac file metadata (fork lengths, Finder info and four timestamps) and moves it to and from
 * AppleSingle entries. The 32-byte finderInfo buffer mirrors type, creator and Finder flags. Each
 * of those setters updates both the field and the bytes at a fixed offset, while setFinderInfo
 * parses the fields back out of the bytes. Setters raise a changed flag only when the value really
 * differs, and clearChangeRecord lowers all five flags. outputToAppleSingleFormat writes entries
 * 9, 8, 10 and 4, and setFromAppleSingleFormat reads entries 9 and 8 back in the same layout.
 */
package com.qualatia.util.macos;

import com.qualatia.util.AppleSingleFormat;
import com.qualatia.util.BitTwiddle;
import com.qualatia.util.ByteArrayDataSource;
import com.qualatia.util.ClientFileMetaData;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public abstract class MacOSFileMetaData extends ClientFileMetaData implements Cloneable
{
    /**
     * Raised by the setters only on a real change and lowered together by clearChangeRecord;
     * protected so subclasses can tell which values must be written out.
     */
    protected boolean createTimeChanged = false, modifyTimeChanged = false, accessTimeChanged = false,
    backupTimeChanged = false, finderInfoChanged = false;
    protected long dataLength;
    protected long rsrcLength;
    protected int type;
    protected int creator;
    protected int script;
    protected short finderFlags;
    /**
     * Written to AppleSingle entry 10 as four bytes; no method here sets it.
     */
    protected int flags;
    
    private Date createTime, modifyTime, accessTime, backupTime;
    /**
     * Type at offset 0, creator at 4 and Finder flags at 8, kept in step with the type, creator
     * and finderFlags fields.
     */
    private byte [] finderInfo = new byte[32];
    
    private static final int kTypeOffset = 0;
    private static final int kCreatorOffset = 4;
    private static final int kFinderFlagsOffset = 8;
    private static final int kFinderLocationOffset = 10;
    private static final int kFinderFolderOffset = 14;
    /**
     * Subtracted from Java-epoch seconds when dates are written and added back when they are read,
     * so stored dates count seconds from a different origin.
     */
    protected static final int kMacDateOffset = 0x386D4380;
    
    public static final int kFinderInfoLen = 32;
    
    /**
     * Sum of both forks; for example, 100 data bytes and 20 resource bytes give 120.
     */
    public long getFileLength()
    {
        return dataLength + rsrcLength;
    }
    
    public long getDataLength()
    {
        return dataLength;
    }

    public long getResourceLength()
    {
        return rsrcLength;
    }

    /**
     * A copy that can be changed without changing this one.
     */
    public Object clone()
    {
        try
        {
            MacOSFileMetaData returnMetaData = (MacOSFileMetaData)super.clone();
            // super.clone copies only the reference, so without this the clone and the original
            // would share Finder info bytes, and setType on one would change the other's buffer.
            returnMetaData.finderInfo = finderInfo.clone();
            return returnMetaData;
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError("MacOSFileMetaData is Cloneable");
        }
    }

    /**
     * The same file as far as a backup is concerned: same modify time and fork lengths.
     */
    public boolean looseEquals(MacOSFileMetaData checkMetaData)
    {
        if (dataLength != checkMetaData.dataLength || rsrcLength != checkMetaData.rsrcLength)
            return false;
        // When either modify time is null, they match only if both are null.
        if (modifyTime == null || checkMetaData.modifyTime == null)
            return modifyTime == checkMetaData.modifyTime;
        return modifyTime.equals(checkMetaData.modifyTime);
    }

    public void setDataLength(long newDataLength)
    {
        dataLength = newDataLength;
    }

    public void setResourceLength(long newResourceLength)
    {
        rsrcLength = newResourceLength;
    }

    /**
     * The values for toString; subclasses append their own.
     */
    protected StringBuffer getInfoStringBuffer()
    {
        StringBuffer returnBuffer = new StringBuffer("[(MacOSFileMetaData) ct=");
        returnBuffer.append(createTime);
        returnBuffer.append(",mt=");
        returnBuffer.append(modifyTime);
        returnBuffer.append(",at=");
        returnBuffer.append(accessTime);
        returnBuffer.append(",dl=");
        returnBuffer.append(dataLength);
        returnBuffer.append(",rl=");
        returnBuffer.append(rsrcLength);
        returnBuffer.append("]");
        return returnBuffer;
    }

    public String toString()
    {
        return getInfoStringBuffer().toString();
    }

    public void setType(int newType)
    {
        // Comparing first keeps a no-op set, such as setFromMetaData copying an identical value,
        // from marking the Finder info as changed.
        if (type != newType)
        {
            finderInfoChanged = true;
            BitTwiddle.intToByteArray(newType, finderInfo, kTypeOffset);
            type = newType;
        }
    }
    
    public int getType()
    {
        return type;
    }

    public void setCreator(int newCreator)
    {
        if (creator != newCreator)
        {
            finderInfoChanged = true;
            BitTwiddle.intToByteArray(newCreator, finderInfo, kCreatorOffset);
            creator = newCreator;
        }
    }

    /**
     * Returns the live buffer; writing into it does not update the type, creator or finderFlags
     * fields.
     */
    protected byte [] getFinderInfo()
    {
        return finderInfo;
    }

    /**
     * Copies exactly 32 bytes, so a shorter array throws and extra bytes are ignored; the changed
     * flag is raised even if the bytes are the same.
     */
    protected void setFinderInfo(byte[] newFinderInfo)
    {
        System.arraycopy(newFinderInfo, 0, finderInfo, 0, finderInfo.length);
        creator = BitTwiddle.byteArrayToInt(finderInfo, kCreatorOffset);
        type = BitTwiddle.byteArrayToInt(finderInfo, kTypeOffset);
        finderFlags = BitTwiddle.byteArrayToShort(finderInfo, kFinderFlagsOffset);
        finderInfoChanged = true;
    }

    public int getCreator()
    {
        return creator;
    }

    public Date getCreateTime()
    {
        return createTime;
    }

    public Date getModifyTime()
    {
        return modifyTime;
    }

    public Date getAccessTime()
    {
        return accessTime;
    }

    public Date getBackupTime()
    {
        return backupTime;
    }

    public void setCreateTime(Date newCreateTime)
    {
        // The new time must be non-null or equals throws NullPointerException; a null current time
        // always counts as a change.
        if (!newCreateTime.equals(createTime))
        {
            createTimeChanged = true;
            createTime = newCreateTime;
        }
    }

    public void setModifyTime(Date newModifyTime)
    {
        if (!newModifyTime.equals(modifyTime))
        {
            modifyTimeChanged = true;
            modifyTime = newModifyTime;
        }
    }

    public void setAccessTime(Date newAccessTime)
    {
        if (!newAccessTime.equals(accessTime))
        {
            accessTimeChanged = true;
            accessTime = newAccessTime;
        }
    }
    
    public void setBackupTime(Date newBackupTime)
    {
        // Unlike the other time setters, null is accepted and leaves the backup time as it was.
        if (newBackupTime == null)
            return;
        if (!newBackupTime.equals(backupTime))
        {
            backupTimeChanged = true;
            backupTime = newBackupTime;
        }
    }
    
    public short getFinderFlags()
    {
        return finderFlags;
    }
    
    public void setFinderFlags(short newFinderFlags)
    {
        if (newFinderFlags != finderFlags)
        {
            finderInfoChanged = true;
            finderFlags = newFinderFlags;
            BitTwiddle.shortToByteArray(newFinderFlags, finderInfo, kFinderFlagsOffset);

        }
    }

    protected void clearChangeRecord()
    {
        createTimeChanged = false; 
        modifyTimeChanged = false; 
        accessTimeChanged = false;
        backupTimeChanged = false; 
        finderInfoChanged = false;
    }
    
    /**
     * Copies type, creator, flags and the access, backup and modify times through their setters,
     * so only differing values raise changed flags; create time and fork lengths are not copied.
     */
    public void setFromMetaData(MacOSFileMetaData newData)
    {
        setType(newData.getType());
        setCreator(newData.getCreator());
        setFinderFlags(newData.getFinderFlags());
        setAccessTime(newData.getAccessTime());
        setBackupTime(newData.getBackupTime());
        setModifyTime(newData.getModifyTime());
    }

    /**
     * Create, modify and access times must be non-null, since getTime is called on each.
     */
    public void outputToAppleSingleFormat(AppleSingleFormat output)
    {
        ByteArrayDataSource finderInfoDataSource = new ByteArrayDataSource(finderInfo);
        output.createEntry(9, finderInfo.length, finderInfoDataSource);
        byte [] dateBuffer = new byte[16];
        // Example: a time exactly kMacDateOffset seconds after the Java epoch is stored as 0; the
        // int cast keeps the low 32 bits.
        BitTwiddle.intToByteArray((int)(getCreateTime().getTime() / 1000 - kMacDateOffset), dateBuffer, 0);
        BitTwiddle.intToByteArray((int)(getModifyTime().getTime() / 1000 - kMacDateOffset), dateBuffer, 4);
        BitTwiddle.intToByteArray((int)(getAccessTime().getTime() / 1000 - kMacDateOffset), dateBuffer, 8);
        long backupTimeSecs;
        if (backupTime != null)
        	backupTimeSecs = backupTime.getTime() / 1000 - kMacDateOffset;
        else
        	backupTimeSecs = -kMacDateOffset;
        BitTwiddle.intToByteArray((int)backupTimeSecs, dateBuffer, 12);
        ByteArrayDataSource dateDataSource = new ByteArrayDataSource(dateBuffer);
        output.createEntry(8, 16, dateDataSource);
        byte [] flagsBuffer = new byte[4];
        BitTwiddle.intToByteArray(flags, flagsBuffer, 0);
        ByteArrayDataSource flagsDataSource = new ByteArrayDataSource(flagsBuffer);
        output.createEntry(10, 4, flagsDataSource);
        // Entry 4 is written with length 0 and no content.
        byte [] commentBuffer = new byte[0];
        ByteArrayDataSource commentDataSource = new ByteArrayDataSource(commentBuffer);
        output.createEntry(4, 0, commentDataSource);
    }
    
    public String [] getForkNames()
    {
        String [] retNames = new String[2];
        retNames[0] = "data";
        retNames[1] = "rsrc";    
        return retNames;
    }
    
    public int getNumForks()
    {
        return 2;
    }

    /**
     * Each entry is read with one read call, so a short read leaves the rest of the buffer zero;
     * each stream is closed in a finally block even if reading fails.
     */
    public void setFromAppleSingleFormat(AppleSingleFormat formattedInput) throws IOException
    {
        byte [] finderInfoBuf = new byte[32];
        InputStream dataInputStream = formattedInput.getEntryInputStream(9);
        try
        {
            dataInputStream.read(finderInfoBuf);
            setFinderInfo(finderInfoBuf);
        }
        finally
        {
            dataInputStream.close();
        }
        dataInputStream = formattedInput.getEntryInputStream(8);
        byte [] dateBuffer = new byte[16];
        try
        {
            dataInputStream.read(dateBuffer);
        }
        finally
        {
            dataInputStream.close();
        }
        // Offsets 0, 4, 8 and 12 hold create, modify, access and backup, matching the layout
        // written by outputToAppleSingleFormat.
        int dateCreated = BitTwiddle.byteArrayToInt(dateBuffer, 0);
        int dateModified = BitTwiddle.byteArrayToInt(dateBuffer, 4);
        int dateAccessed = BitTwiddle.byteArrayToInt(dateBuffer, 8);
        int dateBackedUp = BitTwiddle.byteArrayToInt(dateBuffer, 12);
        // Example: a stored 0 becomes Date(kMacDateOffset * 1000), and the product is taken as a
        // long so the millisecond value does not wrap.
        setCreateTime(new Date((dateCreated + MacOSFileMetaData.kMacDateOffset) * 1000L));
        setModifyTime(new Date((dateModified + MacOSFileMetaData.kMacDateOffset) * 1000L));
        setAccessTime(new Date((dateAccessed + MacOSFileMetaData.kMacDateOffset) * 1000L));
        // The Date here is never null, so the backup time is always set; a stored -kMacDateOffset
        // gives Date(0).
        setBackupTime(new Date((dateBackedUp + MacOSFileMetaData.kMacDateOffset) * 1000L));
        
    }
}
