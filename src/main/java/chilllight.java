/*
 * Drives the MIDlet. startApp shows a splash screen, sets up the shared record store through
 * Activation and Sound, and then shows either the unlock form or the main menu, depending on the
 * stored flag. One commandAction handles every screen and dispatches mostly on command labels, so
 * commands with the same label on different screens, such as Back, Get Code or Exit, share one
 * branch. Menu picks start the light panel, whose thread runs until the panel's Back command
 * clears running, and the same panel is reused on later picks.
 */
import BraraTec.Activation;
import BraraTec.Sound;
import BraraTec.SplashScreen;
import BraraTec.credits;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

public class chilllight extends MIDlet implements CommandListener {
    
    /**
     * Also used as the record store name, so changing it starts a fresh store with a new key.
     */
    private String appName = "Q-ChillOutLight";
    private static Display display;
    //Activation
    private Form activationForm;
    private Activation activation;
    private boolean activated = false;
    private Command backCommand, panelBackCommand;
    private List mainMenu;
    private Ticker ticker;
    private chilllightPanel panel;
    private Image lightIcon,readingIcon,creditsIcon,exitIcon;
    //Highscore
    private Highscore highscores;
    // Sound
    private Sound sound;
    /**
     * 0 selects the cycling light and 1 the steady one; loadLight copies the value into the panel.
     */
    private int lightType = 0;
    public chilllight(){
	display = Display.getDisplay(this);
        backCommand = new Command("Back", Command.ITEM, 2);
        panelBackCommand = new Command("Back", Command.ITEM, 2);
	try{
            lightIcon = Image.createImage("/Q-ChillOutLight.png");
            readingIcon = Image.createImage("/Q-ChillOutLight2.png");
            creditsIcon = Image.createImage("/credits.png");
            exitIcon = Image.createImage("/off.png");
	}catch(Exception e){
            System.out.println(e);
            e.printStackTrace();
	}
    }
    
    public void commandAction(Command c, Displayable d){
        String label = c.getLabel();
        if (label == "Retrieve Top Five"){
            highscores.getTopFive();
        }
        if (label == "Submit Score"){
            highscores.submitScore();
        }
        if (label == "Next"){
            highscores.highscoreSubmitName();
            highscores.highscore();
        }
        if (label == "Exit"){
            destroyApp(true);
        }
        // Every Back command lands here, including the panel's, which also reaches the
        // panelBackCommand branch below; activation must already exist from startApp.
        if (label == "Back"){
            activation.getCodeStatus = false;
            if(activated == false)
                display.setCurrent(activationForm);
            else{
                MainMenu();
            }
        }
        if (label == "Submit Code"){
            // A wrong code leaves the activation form showing, with no message.
            if (activation.submitCode()){
                MainMenu();
                activated=true;
            }
        }
        if (label == "Get Code"){
            // The first Get Code, from the activation form, shows the country form. The second,
            // from that form, sends the SMS in the background and returns to the activation form,
            // whose message item sendCode updates.
            if (activation.getCodeStatus == false){
                Form f = activation.getCodeForm();
                f.setCommandListener(this);
                display.setCurrent(f);
                activation.getCodeStatus = true;
            }else{
                activation.sendCode();
                activation.getCodeStatus = false;
                display.setCurrent(activationForm);
            }
        } 
        if (c == sound.Save){
            // The choice index is stored unchanged: 0 for Off and 1 for On.
            int soundChoice = sound.cg.getSelectedIndex();
            sound.setSound(soundChoice);
            MainMenu();
        }
        if (c == panelBackCommand){
            // Stops the panel's loop; the Back label branch above has already switched the screen.
            panel.running = false;
        }
        // The indices follow the append order in MainMenu: cycling light, reading light, credits,
        // exit.
        if (d.equals(mainMenu) && c == List.SELECT_COMMAND) {
            int selected = ((List) d).getSelectedIndex();
            if (selected == 0) {
                lightType = 0;
                loadLight(true);
            }else if (selected == 1) {
                lightType = 1;
                loadLight(true);
            }else if (selected == 2){
                credits credits = new credits();
		Form form = credits.creditsView(appName,"1.0","2007");
                form.setCommandListener(this);
		display.setCurrent(form);
		
            }else if (selected == 3) {
                destroyApp(true);
            }
	}
    }

    public void MainMenu() {
	// Builds a new list on each call, so the previous selection is not kept.
	ticker = new Ticker(appName);
        mainMenu = new List(appName, List.IMPLICIT);
        mainMenu.append("ChillOutLight", lightIcon);
        mainMenu.append("Reading Light", readingIcon);
        mainMenu.append("Credits", creditsIcon);
        mainMenu.append("Exit", exitIcon);
        mainMenu.setTicker(ticker);
        mainMenu.setCommandListener(this);
	display.setCurrent(mainMenu);
    }
    
    public void loadLight(boolean animate){
        // The first call builds the panel, whose constructor starts its own thread. Later calls
        // reuse the panel and start a new thread, because the old loop has exited once running is
        // false.
        if (panel == null){
            panel = new chilllightPanel(this, lightType);
            panel.addCommand(panelBackCommand);
            panel.setCommandListener(this);
            display.setCurrent(panel);
        }else{
            panel.lightType = lightType;
            panel.running = true;
            panel.repaint();
            display.setCurrent(panel);
            Thread t = new Thread(panel);
            t.start();
        }
    }
    
    public void startApp(){
        SplashScreen splashscreen = new SplashScreen();
        try{
            display.setCurrent(splashscreen);
            // The splash stays up for 1.5 seconds before setup continues on this thread.
            Thread.sleep(1500);
        }catch(Exception e){
            System.out.println(e);
        }

        activation = new Activation(appName);
        // Must run before Sound is built, because Sound's constructor reads record 3, which
        // initRecordStore creates on first run.
        activation.initRecordStore();
        sound = new Sound(appName);
        sound.soundForm.setCommandListener(this);
        // needActivating returns true when the stored flag is set, so true here means already
        // unlocked.
        activated = activation.needActivating();
        // check if we are already activated
        if (!activated){
            activationForm = activation.activationForm();
            activationForm.setCommandListener(this);
            display.setCurrent(activationForm);
            String platform;
            try{
                // On a platform not reporting Nokia, focus moves to the code field; if the
                // property is null, the exception is thrown inside the try and ignored.
                platform = System.getProperty("microedition.platform");
                if(!platform.startsWith("Nokia"))
                    display.setCurrentItem(activation.cf2);
            }
            catch(Exception e){}
        }else{
            MainMenu();
        }

        highscores = new Highscore(appName, display);
	// These commands are handled by the label branches at the top of commandAction.
	Command c = new Command("Retrieve Top Five", Command.ITEM, 0);
	Command c2 = new Command("Submit Score", Command.ITEM, 0);
        Command c3 = new Command("Change Player Name", Command.ITEM, 0);
	highscores.addCommand(c2);
	highscores.addCommand(c);
        highscores.addCommand(c3);
	highscores.setCommandListener(this);
    }
       
    public void pauseApp(){
    }

    public void destroyApp(boolean unconditional){
        notifyDestroyed();
    }

}
