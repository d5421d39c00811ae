/*
 * Boots the Mina3Demo MIDlet headless in MicroEmulator before every test and reads the canvas's
 * private map, player and ball through reflection. Most game tests first stop the loop thread and
 * clear the map, then advance the game by calling processarJogo directly, so each tick happens
 * exactly when the test asks for it. They check positions, score, lives and painted pixels. Other
 * tests send the MIDlet's commands while the loop runs, and the last three test Mapa, Sprite and
 * aleatorio on their own.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Each test starts the suite headless in MicroEmulator, as the host does, and drives the game
 * through the MIDlet's own canvas, map and loop.
 */
public class Mina3DemoTest
{
    /**
     * Colours are 24-bit because pintar strips the alpha byte before comparing. JOGADOR is checked
     * at the player's centre and at three points on row 4; DANO is checked where the player
     * stepped on a mine.
     */
    static final int VERMELHO=0xff0000, JOGADOR=0x00a000, DANO=0xff8000;
    
    Mina3Demo midlet;
    Mina3DemoCanvas canvas;
    Mapa mapa;
    Sprite jogador, bola;
    
    @Before
    public void iniciarSuite() throws Exception
    {
        // Set before Headless.main so the emulator's AWT code starts without a screen.
        System.setProperty("java.awt.headless", "true");
        // The system class loader loads the MIDlet classes from the test's own loader, so the cast
        // below and the field reads see the same Mina3Demo, Mapa and Sprite classes.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Mina3Demo"});
        midlet = (Mina3Demo) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.jogCanvas;
        mapa = (Mapa) campo(canvas, "mapa");
        jogador = (Sprite) campo(canvas, "sprJogador");
        bola = (Sprite) campo(canvas, "sprBola");
    }
    
    /**
     * getDeclaredField searches only the object's own runtime class, so a field declared in a
     * superclass throws NoSuchFieldException here.
     */
    static Object campo(Object o, String nome) throws Exception
    {
        Field f = o.getClass().getDeclaredField(nome);
        f.setAccessible(true);
        return f.get(o);
    }
    
    static void defCampo(Object o, String nome, Object valor) throws Exception
    {
        Field f = o.getClass().getDeclaredField(nome);
        f.setAccessible(true);
        f.set(o, valor);
    }
    
    /** Waits for the loop's first tick: the ball has moved. */
    void esperarTick() throws Exception
    {
        // Polls every 10 ms until the ball leaves its start point (48,16). The loop has no time
        // limit.
        while (bola.x()==48 && bola.y()==16)
            Thread.sleep(10);
    }
    
    void pararLaco() throws Exception
    {
        // Waiting for a first tick makes sure the thread is running before it is told to stop. The
        // 2 s join and the assert guarantee that later ticks come only from ticks().
        esperarTick();
        Mina3DemoThread.pararJogo();
        midlet.jogThread.join(2000);
        assertFalse(midlet.jogThread.isAlive());
    }
    
    /** Stopped loop, map with only its blocks, ball still in the top left corner. */
    void prepararCampo() throws Exception
    {
        pararLaco();
        mapa.limpaMapa();
        // Parks the ball at rest near the top left, away from the player's rows, so it cannot
        // bounce into a test.
        bola.defX(10); bola.defY(18); bola.defVx(0); bola.defVy(0);
    }
    
    void ticks(int n)
    {
        for (int i=0; i<n; i++)
            canvas.processarJogo();
    }
    
    /**
     * Scans every cell; the game-over test's 4 blocks + 46 empty = 50 cells matches the 10x5 grid
     * that the Mapa bounds test probes.
     */
    int contar(byte info)
    {
        int n=0;
        for (int i=0; i<Mapa.MAPA_LARGURA; i++)
            for (int j=0; j<Mapa.MAPA_ALTURA; j++)
                if (mapa.info(i, j)==info) n++;
        return n;
    }
    
    /** Paints the canvas into a 96x64 image, so the game area is not translated. */
    int[] pintar()
    {
        // Cell (c,r) starts at pixel (8+8c, 16+8r). For example, the player at (40,48) is cell
        // (4,4).
        Image im = Image.createImage(Mina3DemoCanvas.MINA3_LARGURA, Mina3DemoCanvas.MINA3_ALTURA);
        canvas.paint(im.getGraphics());
        int[] px = new int[96*64];
        im.getRGB(px, 0, 96, 0, 0, 96, 64);
        for (int i=0; i<px.length; i++) px[i] &= 0xffffff;
        return px;
    }
    
