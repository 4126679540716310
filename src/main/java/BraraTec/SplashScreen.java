/*
 * Fills the screen black and draws the bundled logo near the centre; the offsets 64 and 25 centre
 * it exactly when the image is 128 by 50 pixels.
 */
package BraraTec;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Canvas {

    private Image logo;
    private int screenX,screenY;
    
    public SplashScreen(){
        // The size is read once here, so paint does not pick up a later size change.
        screenX = getWidth();
        screenY = getHeight();
        try{
            logo = Image.createImage("/qstuff.png");
        }catch(Exception e){
            System.out.println(e);
        }
    }
    
     public void paint(Graphics g){
         g.setColor(0,0,0);
         g.fillRect(0,0,screenX,screenY);
         g.drawImage(logo, screenX/2 - 64, screenY/2 - 25,Graphics.TOP|Graphics.LEFT);
     }   
}
