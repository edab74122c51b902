package com.ixtenor.pixelmaster;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * All state is static, so every instance shares one Player, and starting a tune closes whichever
 * one was playing.
 */
public final class MidiPlayer
{
    // State
    static Player       player;              
    public static boolean     playing         = false;
    static int          loops;               
    /**
     * When false, play returns at once and leaves any tune already playing untouched.
     */
    public static boolean     enabled         = true;
    
    /* -------------------------------------------------------------------------
    
       Purpose:
       
           Constructor.
           
       Accepts:
       
           Nothing.
           
       Returns:
       
           Nothing.
       
    ------------------------------------------------------------------------- */
    public MidiPlayer()
    {
        // Reset state
        playing = false;
    }

    /* -------------------------------------------------------------------------
    
       Purpose:
       
           Plays a MIDI file.
           
       Accepts:
       
           File without extension, number of times to loop (or -1 for infinite)
           
       Returns:
       
           Nothing.
       
    ------------------------------------------------------------------------- */
    public final void play(
        String fileName,
        int    loop)
    {
        // If we're not enabled then exit now
        if(enabled == false)
            return;
        
        // Copy parameters
        loops = loop;
        
        // If playing then stop previous sound
        if(playing == true)
        {
            // Stop previous
            if(player != null)
                try
                {
                    // Stop before close. Errors from a player that is already stopped or closed
                    // are ignored so the new tune can still start.
                    player.stop();
                    player.close();
                } catch(MediaException ex) { }
                  catch(IllegalStateException ex) { }
            
            // Free existing
            player = null;
        }
            
        // Get input stream
        InputStream in = getClass().getResourceAsStream(fileName + ".mid");
        
        // Try to open MIDI player
      	try 
        { 
            // prefetch and setLoopCount come before start, because the loop count cannot be set on
            // a started player. A loop of -1 repeats without end. On failure playing stays false.
            player = Manager.createPlayer(in, "audio/midi"); 
   	        player.prefetch();
   	        player.setLoopCount(loops); 
   	       	player.start(); 
            
            // Note flag as playing
            playing = true;
   	    } 
        catch(MediaException ex) { playing = false; } 
        catch(IOException ex) { playing = false; } 
    }
    
    /* -------------------------------------------------------------------------
    
       Purpose:
       
           Stops playing the current MIDI file (if any);
           
       Accepts:
       
           Nothing.
           
       Returns:
       
           Nothing.
           
       Notes:
       
           This DOES stop any playing music in the background.
       
    ------------------------------------------------------------------------- */
    public final void stop()
    {
        // If playing then stop previous sound
        if(player != null)
            try
            {
                // Errors are ignored so stop can be called again on a player that is already
                // closed.
                player.stop();
                player.close();
            }
            catch(MediaException ex) { }
            catch(IllegalStateException ex) { }

        // En-nul
        player = null;
    }
}
