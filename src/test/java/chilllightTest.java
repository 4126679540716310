/*
 * Drives the chilllight MIDlet through its activation form, menu, lights, credits, sound setting
 * and highscores, and builds the PayPal activation and instructions screens directly. Every wait
 * goes through until, which polls a probe and fails after a bounded time, and shown builds on it
 * to wait for a matching current screen. Standard output is captured per test so printed SMS lines
 * can be searched. Tests that need the menu write the unlock byte through unlocked, because the
 * SMS connection only prints and never replies.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import BraraTec.ActivationPayPal;
import BraraTec.Instructions;
import BraraTec.Sound;

/** Runs the real MIDlet in MicroEmulator, headless, in this JVM: each test on a fresh phone. */
public class chilllightTest {

    chilllight midlet;
    Display display;
    /**
     * Collects everything printed during one test, including the SMS connection's "SMS to" lines
     * and the error prints.
     */
    ByteArrayOutputStream out = new ByteArrayOutputStream();

    @Before
    public void start() throws Exception {
        // Autoflush is on so printed lines are in the buffer as soon as they are written.
        System.setOut(new PrintStream(out, true));
        // Remembering the previous MIDlet lets the wait below skip an instance left from an
        // earlier start.
        Object before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[]{"--usesystemclassloader", "chilllight"});
        midlet = (chilllight) until(() -> {
            Object m = MIDletBridge.getCurrentMIDlet();
            return m instanceof chilllight && m != before ? m : null;
        });
        display = Display.getDisplay(midlet);
    }

    /**
     * A probe returns null for "not yet"; 100 tries 50 ms apart give about five seconds before the
     * test fails. Probes that only need a yes return true as a non-null marker.
     */
    static <T> T until(Supplier<T> probe) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            T found = probe.get();
            if (found != null)
                return found;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /**
     * A null current screen counts as not yet shown.
     */
    Displayable shown(Predicate<Displayable> screen) throws InterruptedException {
        return until(() -> {
            Displayable d = display.getCurrent();
            return d != null && screen.test(d) ? d : null;
        });
    }

    Form activationForm() throws InterruptedException {
        return (Form) shown(d -> "Activation Required".equals(d.getTitle()));
    }

    Form countryForm() throws InterruptedException {
        // This title differs from the activation form's only by the trailing colon.
        return (Form) shown(d -> "Activation Required:".equals(d.getTitle()));
    }

    List menu() throws InterruptedException {
        return (List) shown(d -> d instanceof List);
    }

    /**
     * Builds a fresh Command with the given label and hands it to the MIDlet's commandAction
     * together with the screen.
     */
    void act(String label, Displayable on) {
        midlet.commandAction(new Command(label, Command.ITEM, 1), on);
    }

    /**
     * After selecting the entry, the wait is for any screen other than the menu, which is the
     * screen that entry opens.
     */
    Displayable select(int entry) throws InterruptedException {
        List menu = menu();
        menu.setSelectedIndex(entry, true);
        midlet.commandAction(List.SELECT_COMMAND, menu);
        return shown(d -> d != menu);
    }

    /** The state a right code leaves: record 2 set to 1, then the MIDlet starts again. */
    List unlocked() throws Exception {
        activationForm();
        RecordStore.openRecordStore("Q-ChillOutLight", true).setRecord(2, new byte[]{1}, 0, 1);
        midlet.startApp();
        return menu();
    }

    /**
     * Returns only the first byte of the record.
     */
    static byte record(String store, int id) throws Exception {
        return RecordStore.openRecordStore(store, true).getRecord(id)[0];
    }

    static String text(Form form, int index) {
        return ((StringItem) form.get(index)).getText();
    }

    /**
     * Reads a private field of the running MIDlet by reflection.
     */
    Object field(String name) throws Exception {
        java.lang.reflect.Field f = chilllight.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(midlet);
    }

    /**
     * Paints the panel into an 8×8 image and reads its top-left pixel.
     */
    static int colour(chilllightPanel panel) {
        Image image = Image.createImage(8, 8);
        panel.paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        // The mask drops the alpha byte so results compare with plain 0xRRGGBB values.
        return rgb[0] & 0xffffff;
    }

    /** The light thread repaints every 575 ms: wait (bounded) for a colour other than this one. */
    static int colourOtherThan(int colour, chilllightPanel panel) throws InterruptedException {
        return until(() -> {
            int c = colour(panel);
            return c != colour ? c : null;
        });
    }

    @Test
    public void freshInstallStartsOnTheActivationForm() throws Exception {
        Form form = activationForm();
        // The shown key is four digits with no leading zero.
        assertTrue(text(form, 1).matches("[1-9][0-9]{3}"));
        assertEquals("Enter Received Code:", form.get(2).getLabel());
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        Form form = activationForm();
        ((TextField) form.get(2)).setString("1");
        act("Submit Code", form);
        // Gives the MIDlet time to react; the form must still be current and record 2 must still
        // be 0.
        Thread.sleep(300);
        assertSame(form, display.getCurrent());
        assertEquals(0, record("Q-ChillOutLight", 2));
    }

    @Test
    public void getCodeSendsTheKeyBySmsToTheChosenCountry() throws Exception {
        Form form = activationForm();
        String key = text(form, 1);
        String[] numbers = {"sms://88101", "sms://19977771"};
        // Countries 0 and 1 send an SMS to the matching number; country 2, "Other Nation", shows a
        // web address instead.
        for (int country = 0; country < 3; country++) {
            act("Get Code", form);
            ChoiceGroup countries = (ChoiceGroup) countryForm().get(0);
            assertEquals("Other Nation", countries.getString(2));
            countries.setSelectedIndex(country, true);
            act("Get Code", display.getCurrent());
            activationForm();
            if (country < 2) {
                String line = "SMS to " + numbers[country] + ": QSTUFF " + key;
                until(() -> out.toString().contains(line) ? line : null);
                assertTrue(text(form, 0).startsWith("Code has been sent"));
            } else {
                until(() -> text(form, 0).contains("http://apps.example/actcode.php") ? form : null);
            }
        }
        // With limit -1 the split keeps trailing empty pieces, so pieces minus one counts
        // occurrences: "aSMS to xSMS to y" gives 3 pieces, 2 sends. Exactly two means the third
        // country sent nothing.
        assertEquals(2, out.toString().split("SMS to ", -1).length - 1);
    }

    @Test
    public void backFromTheCountryFormDisarmsGetCode() throws Exception {
        Form form = activationForm();
        act("Get Code", form);
        act("Back", countryForm());
        activationForm();
        // Get Code still opens the country form after Back, but no SMS may have been sent.
        act("Get Code", form);
        countryForm();
        assertFalse(out.toString().contains("SMS to"));
    }

    @Test
    public void exitEndsTheMidletFromTheActivationFormAndTheMenu() throws Exception {
        act("Exit", activationForm());
        // Waits until the current MIDlet is no longer a chilllight, i.e. it ended.
        until(() -> MIDletBridge.getCurrentMIDlet() instanceof chilllight ? null : true);
        // Starts a second instance so the menu's Exit can be checked too; entry 3 is Exit.
        start();
        List menu = unlocked();
        menu.setSelectedIndex(3, true);
        midlet.commandAction(List.SELECT_COMMAND, menu);
        until(() -> MIDletBridge.getCurrentMIDlet() instanceof chilllight ? null : true);
    }

    @Test
    public void unlockedStartShowsTheMenu() throws Exception {
        List menu = unlocked();
        assertEquals("Q-ChillOutLight", menu.getTitle());
        assertEquals(4, menu.size());
        String[] entries = {"ChillOutLight", "Reading Light", "Credits", "Exit"};
        for (int i = 0; i < 4; i++)
            assertEquals(entries[i], menu.getString(i));
    }

    @Test
    public void chillOutLightCyclesOrangeAndReadingLightStaysWhite() throws Exception {
        unlocked();
        chilllightPanel panel = (chilllightPanel) select(0);
        // Waiting past white and then past the first colour sees two successive colours.
        int first = colourOtherThan(0xffffff, panel);
        int next = colourOtherThan(first, panel);
        for (int c : new int[]{first, next})
            assertTrue(Integer.toHexString(c), c >> 16 == 0xff && (c & 0xff) == 0 && c != 0xffff00);
        // The panel's back command is a private field of the MIDlet, fetched by reflection.
        midlet.commandAction((Command) field("panelBackCommand"), panel);
        menu();
        assertFalse(panel.running);
        // Reading Light reuses the same panel instance.
        assertSame(panel, select(1));
        until(() -> colour(panel) == 0xffffff ? true : null);
        // 700 ms exceeds the 575 ms repaint period, so at least one more tick passes and the
        // colour must stay white.
        Thread.sleep(700);
        assertEquals(0xffffff, colour(panel));
    }

    @Test
    public void creditsShowVersionDeveloperWebsiteAndYear() throws Exception {
        unlocked();
        Form credits = (Form) select(2);
        String text = text(credits, 0);
        assertTrue(text, text.startsWith("Q-ChillOutLight Version 1.0"));
        assertTrue(text, text.contains("Developer: Alex Example") && text.contains("Website: http://www.apps.example"));
        assertTrue(text, text.contains("2007"));
        act("Back", credits);
        menu();
    }

    @Test
    public void soundSettingIsSaved() throws Exception {
        activationForm();
        Sound sound = (Sound) field("sound");
        // The sound choice starts at index 1; saving index 0 writes 0 to record 3, and a new Sound
        // reading the same store sees index 0.
        assertEquals(1, sound.cg.getSelectedIndex());
        sound.cg.setSelectedIndex(0, true);
        midlet.commandAction(sound.Save, sound.soundForm);
        menu();
        assertEquals(0, record("Q-ChillOutLight", 3));
        assertEquals(0, new Sound("Q-ChillOutLight").cg.getSelectedIndex());
    }

    @Test
    public void highscoresShowTheTopFive() throws Exception {
        activationForm();
        Highscore highscores = (Highscore) field("highscores");
        display.setCurrent(highscores);
        // Six unordered scores go in; the top five must come out as 60, 50, 40, 30, 20, with 10
        // dropped.
        int[] scores = {30, 10, 60, 20, 50, 40};
        for (int score : scores) {
            highscores.score = score;
            act("Submit Score", highscores);
            ((TextField) highscores.get(0)).setString("P" + score);
            act("Next", highscores);
        }
        act("Retrieve Top Five", highscores);
        assertEquals(5, highscores.size());
        for (int i = 0; i < 5; i++) {
            StringItem entry = (StringItem) highscores.get(i);
            assertEquals((i + 1) + ". P" + (60 - 10 * i), entry.getLabel());
            assertEquals(String.valueOf(60 - 10 * i), entry.getText());
        }
    }

    @Test
    public void payPalActivationShowsSiteAndKeyAndRefusesAWrongCode() throws Exception {
        ActivationPayPal activation = new ActivationPayPal("PayPal", "http://www.apps.example/buy");
        activation.initRecordStore();
        Form form = activation.activationForm();
        assertTrue(text(form, 0).contains("http://www.apps.example/buy"));
        // The PayPal key is four digits followed by "T".
        assertTrue(text(form, 1).matches("[1-9][0-9]{3}T"));
        activation.cf2.setString("1");
        // A wrong code returns false and leaves record 2 of the PayPal store at 0.
        assertFalse(activation.submitCode());
        assertEquals(0, record("PayPal", 2));
    }

    @Test
    public void instructionsViewHoldsTheText() {
        Form form = new Instructions().InstructionsView("Press 5 for light.");
        assertEquals("Press 5 for light.", text(form, 0));
    }
}
