/*
 * Full-screen light canvas whose own thread repaints every 575 ms. In the cycling mode it steps
 * through colour indices 1 to 6 and wraps around, so a full cycle takes 3.45 seconds; in the other
 * mode it holds index 0, which is white. The midlet changes lightType and running from its own
 * thread and restarts run when it shows the panel again.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class chilllightPanel extends GameCanvas implements Runnable {
    boolean running = true;
    private Random rand;
    private int screenX,screenY;
    private int count = 0;
    private int[] colors = new int[8];
    int lightType = 0; //0 = chill out light, 1 = reading light
    public chilllightPanel(chilllight midlet, int type){
        super(true);
        screenX = getWidth();
        screenY = getHeight();
        lightType = type;
        // Create the random number generator
        rand = new Random();
        colors[0] = 0x00ffffff;
        colors[1] = 0x00ff7d00;
        colors[2] = 0x00ff5900;
        colors[3] = 0x00ff7d00;
        colors[4] = 0x00ff9600;
        colors[5] = 0x00ffb600;
        colors[6] = 0x00ffd300;
        colors[7] = 0x00ffeb00;
        Thread t = new Thread(this);
        t.start();
    }
    
    public void run(){
        while(running){
            if (lightType == 0){
                // count runs 1, 2, … 6 and then wraps to 1; a restarted loop continues from the
                // last value.
                count++;
                if (count == 7)
                    count = 1;
            }else{
                count = 0;
            }
            repaint();
            try{
                Thread.sleep(575);
            }
            catch(Exception e){}
        }
    }
    
    public int rand(int low, int high){
        int res = rand.nextInt() % (high - low + 1);
        if (res < 0){
            res = -res;
        }
        return low + res;
    }
    
     public void paint(Graphics g){
        update(g);
     }
    
    /**
     * Fills the whole screen with one colour; paint delegates here.
     */
    public void update(Graphics g){
        g.setColor(colors[count]);
        g.fillRect(0,0,screenX,screenY);
    }
}
