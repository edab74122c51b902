package com.ixtenor.pixelmaster;

/**
 * A byte image pitch bytes wide, with a cols by rows window at startX,startY that next() walks
 * tile by tile. Each tile is reported as unvisited once, until reset or markUnvisited.
 */
public final class PixelGrid
{
    // Pixel data
    public byte[]        pixels; // image data (pitch * height bytes)
    /**
     * pitch is the row stride: the byte at pixel (x,y) is pixels[y * pitch + x].
     */
    public int           pitch;  // width of image in pixels
    
    // Grid data
    public int           startX,   // starting X position of grid in pixels
                         startY,   // starting Y position of grid in pixels
                         screenWidth, // how wide the grid is on the screen
                         screenHeight, // how high the grid is on the screen
                         cols,     // number of columns in grid
                         rows;     // number of rows in grid
    
    // Position data
    byte[]               unvisited;// used to mark non-visited grid squares
    /**
     * curX and curY are absolute pixel positions. A value of -1 makes next() start at the
     * top-left. They default to 0, so reset must run before the first next().
     */
    int                  curX,     // current visit position in grid
                         curY;     // current visit position in grid
    
    /* -------------------------------------------------------------------------
    
       Purpose:
       
           Constructor.
           
       Accepts:
       
           Pixel map width, pixel map height, number of columns in grid, number
           of rows in grid.
           
       Returns:
       
           Nothing.
       
    ------------------------------------------------------------------------- */
    public PixelGrid(
        int pitch, 
        int height, 
        int cols, 
        int rows)
    {
        // Copy values
        this.pitch = pitch;
        // startX + cols must not exceed pitch, and startY + rows must not exceed height. Otherwise
        // next() wraps into the following row or reads past the array.
        this.cols  = cols;
        this.rows  = rows;
        
        // Allocate pixel map
        pixels = new byte [pitch * height];
        
        // Allocate (and initially fill unvisited table)
        unvisited = new byte [cols * rows];
        // Every tile starts unvisited.
        for(int u=0; u < this.cols*this.rows; u++)
            unvisited[u] = 1;
        
        // Calculate screen coordinates
        screenWidth  = this.cols * 22;
        // Each tile is drawn 22 pixels square, so 10 columns give a width of 220.
        screenHeight = this.rows * 22;
    }

    /* -------------------------------------------------------------------------
    
       Purpose:
       
           Gets next tile in grid.
           
       Accepts:
       
           N/A
           
       Returns:
       
           Next square color in bits 0-5 (if -1 then no more pixels), next 
           column position in bits 6-17 (0 is leftmost column), next row 
           position in bits 18-30 (0 is topmost row) and in bit 31 whether
           or not this square was unvisited (it is marked visited upon exit).
           
       Notes:
       
           Reset function must be called prior to using.
           
       Algorithm:
       
           Begin top-left, move across to right [then repeat for next row], 
           stopping after last square.      
       
    ------------------------------------------------------------------------- */
    public final int next()
    {
        // Locals
        int data; // returned composite data
        
        // Return next set of data
        if(curX == -1) 
        {
            // Start at top-left corner
            curX = startX;
            // Packing example: pixel value 5 at column 3, row 2 gives 5 | 3<<6 | 2<<18 = 524485.
            // Pixel bytes must be 0..63. Larger or negative bytes spill into the column bits,
            // because the byte is sign-extended.
            curY = startY;
            
            // Rest of data
            data = (pixels[(curY * pitch) + curX]      ) |
                   ((curX - startX) << 6               ) |
                   ((curY - startY) << 18              ) ;
        }
        else
        {
            // Get next square
            curX++;
            // Past the last column, wrap to the first column of the next row.
            if((curX - startX) == cols)
            {
                // Move to left side, 1 row down
                curX = startX;
                curY++;
            }
            
            // Stop if past end of grid
            if((curY - startY) == rows)
                data = -1;
            else
            {
                // Compute and return data
                data = (pixels[(curY * pitch) + curX]      ) |
                       ((curX - startX) << 6               ) |
                       ((curY - startY) << 18              ) ;
            }
        }
        
        // Determine if visited or not (if not visited, store that we did so)
        int res = 0;
        // The end marker stays exactly -1 because res remains 0. A visited-flag result also has
        // bit 31 set and is negative, so callers must test for -1 and not for < 0.
        if(data != -1)
        {
            // Get visited flag
            if(unvisited[((curY - startY) * cols) + (curX - startX)] != 0)
            {
                // Mark as true
                res = 1;
            
                // Visit this square
                unvisited[((curY - startY) * cols) + (curX - startX)] = 0;
            }
        }
        
        // Add visited flag to result
        data |= (res << 31);
        
        // Return
        return data;
    }
    
    /* -------------------------------------------------------------------------
    
       Purpose:
       
           Resets the visit position.
           
       Accepts:
       
           Reset unvisited list (if true) or not (if false)?
           
       Returns:
       
           Nothing.
           
       Caveats:
       
           To reset a tile and have it considered unvisited without resetting
           all tiles, use "markUnvisited" function.
       
    ------------------------------------------------------------------------- */
    public final void reset(boolean clearVisits)
    {
        // Reset locals
        curX = curY = -1;
        
        // Reset unvisited list
        if(clearVisits == true)
            for(int u=0; u < cols*rows; u++)
                unvisited[u] = 1;
    }
    
    /* -------------------------------------------------------------------------
    
       Purpose:
       
           Marks a tile as not visited.
           
       Accepts:
       
           Tile X and Y position
       
    ------------------------------------------------------------------------- */
    public final void markUnvisited(
        int x,
        int y)
    {
        // Clip (safety)
        if(x <= 0) x = 0; if(x >= cols) x = cols - 1;
        // Out-of-range coordinates are clamped to the nearest edge tile rather than throwing.
        if(y <  0) y = 0; if(y >= rows) y = rows - 1;
        
        // Mark tile as unvisited
        unvisited[y * cols + x] = 1;
    };

}
