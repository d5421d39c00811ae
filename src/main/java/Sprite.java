/*
 * Models a moving rectangle with position, velocity, size and visibility. The size-only
 * constructor serves shapes drawn with paintBall, and the image constructor takes its size from
 * the image used by paint. move adds the velocity once per call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
	protected Image image;
	protected int x,y;
	protected int vx,vy;
	protected int altura,largura;
	protected boolean visivel;
	
	/**
	 * The arguments are width, then height.
	 */
	public Sprite(int l, int a )
	{
		altura = a;
		largura = l;
		vx = vy = 0;
		visivel = true;
	}
	
	public Sprite(Image img) {
		image = img;
		vx = vy = 0;
		altura = img.getHeight();
		largura = img.getWidth();
		visivel = true;
	}
	
	public void paint( Graphics g )
	{
		g.drawImage( image, x, y, Graphics.TOP|Graphics.LEFT ) ;
	}

	public void paintBall( Graphics g )
	{
		g.fillRoundRect( x, y, largura, altura, largura>>1, altura>>1) ;
	}

	
	public Image imagem()
	{
		return image;
	}
	
	public int x()
	{
		return x;
	}
	
	public void defX( int nx )
	{
		x = nx;
	}
	
	public int y()
	{
		return y;
	}
	
	public void defY( int ny )
	{
		y = ny;
	}
	
	public int vx()
	{
		return vx;
	}
	
	public void defVx( int nvx )
	{
		vx = nvx;
	}
	
	public int vy()
	{
		return vy;
	}
	
	public void defVy( int nvy )
	{
		vy = nvy;
	}
	
	public void move()
	{
		x += vx;
		y += vy;
	}
	
	public boolean ehVisivel()
	{
		return visivel;
	}
	
	public void defVisivel( boolean v )
	{
		visivel = v;
	}
	
	public int largura()
	{
		return largura;
	}
	
	public int altura()
	{
		return altura;
	}
	
	/**
	 * The overlap test uses strict inequalities, so sprites that only share an edge don't collide:
	 * an 8-wide sprite at x=40 and one at x=48 do not overlap.
	 */
	public boolean colisao( Sprite s )
	{
		if( (x+largura>s.x())&&(x<s.x()+s.largura())&&
			(y + altura > s.y())&&(y<s.y()+s.altura()) ) return true;
		else return false;
	}
	
}
