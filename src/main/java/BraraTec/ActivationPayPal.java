/*
 * Runs the same record-store unlock scheme as Activation, but with no SMS. The form points the
 * user to the site address given at construction and shows the key followed by a T.
 * initRecordStore creates or reloads the four-digit key in record 5. submitCode accepts five times
 * the key minus 510, then sets record 2 to 1, which needActivating reads. activationForm must run
 * before submitCode, because it creates the text field that submitCode reads.
 */
package BraraTec;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class ActivationPayPal {
    
    private RecordStore recordStore = null;
    private String recordStoreName = "";
    /**
     * Stays 0 until initRecordStore runs, so a form built earlier shows 0T.
     */
    private int key = 0;
    private String keyText = "";
    public TextField cf2;
    private StringItem messageItem;
    public boolean getCodeStatus = false;
    public boolean otherNation = false;
    private String siteAddress; 

    public ActivationPayPal(String recordStoreName, String siteAddress){
	try{
            this.recordStoreName = recordStoreName;
            this.siteAddress = siteAddress;
	}catch(Exception e){
            System.out.println("Activation Error 1");
            System.out.println(e);
            e.printStackTrace();
	}
    }

    
    public void initRecordStore(){
        Rand rand = new Rand();
        try{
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

                // Writes each digit's value as one byte, so key 4719 becomes bytes 4, 7, 1, 9,
                // which getKey joins back into "4719".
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
                // In a new store these adds get IDs 1 to 8; ID 2 is the unlock flag, ID 3 the
                // sound setting and ID 5 the key, so the order matters.
                recordStore.addRecord(m1, 0, m1.length); //unused atm
                recordStore.addRecord(m2, 0, m2.length); //activated
                recordStore.addRecord(m3, 0, m3.length); //soundStatus
                recordStore.addRecord(m4, 0, m4.length); //unused atm
                
                recordStore.addRecord(m6, 0, m6.length); //activation key
                recordStore.addRecord(m2, 0, m2.length); //unused atm
                recordStore.addRecord(m3, 0, m3.length); //unused atm
                recordStore.addRecord(m3, 0, m3.length); //unused atm
            }else{
                // An existing store keeps its key, so a code issued earlier stays valid.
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
            activation = recordStore.getRecord(2)[0];
	}catch(Exception e){
            System.out.println("Activation Error 3");
            System.out.println(e);
            e.printStackTrace();
	}
	
	// Nonzero means a code was accepted; a failed read leaves 0 and gives false.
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
            for(int i=0; i < data.length; i++){
                key.append(data[i]);
            }
        }catch (Exception e) {
            System.out.println("Activation Error 4");
            System.out.println(e);
            e.printStackTrace();
	}
        // An unreadable record leaves the buffer empty, so this parse throws NumberFormatException
        // to the caller.
        return Integer.parseInt(key.toString());
    }
    
    public Form activationForm(){
        Form form = new Form("Activation Required");
        Command back = new Command("Exit", Command.ITEM, 2);
        Command submitCode = new Command("Submit Code", Command.ITEM, 1);
        // NUMERIC limits input to digits; submitCode compares this field's text.
        cf2= new TextField("Enter Received Code:", "", 100, TextField.NUMERIC);
        messageItem = new StringItem("", "Please go to " + siteAddress + " to get an activation code.", StringItem.HYPERLINK);
        // The T is display text only; submitCode works from the numeric key.
        StringItem keyField = new StringItem("Key:", String.valueOf(key) + "T", StringItem.PLAIN);
        Font f = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
        messageItem.setFont(f);
        keyField.setFont(f);
        form.append(messageItem);
	form.append(keyField);
        form.append(cf2);
        form.addCommand(submitCode);
	form.addCommand(back);
        return form;
    }
    
    public boolean submitCode(){
	// Key 4719 gives 23595 − 510 = 23085; the 5L literal makes the product a long.
	long activationKey = (key*5L - 510L);
	if (cf2.getString().compareTo(String.valueOf(activationKey)) == 0){
            try{
                RecordStore recordStore = RecordStore.openRecordStore(recordStoreName, true);
                byte[] data = {(byte)1};
                // Sets the flag that needActivating reads; true is returned once the text matches,
                // even if this write fails.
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
