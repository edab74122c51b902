package com.ixtenor.blob;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The canvas is made once here and kept in a static field. So every startApp, including a resume
 * after pauseApp, shows and restarts the same canvas and its game state.
 */
public class GameMIDlet extends MIDlet
{
    // System
    static BlobGameCanvas canvas; // the game canvas
    
    /* -------------------------------------------------------------------------
    
       Purpose:
       
           Constructor.
       
    ------------------------------------------------------------------------- */
    public GameMIDlet()
    {
        // Create the game canvas
        canvas = new BlobGameCanvas(this);
    }
    
    /* -------------------------------------------------------------------------
    
       Purpose:
       
           Inherited function from MIDLET (called when game is paused)
       
    ------------------------------------------------------------------------- */
    public final void pauseApp()
    {
        // Only pauses. startApp calls startGame again on resume.
        canvas.pauseGame();
    }
    
    /* -------------------------------------------------------------------------
    
       Purpose:
       
           Inherited function from MIDLET (called when game is resumed as well as
           the first time the application is loaded)
       
    ------------------------------------------------------------------------- */
    public final void startApp()
    {
        // Show the game canvas
        Display.getDisplay(this).setCurrent(canvas);
        
        // Start the game
        canvas.startGame();
    }
    
    /* -------------------------------------------------------------------------
    
       Purpose:
       
           Inherited function from MIDLET (called when the application is
           destroyed)
       
    ------------------------------------------------------------------------- */
    public final void destroyApp(boolean unconditional)
    {
        // The unconditional flag is ignored. Destruction is never refused, and the game is only
        // paused.
        canvas.pauseGame();
    }
    
    /* -------------------------------------------------------------------------
    
       Purpose:
       
           Quits the game completely.
       
    ------------------------------------------------------------------------- */
    public final void quit()
    {
        // Stop any looping audio
        BlobGameCanvas.soundPlayer.stop();
        // notifyDestroyed does not call destroyApp itself, so quit calls it first to get the same
        // pause before the MIDlet exits.
        destroyApp(false);
        
        // Quit the game completely
        notifyDestroyed();
    }

}
