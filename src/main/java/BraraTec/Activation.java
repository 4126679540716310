/*
 * Runs a one-time unlock scheme kept in the device record store named at construction.
 * initRecordStore creates the store on first run with a random four-digit key in record 5, or
 * reloads that key on later runs. The forms show the key and let the user either request a code by
 * SMS or type one in. submitCode accepts only twice the key minus 255 and then writes 1 into
 * record 2, which needActivating reads back. The instance keeps UI items between calls, so
 * activationForm must run before submitCode, and getCodeForm must run before sendCode.
 */
package BraraTec;

import java.io.ByteArrayOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class Activation {
    
    /**
     * Holds the last handle opened by initRecordStore or needActivating; getKey and submitCode
     * open their own local handles instead.
     */
    private RecordStore recordStore = null;
    private String recordStoreName = "";
    /**
     * Four-digit key kept in memory; it stays 0 until initRecordStore creates or loads it, so any
     * form built before that shows 0.
     */
    private int key = 0;
    String keyText = "";
    /**
     * Created by getCodeForm and activationForm; sendCode reads this and messageItem, so it needs
     * both forms built first.
     */
    ChoiceGroup countryChoice;
    public TextField cf2;
    StringItem messageItem;
    String [] countries = {"United Kingdom", "Australia", "Other Nation"};
    /**
     * The midlet toggles this flag: false means the next Get Code shows the country form, and true
     * means it sends the SMS.
     */
    public boolean getCodeStatus = false;
    /**
     * Set by sendCode to true when the selected country is the third entry, for which no SMS is
     * sent.
     */
    public boolean otherNation = false;
    
    public Activation(String recordStoreName){
	try{
            this.recordStoreName = recordStoreName;
	}catch(Exception e){
            System.out.println("Activation Error 1");
            System.out.println(e);
            e.printStackTrace();
	}
    }
    
    public void initRecordStore(){
        Rand rand = new Rand();
        try{
            // Opening with create set to true makes an empty store on first run, so getNumRecords
            // returns 0 and the records below are added.
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
            byte[] m1 = {0};
            byte[] m2 = {0};
            byte[] m3 = {1};
            byte[] m4 = {0};
            //should only be called when app is first installed
            // as record 5 holds activation key
            // therefore we do not want to change
            // if already inited
            if (recordStore.getNumRecords() <= 4){
                // Generate a random 4 digit key
                key = rand.rand(1000, 9999);

                // Stores one byte per decimal digit, holding the digit's value rather than its
                // character code, so key 4719 becomes bytes 4, 7, 1, 9; getKey reverses this.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                keyText = String.valueOf(key);
                // need to manually put value of each character from string into byte array
                for(int i=0; i < keyText.length(); i++){
                    char[] character = new char[1];
                    character[0] = keyText.charAt(i);
                    String s = new String(character);
                    out.write(Integer.parseInt(s));
                }
                byte[] m6 = out.toByteArray();
                // In a new store, record IDs start at 1, so these eight adds get IDs 1 to 8. Other
                // code reads ID 2 as the unlock flag, ID 3 as the sound setting and ID 5 as the
                // key, so the add order must not change.
                recordStore.addRecord(m1, 0, m1.length); //unused atm
                recordStore.addRecord(m2, 0, m2.length); //activated
                recordStore.addRecord(m3, 0, m3.length); //soundStatus
                recordStore.addRecord(m4, 0, m4.length); //unused atm
                
                recordStore.addRecord(m6, 0, m6.length); //activation key
                recordStore.addRecord(m2, 0, m2.length); //unused atm
                recordStore.addRecord(m3, 0, m3.length); //unused atm
                recordStore.addRecord(m3, 0, m3.length); //unused atm
            }else{
                // A store that already has records keeps its key, so a code issued for that key
                // stays valid across launches.
                key = getKey();
                keyText = String.valueOf(key);
            }
        }
	catch(Exception e){
            System.out.println("Activation Error 2");
            System.out.println(e);
            e.printStackTrace();
	}
    }
    
    public boolean needActivating(){
	byte activation = 0;
	try{
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
            // Reads the first byte of record 2, which is 0 from setup and becomes 1 only after
            // submitCode accepts a code.
            activation = recordStore.getRecord(2)[0];
	}catch(Exception e){
            System.out.println("Activation Error 3");
            System.out.println(e);
            e.printStackTrace();
	}
	
	// Returns true when the flag byte is nonzero, which the midlet treats as already unlocked; any
	// read failure leaves the byte at 0 and gives false.
	if (activation == 0)
            return false;
	else
	    return true;
    }
    
    public int getKey(){
        StringBuffer key = new StringBuffer();
        try{
            RecordStore recordStore = RecordStore.openRecordStore(recordStoreName, true);
            byte[] data = recordStore.getRecord(5);
            // Rebuilds the key text by appending each stored digit byte as a decimal number, so
            // bytes 4, 7, 1, 9 give "4719".
            for(int i=0; i < data.length; i++){
                key.append(data[i]);
            }
        }catch (Exception e) {
            System.out.println("Activation Error 4");
            System.out.println(e);
            e.printStackTrace();
	}
        // If the record cannot be read, the buffer stays empty and this parse throws
        // NumberFormatException to the caller; initRecordStore catches it inside its own try.
        return Integer.parseInt(key.toString());
    }
    
    public Form activationForm(){
        Form form = new Form("Activation Required");
        Command back = new Command("Exit", Command.ITEM, 2);
        Command submitCode = new Command("Submit Code", Command.ITEM, 1);
        // The midlet's listener dispatches on label text, so renaming any of these commands
        // changes how it is handled.
        Command getCode = new Command("Get Code", Command.ITEM, 2);
        // Kept in a field so submitCode can read what the user typed; NUMERIC limits the input to
        // digits.
        cf2= new TextField("Enter Received Code:", "", 100, TextField.NUMERIC);
        messageItem = new StringItem("", "Select \'Get Code\' from the menu or " +
                "go to http://apps.example/code.php to obtain an activation code.", StringItem.HYPERLINK);
        // Shows the key that a code is issued for; it reads the field, so initRecordStore must run
        // before this form is built.
        StringItem keyField = new StringItem("Key:", String.valueOf(key), StringItem.PLAIN);
        Font f = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
        messageItem.setFont(f);
        keyField.setFont(f);
        form.append(messageItem);
	form.append(keyField);
        form.append(cf2);
        form.addCommand(submitCode);
        form.addCommand(getCode);
	form.addCommand(back);
        return form;
    }
    
    public Form getCodeForm(){
        Form form = new Form("Activation Required:");
        // Rebuilt on every call, so the selection resets. sendCode looks the selected index up in
        // the countries array, so the two must stay in the same order.
        countryChoice = new ChoiceGroup("Country:", Choice.POPUP, countries, null);
        Command back = new Command("Back", Command.ITEM, 2);
        StringItem message = new StringItem("", "Select \'Get Code\' from the menu to retrieve" +
                " the code. A warning may appear, just press \'ok\' or \'accept\' and an activation" +
                " code will be sent instantly.");
        // (char)163 is the pound sign.
        StringItem message2 = new StringItem("", " Cost: UK: " + (char)163+"1.50, AU: $5.00.  " +
                "This is a once off fee to unlock the product.");
        StringItem message3 = new StringItem("", " 16+ Please ensure you have the " +
                "account holder's permission before using this service. Please note - There " +
                "are NO SUBSCRIPTIONS or ongoing charges. This is a once off fee for an individual " +
                "activation code. Standard SMS charges apply. This service is provided by Example Apps" +
                " PO Box 0000 Sampletown VIC 0000. Please email support@apps.example or call " +
                "1300000000 (AUS), 08000000000 (UK) if you have any problems. ");
        Font f = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
        message2.setFont(f);
        message3.setFont(f);
        form.append(countryChoice);
        form.append(message);
	form.append(message2);
	form.append(message3);
	// Carries the same label as the activation form's command; the midlet uses getCodeStatus to
	// decide whether this press sends the SMS.
	form.addCommand(new Command("Get Code", Command.ITEM, 1));
	form.addCommand(back);
       return form;
    }
    
    
    public void sendCode(){
        // Opening the connection and sending can block or show a permission prompt, so that work
        // runs on its own thread and not in the command callback that calls this method.
        Runnable r = new Runnable() {
            public void run(){
                try{
                    // Starts at the first country's address, so an index whose name matches no
                    // test below falls back to it.
                    String selectedCountry = "sms://88101";
                    // The success text is set before sending; the third-country branch and the
                    // catch overwrite it, so the user sees the last state reached.
                    messageItem.setText("Code has been sent please check your sms inbox.\n" +
                            "Note: It may take up to 5 minutes before you receive it.");
                    // determine selected country
                    int selectedIndex = countryChoice.getSelectedIndex();
                    if (countries[selectedIndex].compareTo("United Kingdom") == 0)
                        selectedCountry = "sms://88101";
                    if (countries[selectedIndex].compareTo("Australia") == 0)
                        selectedCountry = "sms://19977771";
                    // The third entry sends nothing and only changes the message shown to the
                    // user.
                    if (countries[selectedIndex].compareTo("Other Nation") == 0){
                        otherNation = true;
                        messageItem.setText("Please visit http://apps.example/actcode.php to get an activation code.");
                    }
                    else{
                        otherNation = false;
                        MessageConnection mc = (MessageConnection) Connector.open(selectedCountry);
                        TextMessage msg = (TextMessage) mc.newMessage(MessageConnection.TEXT_MESSAGE);
                        // The payload is a fixed keyword followed by the four-digit key text.
                        msg.setPayloadText("QSTUFF "+keyText);  // <-- !!!Must include YOUR keyword (if you have keywords!)!!!
                        System.out.println("QSTUFF "+keyText);
                        mc.send(msg);
                    }
                }catch(Exception e){
                    System.out.println("Activation Error 5");
                    System.out.println(e);
                    // Any failure, including a SecurityException from a refused prompt, replaces
                    // the message; otherNation keeps the value it was given before the failure.
                    messageItem.setText("Could not send text message please go to http://apps.example to obtain activation code.");
                }
            }
        };

        Thread sendCode = new Thread(r);
        sendCode.start();
    }
    
    public boolean submitCode(){
	// The expected code is twice the key minus 255, computed as a long: key 4719 gives 9438 − 255
	// = 9183. The typed text must match exactly, so leading zeros or spaces make it fail.
	long activationKey = (((long)key << 1) - 255);
	if (cf2.getString().compareTo(String.valueOf(activationKey)) == 0){
            try{
                RecordStore recordStore = RecordStore.openRecordStore(recordStoreName, true);
                byte[] data = {(byte)1};
                // Writes flag 1 into record 2 for needActivating to read on later launches; true
                // is returned once the text matches, even if this write throws.
                recordStore.setRecord(2, data, 0, data.length);
            }catch(Exception e){
                System.out.println("Activation Error 6");
                System.out.println(e);
                e.printStackTrace();
            }
            return true;
	}
	return false;
    }
}
