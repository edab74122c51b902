package com.ixtenor.pixelmaster;

import java.io.DataInputStream;
import java.io.IOException;

import com.ixtenor.blob.BlobGameCanvas;

/**
 * All loading state is static and shared. A chunk plus its 8-byte PNG signature must fit the
 * 1500-byte chunk buffer, so a PNG chunk may hold at most 1492 bytes.
 */
public final class ResourceLoader
{
    /*
      ResourceLoader loads named chunks (mostly PNG images) grouped into
      resource files. Each file begins with a 4-byte little-endian integer
      giving the size of the index table that follows it. Each 20-byte
      index entry holds:
      
      char name[16];    zero-padded chunk name
      short size;       chunk size in bytes (little-endian)
      short offset;     chunk offset in bytes from the end of the index table
      
      Chunks of type 0 are PNG images stored without their 8-byte signature,
      which is prepended when the chunk is copied into the chunk buffer.
    */
    
    // PNG header that must be included in first 8 bytes ('length' includes this)
    static final int pngSignature[] =
        {
            137, 80, 78, 71, 13, 10, 26, 10
        };
    
    static
    {
        // PNG IEND chunk (unused)
        short endTag[] =
            {
                0 ,0 , 0, 0,
                0x49, 0x45, 0x4e, 0x44, 0xae, 0x42, 0x60, 0x82
            };
    }
    
    // Constants
    final static String resourcePaths[] = { "/gfx.resource", "/fontbig.resource", "/fontsm.resource"};
    /**
     * Each size is the exact buffer length read for the path at the same index. A shorter file
     * raises EOFException, which is swallowed and leaves the tail of the buffer zero.
     */
    final static int    resourceSizes[] = { 18412,            4506,                2958 };
    
    // Pointer to canvas
    BlobGameCanvas        canvas;
    /**
     * When true, the canvas is repainted before a file is read and after each chunk copy, so
     * progress can be drawn mid-load.
     */
    public static boolean       repaintOnLoad;

    // Resource loading from file
    public static int           loaded,            // number of bytes loaded
                         consumed,          // number of bytes copied into chunk buffer
                         chunkLength;       // number of bytes in chunkBuffer
    /**
     * mark is the start of the index entry matched last. A later search with firstTime false
     * resumes there.
     */
    static int           pos,               // read position in resource data
                         mark,              // start of the last index entry read
                         chunkOffsets[];    // offset to chunks in bytes
    /**
     * Keeps its previous value when currentPath matches no path.
     */
    int                  index;             // index of the current resource file
    static int           indexSize;         // size of index table in bytes
    public static byte[] chunkBuffer;       // loaded data buffer
    /**
     * Slot r holds the file at resourcePaths[r]. For example release(5), binary 101, frees the
     * slots for the first and third files.
     */
    static byte[][]      resources;         // cached resource files
    /**
     * Chunk sizes are read as 16 bits into a short, so a size of 32768 or more turns negative.
     */
    static short chunkSizes[];      // size of a chunk
    static byte  chunkTypes[];      // type of each chunk in chunkBuffer
    static char  nameBuffer[];      // storage for retrieving a caption
    public static String currentPath;
    public static boolean        busy, fileLoaded;
    
    /* -------------------------------------------------------------------------
    
       Purpose:
       
           Constructor.
           
       Accepts:
       
           Parent canvas
           
       Returns:
       
           Nothing.
       
    ------------------------------------------------------------------------- */
    public ResourceLoader(BlobGameCanvas parent)
    {
        // Store pointer to parent canvas
        canvas = parent;
        
        // Allocate resources
        resources = new byte[resourcePaths.length][];
        
        // Allocate chunk buffer
        chunkBuffer = new byte[1500];
        
        // Initially set fileLoaded to false
        fileLoaded = false;

        // Allocate filename buffer
        currentPath = new String();
    }
    
    /* -------------------------------------------------------------------------
    
       Purpose:
       
           Releases all resources (bitmaps and data snippets) allocated by the 
           resource loader
           
       Accepts:
       
           Flags that indicate if a bitmap should be released (bit set) or not
           (bit reset)
           
       Returns:
       
           Nothing.
           
       Notes:
       
           Provides a quick, somewhat crude mechanism of getting around 
           OutOfMemoryExceptions from crashing the game.
       
    ------------------------------------------------------------------------- */
    public final void release(int imagesToRelease)
    {   
        // Reset locals
        loaded = consumed = pos = mark = 0;
        
        // Free up resources
        if(imagesToRelease != 0)
            for(int r=0; r < resources.length; r++)
                if(((imagesToRelease >> r) & 1) != 0)
                    resources[r] = null;
        
        // Perform NOW
        System.gc();
        
        // Reset loading flags
        busy = false;
        // Cached files whose bit was clear stay loaded. Only the progress counters and flags
        // reset.
        fileLoaded = false;
    }
    
