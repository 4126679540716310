/*
 * Keeps an on/off sound setting as one byte in record 3 of the record store named at construction,
 * the same store layout that Activation's initRecordStore creates. The constructor builds the
 * settings form straight away and reads the stored value to preselect Off or On. The midlet writes
 * the chosen index back through setSound when Save is pressed.
 */
package BraraTec;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

public class Sound {

    public ChoiceGroup cg;
    public Form soundForm;
    public Command Save;
    private int soundStatus = 0;
    private String recordStoreName;

    public Sound(String recordStoreName){
        this.recordStoreName = recordStoreName;
        soundForm = soundSettings();
    }
    
    public Form soundSettings(){
        Form form = new Form(recordStoreName);
        Save = new Command("Save", Command.ITEM, 1);
        cg = new ChoiceGroup("Sound:", Choice.EXCLUSIVE);
        cg.append("Off", null);
        cg.append("On", null);
        // A failed read returns 0, so Off is preselected.
        soundStatus = getSoundStatus();
        if (soundStatus == 1)
            cg.setSelectedIndex(1, true);
        else
            cg.setSelectedIndex(0, true);
        form.append(cg);
        form.addCommand(Save);
        return form;
    }
    
    public void setSound(int status){
        try{
            RecordStore recordStore = RecordStore.openRecordStore(recordStoreName, true);
            // status 1 = on, 0 = off
            byte[] data = {(byte)status};
            // The int is narrowed to one byte; the midlet passes the choice index, 0 for Off and 1
            // for On, which matches the append order above.
            recordStore.setRecord(3, data, 0, data.length);
	}catch(Exception e){
            System.out.println("Sound Error 1");
            System.out.println(e);
            e.printStackTrace();
        }
    }
    
    public int getSoundStatus(){
        // retrieve the status of the sound
	byte sound = 0;
	try{
            RecordStore recordStore = RecordStore.openRecordStore(recordStoreName, true);
            sound = recordStore.getRecord(3)[0];
	}catch(Exception e){
            System.out.println("Sound Error 2");
            System.out.println(e);
            e.printStackTrace();
	}
        return sound;
    }
}
