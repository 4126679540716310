import static org.junit.Assert.*;

import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the real MIDlet in MicroEmulator, headless, in this JVM: each test on a fresh phone. */
public class chilllightTest {

    chilllight midlet;
    Display display;

    @Before
    public void start() throws Exception {
        Object before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[]{"--usesystemclassloader", "chilllight"});
        midlet = (chilllight) until(() -> {
            Object m = MIDletBridge.getCurrentMIDlet();
            return m instanceof chilllight && m != before ? m : null;
        });
        display = Display.getDisplay(midlet);
    }

    static <T> T until(Supplier<T> probe) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            T found = probe.get();
            if (found != null)
                return found;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    Displayable shown(Predicate<Displayable> screen) throws InterruptedException {
        return until(() -> {
            Displayable d = display.getCurrent();
            return d != null && screen.test(d) ? d : null;
        });
    }

    static String text(Form form, int index) {
        return ((StringItem) form.get(index)).getText();
    }

    @Test
    public void freshInstallStartsOnTheActivationForm() throws Exception {
        Form form = (Form) shown(d -> "Activation Required".equals(d.getTitle()));
        assertTrue(text(form, 1).matches("[1-9][0-9]{3}"));
        assertEquals("Enter Received Code:", form.get(2).getLabel());
    }
}