    Command comando(String nome) throws Exception
    {
        return (Command) campo(midlet, nome);
    }
    
    @Test
    public void iniciarMostraJogoEComecaOLaco() throws Exception
    {
        assertEquals(0, campo(canvas, "pontos"));
        assertEquals(3, campo(canvas, "vidas"));
        assertEquals(40, jogador.x());
        assertEquals(48, jogador.y());
        assertEquals(4, contar(Mapa.BLOCO));
        assertEquals(1, contar(Mapa.MINA));
        assertEquals(1, contar(Mapa.GRANA));
        assertEquals(Mapa.VAZIO, mapa.info(4, 4));
        
        int[] px = pintar();
        // Pixel (0,8) on the left edge and the bottom-right corner (95,63) must both be frame red.
        assertEquals(VERMELHO, px[8*96]);
        assertEquals(VERMELHO, px[63*96+95]);
        int[][] blocos = {{1,1},{4,2},{5,2},{8,3}};
        for (int i=0; i<blocos.length; i++)
            assertEquals(VERMELHO, px[(20+8*blocos[i][1])*96+12+8*blocos[i][0]]);
        assertEquals(JOGADOR, px[52*96+44]);
        assertEquals(JOGADOR, px[4*96+69]);
        assertEquals(JOGADOR, px[4*96+79]);
        assertEquals(JOGADOR, px[4*96+89]);
        
        // Polls for up to 100 × 10 ms until the canvas becomes the current screen.
        for (int i=0; i<100 && Display.getDisplay(midlet).getCurrent()!=canvas; i++)
            Thread.sleep(10);
        assertSame(canvas, Display.getDisplay(midlet).getCurrent());
        // The command list is not read through a public method, so it is fetched by reflection to
        // check that exactly the two commands are attached.
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        Vector coms = (Vector) m.invoke(canvas);
        assertEquals(2, coms.size());
        assertTrue(coms.contains(comando("comSair")) && coms.contains(comando("comReiniciar")));
        assertEquals("Sair", comando("comSair").getLabel());
        assertEquals("Reiniciar", comando("comReiniciar").getLabel());
        
        // The host pauses and resumes the suite: the same loop goes on.
        Thread laco = midlet.jogThread;
        // Pausing and then starting again must keep the same thread object rather than start a
        // second loop.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        assertSame(laco, midlet.jogThread);
        
        // The loop ticks every 100 ms, and each tick moves the ball.
        int mudancas=0, x=bola.x();
        // At 100 ms per tick, about 10 x changes are expected in one second; the 7..13 window
        // allows for scheduler jitter.
        long fim = System.currentTimeMillis()+1000;
        while (System.currentTimeMillis()<fim)
        {
            Thread.sleep(5);
            if (bola.x()!=x) { mudancas++; x=bola.x(); }
        }
        assertTrue("ticks em 1 s: "+mudancas, mudancas>=7 && mudancas<=13);
        assertTrue(midlet.jogThread.isAlive());
    }
    
    @Test
    public void moverDeCasaEmCasaAteBlocoOuBorda() throws Exception
    {
        prepararCampo();
        // At 2 px per tick the player covers the 8 px to (4,3) in 4 ticks and then stands still
        // for the other 4.
        canvas.keyPressed(Canvas.KEY_NUM2);
        ticks(8);
        // Up one cell from (4,4); the block at (4,2) stops the player on (4,3).
        assertEquals(40, jogador.x());
        assertEquals(40, jogador.y());
        // getKeyCode turns the RIGHT game action into this device's key code.
        canvas.keyPressed(canvas.getKeyCode(Canvas.RIGHT));
        ticks(5);
        // The key is not held: the player goes on past the next cell.
        assertEquals(50, jogador.x());
        // Of the 4 ticks, 3 take x from 50 to 56 and 1 takes y from 40 to 42.
        canvas.keyPressed(Canvas.KEY_NUM8);
        ticks(4);
        // The turn waits for cell (6,3) and zeroes the horizontal speed.
        assertEquals(56, jogador.x());
        assertEquals(42, jogador.y());
        ticks(5);
        // The bottom edge of the grid stops it on (6,4).
        assertEquals(48, jogador.y());
        // One tick takes x to 54, then 3 more reach 48, the left of cell (5,4).
        canvas.keyPressed(Canvas.KEY_NUM4);
        ticks(1);
        canvas.keyPressed(Canvas.KEY_NUM5);
        ticks(5);
        // Any other key stops it on the next cell.
        assertEquals(48, jogador.x());
        assertEquals(48, jogador.y());
    }
    
