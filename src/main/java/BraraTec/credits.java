package BraraTec;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class credits {    

    public Command back;
    public Form creditsView(String appName, String version, String year){
        Form form = new Form("");
        back = new Command("Back", Command.ITEM, 1);
        StringItem creditsItem = new StringItem("", appName + " Version " + version + "\n\n" +
                "Developer: Alex Example\n" +
                "Website: http://www.apps.example\n" +
                (char)169 + year + " apps.example");
        form.append(creditsItem);
        form.addCommand(back);
	return form;
    }

}