    /* -------------------------------------------------------------------------
    
       Purpose:
       
           Finds a named chunk in the current resource file and copies it
           into the chunk buffer
           
       Accepts:
       
           Name of chunk to find, type of chunk (0 = PNG), whether to read the
           index size and search from the start of the index (true) or resume
           from the last marked entry (false)
           
       Returns:
       
           Size of loaded chunk, or -1 if not found.
           
    ------------------------------------------------------------------------- */
    public final int seekChunk(
        String s, 
        byte type,
        boolean firstTime)
    {
        // Locals
        int    data = 0;
        int    a, c;
        
        // Set loading flag
        busy = true;
        
        // If chunkOffsets is null then initialize
        if(chunkOffsets == null)
        {
            // Sized for 127 entries, but only element 0 is written.
            chunkOffsets = new int[127];
            chunkSizes   = new short[127];
            chunkTypes   = new byte[127];
        }
        
        // Determine if this file was loaded previously
        for(c=0; c < resourcePaths.length; c++)
            if(currentPath == resourcePaths[c])
            {
                // currentPath is compared by reference. It must be one of the resourcePaths
                // strings themselves, since an equal string built at run time matches nothing.
                index = c;
                
                // Allocate the buffer if not loaded yet, else note as cached
                if(resources[c] == null)
                    resources[index] = new byte [resourceSizes[c]];
                else
                    data = 1;
                break;
            }
        
        // Reset loaded flag
        fileLoaded = false;
            
        // Load the file if not cached
        if(data == 0)
        {
            // Set flag
            fileLoaded = true;
            busy       = true;
            
            // Refresh if option is set
            if(repaintOnLoad == true)
            {
                // Repaint before the blocking read, so whatever the canvas draws for loading is on
                // screen during it.
                canvas.repaint();
                canvas.serviceRepaints();
            }

            // Read data
            try
            {
                // Open file for reading and access data stream
                DataInputStream in = new DataInputStream(getClass().getResourceAsStream(currentPath));
                
                // Read all resources in file
                in.readFully(resources[index]);
                
                // Close configuration file
                in.close();
            } 
            catch(IOException ex) { /* */ }
        }
        
        // If first time flag set, then read index size now
        if(firstTime == true)
        {
            // Reset position
            pos = 0;
            
            // Read integer value
            indexSize = (resources[index][pos] & 255    ) | 
                        (resources[index][pos + 1] & 255) << 8 | 
                        (resources[index][pos + 2] & 255) << 16 |
                        (resources[index][pos + 3] & 255) << 24 ;
            // Example: first bytes 3C 00 00 00 give an index size of 60, which is three 20-byte
            // entries. Chunk data then starts at file offset 64.
            pos += 4;
        }
        
        // Retrieve name to seek for
        if(nameBuffer == null)
            nameBuffer = new char[16];
        else
            for(c=0; c < 16; c++)
                nameBuffer[c] = '0';
        
        // Resume from last marked index entry if not first time
        if(firstTime == false)
            pos = mark;
        
        // Find matching chunk
        boolean found = false;
        // data now counts index bytes. On a miss each pass consumes 16 name bytes plus the 4
        // skipped by pos += 4.
        for(data=0; data < indexSize; data += 20)
        {
            // Assume found
            found = true;
            a = 0;
            
            // Check for 16 valid chars in name (harder, since have to deal with nulls!)
            mark = pos;
            // A name matches when its count of non-zero bytes equals the length of s and its first
            // bytes equal s. Names are compared byte by byte as single-byte characters.
            for(c=0; c < 16; c++)
            {
                nameBuffer[c] = (char)resources[index][pos++];
                if(nameBuffer[c] != '\0')
                    a++;
            }
            
            // Confirm found if right number of chars
            if(a == s.length())
            {
                for(c=0; c < a; c++)
                    if(nameBuffer[c] != s.charAt(c))
                        found = false;
            }
            else
                found = false;
            
            // If found then exit loop
            if(found == true)
                break;
            
            // Set next indexTable offset
            pos += 4;
        }
        
        // Exit now if we found nothing
        if(found == false)
            return -1;
        
        // Found data, so retrieve now
        chunkSizes[0]   = (short)((resources[index][pos    ] & 255     ) | 
                                   (resources[index][pos + 1] & 255) << 8);
        pos            += 2;
        chunkOffsets[0]  =        (resources[index][pos    ] & 255     ) | 
                                   (resources[index][pos + 1] & 255) << 8;
        pos            += 2;
        // The stored offset counts from the end of the index. For example, with an index size of
        // 60, an offset of 100 gives file position 164.
        chunkOffsets[0] += indexSize + 4; // add +4 to compensate for beginning of file length int32 + indexTable
        
        // Seek to chunk position now
        chunkTypes[0] = type;
        
        // Copy PNG signature
        a = 0;
        if(chunkTypes[0] == 0) 
        {
            // A PNG chunk stored as 1000 bytes becomes 1008 in the buffer, because the signature
            // bytes go first.
            chunkLength = chunkSizes[0] + 8;
            for(c=0; c < 8; c++)
                chunkBuffer[c] = (byte)pngSignature[c];
            a += 8;
        }
        else
            chunkLength = chunkSizes[0];
        
        // Seek to chunk
        pos = chunkOffsets[0];
        
        // Read in chunk data
        System.arraycopy(resources[index], pos, chunkBuffer, a, chunkSizes[0]);
        pos += chunkSizes[0];
        
        // Mark new amount loaded
        consumed += chunkSizes[0];
        
        // Refresh if option is set
        if(repaintOnLoad == true)
        {
            canvas.repaint();
            canvas.serviceRepaints();
        }
        
        // Return size of chunk
        return chunkLength;
    }
    

}
