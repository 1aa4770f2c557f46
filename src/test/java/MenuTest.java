/*
 * Drives a freshly started MIDlet through its menus as a user would and checks what each choice
 * shows: the main menu's title and four entries, the Help form, the Single Race list of five
 * races, and that exit or "Esci" ends the MIDlet. Each test builds its own Phone, waits for the
 * main List before acting, then uses select or exit and waits again for the screen that follows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class MenuTest {
    /**
     * Labels are read in index order, so a whole menu can be compared as one comma-joined string;
     * an empty List gives an empty array.
     */
    static String[] entries(List list) {
        String[] entries = new String[list.size()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = list.getString(i);
        }
        return entries;
    }

    @Test
    public void startShowsTheMainMenu() throws Exception {
        Phone phone = new Phone();
        List menu = phone.shows(List.class, 5);
        assertEquals("JRacing - games.example", menu.getTitle());
        assertEquals("Championship,Single Race,Help,Esci", String.join(",", entries(menu)));
    }

    @Test
    public void exitOnTheMainMenuEndsTheMidlet() throws Exception {
        Phone phone = new Phone();
        // The wait must come first, because exit sends the exit command with whatever the display
        // currently shows.
        phone.shows(List.class, 5);
        phone.exit();
        assertTrue(phone.ended());
    }

    @Test
    public void helpShowsTheAboutFormAndExitReturns() throws Exception {
        Phone phone = new Phone();
        phone.shows(List.class, 5);
        phone.select("Help");
        assertEquals("About JRacing", phone.shows(Form.class, 5).getTitle());
        phone.exit();
        // After exit, last is the Form, so shows waits for a List to come back; entry 0 being
        // "Championship" confirms it is the main menu.
        assertEquals("Championship", phone.shows(List.class, 5).getString(0));
    }

    @Test
    public void singleRaceListsFiveRacesAndExitReturns() throws Exception {
        Phone phone = new Phone();
        phone.shows(List.class, 5);
        phone.select("Single Race");
        assertEquals("Race 1,Race 2,Race 3,Race 4,Race 5", String.join(",", entries(phone.shows(List.class, 5))));
        phone.exit();
        // Index 3 tells the two lists apart: it is "Esci" on the main menu but "Race 4" on the
        // race list.
        assertEquals("Esci", phone.shows(List.class, 5).getString(3));
    }

    @Test
    public void esciEndsTheMidlet() throws Exception {
        Phone phone = new Phone();
        phone.shows(List.class, 5);
        // Unlike Help and Single Race, this selection opens no new screen; ended polls for up to
        // five seconds for the MIDlet to leave.
        phone.select("Esci");
        assertTrue(phone.ended());
    }
}
