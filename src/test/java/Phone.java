import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts a new JRacingMidlet in MicroEmulator's Headless mode and drives it as a user does. */
class Phone {
    final JRacingMidlet midlet;
    final Display display;
    private Displayable last;

    Phone() throws Exception {
        System.setProperty("java.awt.headless", "true");
        final Object before = MIDletBridge.getCurrentMIDlet();
        new Thread(() -> Headless.main(new String[] {"--appclassloader", "system", "JRacingMidlet"})).start();
        Object current = before;
        for (int i = 0; i < 200 && (current == before || !(current instanceof JRacingMidlet)); i++) {
            Thread.sleep(50);
            current = MIDletBridge.getCurrentMIDlet();
        }
        midlet = (JRacingMidlet) current;
        display = Display.getDisplay(midlet);
    }

    /** Waits up to the given seconds for a displayable of that type, other than the one acted on. */
    <T> T shows(Class<T> type, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 20; i++) {
            Displayable shown = display.getCurrent();
            if (shown != last && type.isInstance(shown)) {
                last = shown;
                return type.cast(shown);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown, but " + display.getCurrent());
    }

    void select(String label) throws InterruptedException {
        List list = (List) display.getCurrent();
        last = list;
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(label)) {
                list.setSelectedIndex(i, true);
            }
        }
        midlet.commandAction(List.SELECT_COMMAND, list);
    }

    /** Picks the menu entries in turn and waits for the race they start to pass its countdown. */
    RaceCanvas race(String... entries) throws InterruptedException {
        for (String entry : entries) {
            shows(List.class, 5);
            select(entry);
        }
        RaceCanvas race = shows(RaceCanvas.class, 5);
        while (!race.raceStarted) {
            Thread.sleep(20);
        }
        return race;
    }

    void exit() throws Exception {
        Field exitCommand = JRacingMidlet.class.getDeclaredField("exitCommand");
        exitCommand.setAccessible(true);
        last = display.getCurrent();
        midlet.commandAction((Command) exitCommand.get(midlet), last);
    }

    /** Waits until the MIDlet has left the emulator. */
    boolean ended() throws InterruptedException {
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(50);
        }
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }
}
