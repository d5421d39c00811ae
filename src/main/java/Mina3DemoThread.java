/**
 * Runs the game loop: each pass calls processarJogo and then sleeps for the rest of a 100 ms
 * period. For example, a 30 ms tick sleeps 70 ms, while a tick longer than 100 ms is followed at
 * once. The loop ends when the shared stop flag is set.
 */
public class Mina3DemoThread extends Thread
{
    Mina3DemoCanvas jogCanvas;
    
    static final int TEMPO_ESPERA = 100;
    /**
     * Static, so pararJogo stops whichever loop is running. A new loop clears it when made.
     */
    static volatile boolean deveParar = false;
    
    Mina3DemoThread( Mina3DemoCanvas jc )
    {
        jogCanvas = jc;
        deveParar = false;
    }
    
    static void pararJogo()
    {
        deveParar = true;
    }
    
    public void run()
    {
        while( !deveParar )
        {
            long tInicio = System.currentTimeMillis();
            
            jogCanvas.processarJogo() ;
            
            long tFim = System.currentTimeMillis();
            int tespera = (int)( tFim - tInicio );
            try
            {
                if( tespera<TEMPO_ESPERA )
                    sleep(TEMPO_ESPERA-tespera);
            } catch(Exception e){ }
        }
    }
    
}
