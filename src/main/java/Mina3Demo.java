/*
 * Starts the application: it builds the game canvas, attaches exit and restart commands, and shows
 * the canvas. startApp resets the game and starts the tick thread once. The exit command stops
 * that thread and ends the application. Restart resets the game state on the canvas while the
 * running loop carries on.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Mina3Demo extends MIDlet implements CommandListener 
{
    private Display jogDisplay;
    Mina3DemoCanvas jogCanvas;
    Mina3DemoThread jogThread;
    
    /**
     * Priority 99 against 1 ranks restart above exit among the canvas commands.
     */
    private Command comSair = new Command("Sair",Command.EXIT,99);
    private Command comReiniciar = new Command("Reiniciar",Command.SCREEN,1);
    
    public Mina3Demo() 
    {
        jogCanvas = new Mina3DemoCanvas();
        jogCanvas.addCommand(comSair);
        jogCanvas.addCommand(comReiniciar);
        jogCanvas.setCommandListener(this);
        jogDisplay = Display.getDisplay(this);
        jogDisplay.setCurrent(jogCanvas);
    }
    
    /**
     * The game is reset before the loop thread starts, so the first tick sees a prepared map.
     * On a resume the loop is already running, and the game goes on.
     */
    public void startApp() throws MIDletStateChangeException 
    {
        if (jogThread!=null) return;
        jogCanvas.iniciarJogo();
        jogThread = new Mina3DemoThread(jogCanvas);
        jogThread.start();
    }

    public void destroyApp(boolean forcado)throws MIDletStateChangeException 
    {
        // Raising the stop flag lets the loop finish its current tick and then exit; the thread is
        // not joined.
        jogThread.pararJogo();
        jogThread = null;
        jogCanvas = null;
        System.gc();
    }
    
    public void pauseApp() { }

    public void commandAction(Command cmd, Displayable disp)
    {
        if (cmd==comSair) 
        {
            try 
            {
                // Cleanup runs before notifyDestroyed, because the platform does not call
                // destroyApp once the MIDlet reports itself destroyed.
                destroyApp(false);
                notifyDestroyed();
            }
            catch (MIDletStateChangeException err){}
        }
        else if (cmd==comReiniciar)
            jogCanvas.iniciarJogo();
    }
}
