/*
 * Holds a 10-column by 5-row grid of cell codes (empty, block, cash, mine), indexed [column][row],
 * and draws it as 8-pixel cells from a given origin. The canvas reads cells with info, writes them
 * with defInfo, and calls limpaMapa to remove cash and mines while the fixed blocks stay.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Mapa 
{
    public static final byte VAZIO=0;
    public static final byte BLOCO=1;
    public static final byte GRANA=2;
    public static final byte MINA=3;
    
    public static final int MAPA_LARGURA=10;
    public static final int MAPA_ALTURA=5;
    public static final int TAM_BLOCO=8;
    /**
     * Shifting by 3 multiplies or divides by 8, matching TAM_BLOCO, so the two must change
     * together.
     */
    public static final int TAM_BLOCO_SHIFT=3;
    public static final int MAPA_ORIGEM_X=8;
    public static final int MAPA_ORIGEM_Y=16;
    
    byte mapaInfo[][]=new byte[MAPA_LARGURA][MAPA_ALTURA];
    
    /**
     * Shared by every map: cash and mine cells are drawn with these images, while blocks are drawn
     * as red rectangles.
     */
    private static Image imGrana;
    private static Image imMina;
    
    static
    {
        try 
        {
            imGrana = Image.createImage("/grana.png");
            imMina = Image.createImage("/mina.png");
        }
        catch(Exception err){ }
    }
    
    public Mapa() 
    {
        for(int i=0;i<MAPA_LARGURA;i++) 
        {
            for (int j=0;j<MAPA_ALTURA;j++) 
            {
                // Four fixed blocks sit at cells (4,2), (5,2), (1,1) and (8,3), and limpaMapa
                // leaves them in place.
                if (((i==4)&&(j==2))||(i==5&&j==2)||(i==1&&j==1)||(i==8&&j==3))
                    mapaInfo[i][j]=BLOCO;
                else
                    mapaInfo[i][j]=VAZIO;
            }
        }
    }
    
    public void paint(Graphics g,int x,int y) 
    {
        for(int i=0;i<MAPA_LARGURA;i++) 
        {
            // Gives the pixel x of the column: column 4 drawn from x=8 starts at 8+(4<<3)=40.
            int ix=x+(i<<TAM_BLOCO_SHIFT);
            for (int j=0;j<MAPA_ALTURA;j++) 
            {
                if (mapaInfo[i][j]!=VAZIO) 
                {
                    int iy=y+(j<<TAM_BLOCO_SHIFT);
                    switch (mapaInfo[i][j]) 
                    {
                        case BLOCO:
                            g.setColor(0xff0000);
                            g.fillRect(ix,iy,TAM_BLOCO,TAM_BLOCO);
                            break;
                        case GRANA:
                            g.drawImage(imGrana,ix,iy, Graphics.TOP|Graphics.LEFT);
                            break;
                        case MINA:
                            g.drawImage(imMina,ix,iy, Graphics.TOP|Graphics.LEFT);
                            break;
                    }
                }
            }
        }
    }
    
    public void defInfo(int col, int lin, byte info) 
    {
        // Cells outside the grid and codes outside 0..3 are ignored without any error.
        if ((col>=0)&&(col<MAPA_LARGURA)&&(lin>=0)&&(lin<MAPA_ALTURA)
        &&(info>=VAZIO)&&(info<=MINA))
            mapaInfo[col][lin]=info;
    }
    
    public byte info(int col, int lin) 
    {
        // Outside the grid -1 is returned, which equals no cell code, so a caller testing for
        // BLOCO, MINA or VAZIO gets false there.
        byte b=-1;
        if ((col>=0)&&(col<MAPA_LARGURA)&&(lin>=0)&&(lin<MAPA_ALTURA))
            b=mapaInfo[col][lin];
        return b;
    }
    
    public void limpaMapa() 
    {
        for(int i=0;i<MAPA_LARGURA;i++) 
        {
            for(int j=0;j<MAPA_ALTURA;j++) 
                if (mapaInfo[i][j]!=BLOCO) 
                    mapaInfo[i][j]=VAZIO;
        }
    }
}