    @Test
    public void pegarGranaDaCincoPontosECadaCinquentaUmaMina() throws Exception
    {
        prepararCampo();
        // Money right of the player is reached after 4 of the 5 ticks. The count stays 1 because a
        // new coin is placed elsewhere.
        mapa.defInfo(5, 4, Mapa.GRANA);
        canvas.keyPressed(Canvas.KEY_NUM6);
        ticks(5);
        assertEquals(5, campo(canvas, "pontos"));
        assertEquals(1, contar(Mapa.GRANA));
        assertEquals(0, contar(Mapa.MINA));
        
        mapa.limpaMapa();
        mapa.defInfo(6, 4, Mapa.GRANA);
        // 45 + 5 = 50 reaches the fifty-point mark, which adds exactly one mine; the player still
        // moving right reaches (6,4) in 4 ticks.
        defCampo(canvas, "pontos", 45);
        ticks(4);
        assertEquals(50, campo(canvas, "pontos"));
        assertEquals(1, contar(Mapa.GRANA));
        assertEquals(1, contar(Mapa.MINA));
    }
    
    @Test
    public void pisarNaMinaCustaUmaVida() throws Exception
    {
        prepararCampo();
        // The mine leaves its cell and one mine appears elsewhere. The hit cell's centre (52,52)
        // is painted in the damage colour.
        mapa.defInfo(5, 4, Mapa.MINA);
        canvas.keyPressed(Canvas.KEY_NUM6);
        ticks(5);
        assertFalse(jogador.ehVisivel());
        assertEquals(1, contar(Mapa.MINA));
        assertEquals(Mapa.VAZIO, mapa.info(5, 4));
        assertEquals(DANO, pintar()[52*96+52]);
        // The life is taken only on the 30th tick after the hit, matching morteCont starting at
        // 29.
        ticks(28);
        assertEquals(3, campo(canvas, "vidas"));
        ticks(1);
        assertEquals(2, campo(canvas, "vidas"));
        assertTrue(jogador.ehVisivel());
        assertEquals(48, jogador.x());
    }
    
    @Test
    public void bolaRebateEMata() throws Exception
    {
        prepararCampo();
        // Right edge of the frame.
        bola.defX(82); bola.defY(30); bola.defVx(3);
        ticks(1);
        assertEquals(-3, bola.vx());
        // Block (1,1), from the right.
        bola.defX(26); bola.defY(26);
        ticks(1);
        assertEquals(3, bola.vx());
        // Top of the frame.
        bola.defX(60); bola.defY(17); bola.defVx(0); bola.defVy(-3);
        ticks(1);
        assertEquals(3, bola.vy());
        
        // The ball placed inside the player's cell (40..47, 48..55) kills at once, and morteCont
        // is 29 right after that tick.
        bola.defX(42); bola.defY(50); bola.defVy(0);
        ticks(1);
        assertFalse(jogador.ehVisivel());
        assertEquals(29, campo(canvas, "morteCont"));
    }
    
    /** Text is drawn in black with grey edges; the mine image is a lighter grey (0x404040). */
    int escurosNoMapa()
    {
        int[] px = pintar();
        int n=0;
        // The box x 8..87, y 16..55 is the 80x40 grid. r=g=b is tested as v*0x10101.
        for (int y=16; y<56; y++)
            for (int x=8; x<88; x++)
            {
                int v = px[y*96+x]&0xff;
                if (px[y*96+x]==v*0x10101 && v<0x30) n++;
            }
        return n;
    }
    
