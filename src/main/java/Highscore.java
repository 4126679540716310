/*
 * Backs a game score screen with a record store: highscore shows the current score, submitScore
 * turns the form into a name entry with a Next command, highscoreSubmitName saves score and name
 * as one record, and getTopFive lists the five best saved records. The one form is reused for
 * every view, so each view clears its items first. highscoreSubmitName reads the field that
 * submitScore creates, so submitScore must run first; otherwise the null field throws inside the
 * try and only an error is printed.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class Highscore extends Form {

    /**
     * Public so callers set it before calling highscore or highscoreSubmitName, which both read
     * it.
     */
    public int score = 0;
    private String recordStoreName;
    private Display display;
    private TextField nameField;
    private Command next;

    public Highscore(String appName, Display display){
        super(appName);
        // Each app name gets its own store, so scores of different apps never mix.
        this.recordStoreName = appName + "Highscores";
        this.display = display;
        // Made once and reused: submitScore adds it and highscoreSubmitName removes it again.
        next = new Command("Next", Command.ITEM, 1);
    }

    public void highscore(){
        deleteAll();
        append(new StringItem("Score:", String.valueOf(score)));
        display.setCurrent(this);
    }

    public void submitScore(){
        deleteAll();
        // Input is limited to 20 characters of any kind.
        nameField = new TextField("Name:", "", 20, TextField.ANY);
        append(nameField);
        addCommand(next);
    }

    public void highscoreSubmitName(){
        try{
            // Passing true creates the store on the first submission.
            RecordStore recordStore = RecordStore.openRecordStore(recordStoreName, true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(out);
            // Record layout is a 4-byte int followed by the name in modified UTF-8; getTopFive
            // reads the two fields back in this order.
            data.writeInt(score);
            data.writeUTF(nameField.getString());
            recordStore.addRecord(out.toByteArray(), 0, out.size());
        }catch(Exception e){
            System.out.println("Highscore Error 1");
            System.out.println(e);
            e.printStackTrace();
        }
        // Outside the try, so Next goes away even when the save failed.
        removeCommand(next);
    }

    public void getTopFive(){
        deleteAll();
        try{
            RecordStore recordStore = RecordStore.openRecordStore(recordStoreName, true);
            // highest score first
            RecordEnumeration entries = recordStore.enumerateRecords(null, new RecordComparator(){
                // Only the leading int is compared; a higher score PRECEDES, so 60 against 30 puts
                // 60 first.
                public int compare(byte[] a, byte[] b){
                    try{
                        int scoreA = new DataInputStream(new ByteArrayInputStream(a)).readInt();
                        int scoreB = new DataInputStream(new ByteArrayInputStream(b)).readInt();
                        if (scoreA > scoreB)
                            return RecordComparator.PRECEDES;
                        if (scoreA < scoreB)
                            return RecordComparator.FOLLOWS;
                    }catch(Exception e){
                        // A record too short to hold an int falls through to EQUIVALENT.
                        System.out.println("Highscore Error 2");
                        System.out.println(e);
                    }
                    return RecordComparator.EQUIVALENT;
                }
            }, false);
            // The counter starts at 1 because it doubles as the rank label; fewer than five
            // records show fewer rows, and an empty store shows none.
            for (int i = 1; i <= 5 && entries.hasNextElement(); i++){
                DataInputStream data = new DataInputStream(new ByteArrayInputStream(entries.nextRecord()));
                int entryScore = data.readInt();
                // The label reads like "1. name" with the score as the text, e.g. "1. P60" and
                // "60".
                append(new StringItem(i + ". " + data.readUTF(), String.valueOf(entryScore)));
            }
        }catch(Exception e){
            System.out.println("Highscore Error 3");
            System.out.println(e);
            e.printStackTrace();
        }
        // Shown even after an error, in which case the form may be empty.
        display.setCurrent(this);
    }
}
