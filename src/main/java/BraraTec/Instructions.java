/*
 * Builds an untitled form holding the given text and stores a fresh Back command in the public
 * back field on each call.
 */
package BraraTec;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class Instructions {    

    public Command back;
    
    public Form InstructionsView(String instructions){
        Form form = new Form("");
        back = new Command("Back", Command.ITEM, 1);
        StringItem item = new StringItem("", instructions);
        form.append(item);
	return form;
    }
}