    @Test
    public void fimDeJogoNaUltimaVida() throws Exception
    {
        prepararCampo();
        mapa.defInfo(0, 0, Mapa.MINA);
        mapa.defInfo(9, 0, Mapa.GRANA);
        defCampo(canvas, "vidas", 1);
        assertEquals(0, escurosNoMapa());
        bola.defX(42); bola.defY(50);
        // 30 ticks are 1 for the hit plus 29 of countdown. With only one life left this ends the
        // game, and the map is cleared down to its blocks.
        ticks(30);
        assertTrue(((Boolean) campo(canvas, "fimJogo")).booleanValue());
        assertEquals(0, campo(canvas, "vidas"));
        assertEquals(4, contar(Mapa.BLOCO));
        assertEquals(46, contar(Mapa.VAZIO));
        // "FIM DE JOGO" and the credit line are drawn over the map.
        assertTrue(escurosNoMapa()>0);
        
        // The ball still moves after game over, 20 ticks × 1 px from 42 to 62, crossing the
        // player's cell, yet no new death starts.
        bola.defVx(1);
        ticks(20);
        assertEquals(0, campo(canvas, "vidas"));
        assertEquals(0, campo(canvas, "morteCont"));
        assertFalse(jogador.ehVisivel());
        assertEquals(62, bola.x());
    }
    
    @Test
    public void reiniciarComOLacoRodando() throws Exception
    {
        defCampo(canvas, "pontos", 20);
        defCampo(canvas, "vidas", 1);
        jogador.defX(72);
        mapa.limpaMapa();
        bola.defX(10); bola.defY(40);
        midlet.commandAction(comando("comReiniciar"), canvas);
        assertEquals(0, campo(canvas, "pontos"));
        assertEquals(3, campo(canvas, "vidas"));
        assertEquals(40, jogador.x());
        assertEquals(48, jogador.y());
        // The loop keeps running during the restart, so it may move the ball up to one tick's 3 px
        // from (48,16).
        assertTrue(Math.abs(bola.x()-48)<=3 && Math.abs(bola.y()-16)<=3);
        assertEquals(1, contar(Mapa.MINA));
        assertEquals(1, contar(Mapa.GRANA));
        assertTrue(midlet.jogThread.isAlive());
    }
    
    @Test
    public void sairParaOLacoEAvisaOHost() throws Exception
    {
        esperarTick();
        Thread laco = midlet.jogThread;
        midlet.commandAction(comando("comSair"), canvas);
        // Quitting must end the loop thread within 2 s and remove the MIDlet from the emulator.
        laco.join(2000);
        assertFalse(laco.isAlive());
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
    
    @Test
    public void mapaIgnoraForaDaGradeELimpaMenosBlocos()
    {
        // Writes outside 0..9 × 0..4 are dropped, and reads there return -1. Kinds 4 and -1 are
        // not stored, so those cells stay empty.
        Mapa m = new Mapa();
        m.defInfo(-1, 0, Mapa.MINA);
        m.defInfo(10, 0, Mapa.MINA);
        m.defInfo(0, -1, Mapa.MINA);
        m.defInfo(0, 5, Mapa.MINA);
        m.defInfo(0, 0, (byte)4);
        m.defInfo(2, 0, (byte)-1);
        assertEquals(-1, m.info(-1, 0));
        assertEquals(-1, m.info(10, 0));
        assertEquals(-1, m.info(0, -1));
        assertEquals(-1, m.info(0, 5));
        assertEquals(Mapa.VAZIO, m.info(0, 0));
        assertEquals(Mapa.VAZIO, m.info(2, 0));
        
        m.defInfo(0, 0, Mapa.MINA);
        m.defInfo(9, 4, Mapa.GRANA);
        // limpaMapa removes mines and money but keeps the blocks.
        m.limpaMapa();
        assertEquals(Mapa.VAZIO, m.info(0, 0));
        assertEquals(Mapa.VAZIO, m.info(9, 4));
        assertEquals(Mapa.BLOCO, m.info(1, 1));
        assertEquals(Mapa.BLOCO, m.info(8, 3));
    }
    
    @Test
    public void colisaoSoComSobreposicao()
    {
        // a covers x 0..7; b at x=8 only touches its edge, while x=7 overlaps by one column. Both
        // call orders must agree.
        Sprite a = new Sprite(8, 8), b = new Sprite(6, 6);
        b.defX(8);
        assertFalse(a.colisao(b));
        b.defX(7);
        assertTrue(a.colisao(b));
        b.defY(8);
        assertFalse(a.colisao(b));
        assertFalse(b.colisao(a));
    }
    
    @Test
    public void aleatorioDobraNegativos()
    {
        canvas.jogRandom = new Random()
        {
            public int nextInt() { return -7; }
        };
        // Java's -7 % 5 is -2, and 3 = -2 + 5, so the result is -7 wrapped into 0..4 rather than
        // |-7| % 5 = 2.
        assertEquals(3, canvas.aleatorio(5));
    }
}
