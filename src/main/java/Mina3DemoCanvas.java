/*
 * Runs the game screen and its rules. paint draws the centered 96x64 play area, keyPressed records
 * the latest direction, and the loop thread calls processarJogo once per tick. Each tick steers
 * the player at cell boundaries, handles cash and mines under it, bounces the ball off the frame
 * and the blocks, and runs the death countdown. It ends with repaint. iniciarJogo resets score,
 * lives, sprites and map. The key field is written from key events and read by the tick.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Mina3DemoCanvas extends Canvas
{   
    static int MINA3_LARGURA = 96;
    static int MINA3_ALTURA = 64;
    /**
     * Pixels moved per tick; it divides the 8-pixel cell size, so a moving player lands on a cell
     * boundary every 4 ticks.
     */
    static int JOG_VEL = 2;
    /**
     * Stored in tecla to mean no direction; it matches none of the four directions tested, so the
     * player halts at the next cell boundary.
     */
    static int VAZIO = -500;
    
    private Sprite sprJogador;
    private Sprite sprBola;
    private Mapa mapa;
    private Image imDano;
    /**
     * The same image serves as the player sprite and as each life icon in the top strip.
     */
    private Image marcos=null;
    
    static Font fonteJogo;
    Random jogRandom = new Random();
    
    boolean jogInicializado = false;
    
    static int pos_x;
    static int pos_y;
    
    private int tecla=0;
    private int pontos;
    private int vidas;
    private int morteCont;
    private boolean fimJogo;
    
    public Mina3DemoCanvas()
    {
        mapa=new Mapa();
        try
        {
            marcos = Image.createImage("/marcos.png");
            sprJogador = new Sprite(marcos);
            imDano = Image.createImage("/dano.png");
        } 
        catch (Exception err) 
        {
            System.err.println("Problema com imagem " + err);
        }
        sprBola = new Sprite(6,6);
        fonteJogo = Font.getFont(Font.FACE_MONOSPACE,
        Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }
    
    public void paint(Graphics g)
    {
        // The first paint clears the whole clip to white, including any margin outside the play
        // area.
        if (!jogInicializado)
        {
            jogInicializado = true;
            pos_x=10;
            pos_y=10;
            g.setColor(0xffffff);
            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        }
        
        g.setFont(fonteJogo);
        /* Transladar origem para centralizar a tela */
        g.translate((g.getClipWidth()-MINA3_LARGURA)>>1,
        (g.getClipHeight()-MINA3_ALTURA)>>1);
        
        // The frame bars cover y 8..64, x 0..8 and x 88..96, which exactly enclose the map's 80x40
        // pixels starting at (8,16); the top 8-pixel strip holds the score and lives.
        g.setColor(0xffffff);
        g.fillRect(0,0,MINA3_LARGURA,MINA3_ALTURA);
        g.setColor(0xff0000);
        g.fillRect(0,8,MINA3_LARGURA,8);
        g.fillRect(0,MINA3_ALTURA-8,MINA3_LARGURA,8);
        g.fillRect(0,8,8,MINA3_ALTURA-8);
        g.fillRect(MINA3_LARGURA-8,8,8,MINA3_ALTURA-8);
        mapa.paint(g,Mapa.MAPA_ORIGEM_X,Mapa.MAPA_ORIGEM_Y);
        if (sprJogador.ehVisivel())
            sprJogador.paint(g);
        
        if (morteCont>0)
            g.drawImage(imDano,
            sprJogador.x(), sprJogador.y(), Graphics.TOP|Graphics.LEFT);
        
        g.setColor(0xff);
        sprBola.paintBall(g);
        g.setColor(0x0);
        g.drawString("PONTOS:" + pontos, 2, -2, Graphics.TOP|Graphics.LEFT);
        
        // Life icons sit at x 65, 75 and 85 for three lives.
        for(int i=0; i<vidas; i++)
            g.drawImage(marcos, 65 + (10*i), 0,
            Graphics.TOP|Graphics.LEFT);
        
        if (fimJogo)
        {
            g.drawString("FIM DE JOGO", 22, 14,
            Graphics.TOP|Graphics.LEFT);
            g.drawString("ANA PEREIRA", 17, 46,
            Graphics.TOP|Graphics.LEFT);
        }
    }
    
    public void keyPressed(int keyCode)
    {
        // Keypad 4, 6, 2 and 8 map straight to directions; other keys go through getGameAction,
        // and any result that is not a direction stops the player.
        if (keyCode==Canvas.KEY_NUM4) tecla=Canvas.LEFT;
        else if (keyCode==Canvas.KEY_NUM6) tecla=Canvas.RIGHT;
        else if (keyCode==Canvas.KEY_NUM2) tecla=Canvas.UP;
        else if (keyCode==Canvas.KEY_NUM8) tecla=Canvas.DOWN;
        else tecla=getGameAction(keyCode);
    }
    
    void iniciarJogo()
    {
        pontos=0;
        vidas=3;
        morteCont=0;
        fimJogo=false;
        tecla=VAZIO;
        
        // The start position (40,48) is cell (4,4): (40-8)/8=4 and (48-16)/8=4, which is why the
        // placements below skip that cell.
        sprJogador.defX(40);
        sprJogador.defY(48);
        sprJogador.defVisivel(true);
        
        sprBola.defX(48);
        sprBola.defY(16);
        // Draws 0..5 and maps 0..2 to -3..-1 and 3..5 to 1..3, so each ball speed component is
        // nonzero; for example, 4 gives 2.
        int nvx = aleatorio(6);
        if (nvx<3) sprBola.defVx(nvx-3);
        else sprBola.defVx(nvx-2);
        int nvy = aleatorio(6);
        if (nvy<3) sprBola.defVy(nvy-3);
        else sprBola.defVy(nvy-2);
        
        mapa.limpaMapa();
        
        int aux_x, aux_y;
        // Retries random cells until one is empty and is not the player's start; the mine goes in
        // first, so the cash cannot land on it.
        do
        {
            aux_x = aleatorio(Mapa.MAPA_LARGURA) ;
            aux_y = aleatorio(Mapa.MAPA_ALTURA) ;
        } while(mapa.info(aux_x,aux_y)!=Mapa.VAZIO
            ||(aux_x==4&&aux_y==4));
        mapa.defInfo( aux_x, aux_y, Mapa.MINA );
        
        do
        {
            aux_x = aleatorio(Mapa.MAPA_LARGURA) ;
            aux_y = aleatorio(Mapa.MAPA_ALTURA) ;
        } while(mapa.info(aux_x,aux_y)!=Mapa.VAZIO
            ||(aux_x==4&&aux_y==4));
        mapa.defInfo( aux_x, aux_y, Mapa.GRANA );
    }
    
    void processarJogo()
    {
        // Steering and pickups run only while the player is visible and aligned to a cell, so a
        // key pressed mid-cell takes effect at the next boundary.
        if (sprJogador.ehVisivel()&&((sprJogador.x()%Mapa.TAM_BLOCO)==0)
        &&((sprJogador.y()%Mapa.TAM_BLOCO)==0))
        {
            int jx=(sprJogador.x()-Mapa.MAPA_ORIGEM_X)/Mapa.TAM_BLOCO ;
            int jy=(sprJogador.y()-Mapa.MAPA_ORIGEM_Y)/Mapa.TAM_BLOCO ;
            if (mapa.info(jx,jy)==Mapa.MINA)
            {
                // A mine hides the player, which starts the death countdown below. The mine moves
                // to a random empty cell, placed before its old cell is cleared so it cannot land
                // back there.
                sprJogador.defVx(0);
                sprJogador.defVy(0);
                sprJogador.defVisivel(false);
                int nx, ny;
                do
                {
                    nx = aleatorio(Mapa.MAPA_LARGURA) ;
                    ny = aleatorio(Mapa.MAPA_ALTURA) ;
                } while(mapa.info(nx,ny)!=Mapa.VAZIO);
                mapa.defInfo( nx, ny, Mapa.MINA );
                mapa.defInfo( jx, jy, Mapa.VAZIO );
            }
            else
            {
                if (mapa.info(jx,jy)==Mapa.GRANA)
                {
                    // The cash is cleared before it is moved, so it may reappear in the same cell.
                    pontos+=5;
                    mapa.defInfo( jx, jy, Mapa.VAZIO );
                    int nx, ny;
                    do
                    {
                        nx = aleatorio(Mapa.MAPA_LARGURA) ;
                        ny = aleatorio(Mapa.MAPA_ALTURA) ;
                    } while(mapa.info(nx,ny)!=Mapa.VAZIO);
                    mapa.defInfo( nx, ny, Mapa.GRANA );
                    
                    // Every tenth pickup (each 50 points) adds another mine.
                    if ((pontos%50)==0)
                    {
                        do
                        {
                            nx = aleatorio(Mapa.MAPA_LARGURA) ;
                            ny = aleatorio(Mapa.MAPA_ALTURA) ;
                        } while(mapa.info(nx,ny)!=Mapa.VAZIO);
                        mapa.defInfo( nx, ny, Mapa.MINA );
                    }
                }
                
                // A direction zeroes the other axis and moves only if the neighbour cell is inside
                // the grid and is not a block; otherwise the player stops.
                if (tecla==Canvas.LEFT)
                {
                    sprJogador.defVy(0);
                    if ((jx>0)&&mapa.info(jx-1, jy)!=Mapa.BLOCO)
                        sprJogador.defVx(-JOG_VEL);
                    else
                        sprJogador.defVx(0);
                }
                else if (tecla==Canvas.RIGHT)
                {
                    sprJogador.defVy(0);
                    if ((jx<(Mapa.MAPA_LARGURA-1))
                    && mapa.info(jx+1, jy)!=Mapa.BLOCO)
                        sprJogador.defVx(JOG_VEL);
                    else
                        sprJogador.defVx(0);
                }
                else if (tecla==Canvas.UP)
                {
                    sprJogador.defVx(0);
                    if ((jy>0)&&mapa.info(jx, jy-1)!=Mapa.BLOCO)
                        sprJogador.defVy(-JOG_VEL);
                    else
                        sprJogador.defVy(0);
                }
                else if (tecla==Canvas.DOWN)
                {
                    sprJogador.defVx(0);
                    if ((jy<(Mapa.MAPA_ALTURA-1))
                    && mapa.info(jx, jy+1)!=Mapa.BLOCO )
                        sprJogador.defVy(JOG_VEL);
                    else
                        sprJogador.defVy(0);
                }else
                {
                    sprJogador.defVx(0);
                    sprJogador.defVy(0);
                }
            }
        }
        
        if (sprJogador.ehVisivel())
            sprJogador.move();
        sprBola.move();
        
        /* Deslocamento aritmetico: posicoes a esquerda/acima da origem caem em indice negativo */
        int ix,iy;
        // The horizontal probe takes the leading edge at the ball's vertical middle, after the
        // move. For example, x=84, width 6 and vx=3 give ix=90 and column (90-8)>>3=10, which is
        // past the grid, so vx flips.
        if (sprBola.vx()>0)
            ix=sprBola.x()+sprBola.largura();
        else
            ix=sprBola.x();
        iy=sprBola.y()+(sprBola.altura()>>1);
        int coluna=(ix-Mapa.MAPA_ORIGEM_X)>>Mapa.TAM_BLOCO_SHIFT;
        if ( (coluna<0)||(coluna>=Mapa.MAPA_LARGURA)
        || mapa.info(coluna,(iy-Mapa.MAPA_ORIGEM_Y)>>Mapa.TAM_BLOCO_SHIFT )==Mapa.BLOCO)
            sprBola.defVx(-sprBola.vx());
        // The vertical probe works the same way: y=14 moving up gives row (14-16)>>3=-1, and vy
        // flips. An out-of-range column here reads -1 from info, so it never counts as a block.
        if (sprBola.vy()>0)
            iy=sprBola.y()+sprBola.altura();
        else
            iy=sprBola.y();
        ix=sprBola.x()+(sprBola.largura()>>1);
        int linha=(iy-Mapa.MAPA_ORIGEM_Y)>>Mapa.TAM_BLOCO_SHIFT;
        coluna=(ix-Mapa.MAPA_ORIGEM_X)>>Mapa.TAM_BLOCO_SHIFT;
        if ( (linha<0) ||
            (linha>=Mapa.MAPA_ALTURA) ||
            (mapa.info(coluna,linha) == Mapa.BLOCO) )
                sprBola.defVy(-sprBola.vy());
        
        if (sprJogador.colisao(sprBola))
            sprJogador.defVisivel(false);
        
        // The countdown lasts 30 ticks, about 3 s at 100 ms each, and the damage image is drawn at
        // the player's position the whole time.
        if ((!fimJogo)&&(!sprJogador.ehVisivel())&&(morteCont==0))
            morteCont=30;
        if ((morteCont>0)&&(!fimJogo))
        {
            morteCont--;
            if (morteCont<=0)
            {
                // When the countdown ends a life is lost. The player reappears where it was
                // hidden, or at zero lives the game ends and the cash and mines are cleared.
                vidas--;
                if (vidas<=0)
                {
                    fimJogo=true;
                    mapa.limpaMapa();
                }
                else
                    sprJogador.defVisivel(true);
            }
        }
        repaint();
    }
    
    public int aleatorio( int maximo )
    {
        // nextInt()%maximo lies in -(maximo-1)..maximo-1, and negatives are shifted up: -7%6=-1
        // becomes 5, giving 0..maximo-1.
        int v = jogRandom.nextInt()%maximo;
        if( v<0 ) v+=maximo;
        return v;
    }
}
