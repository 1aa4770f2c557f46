/*
 * Runs whole races through Phone and checks how each ends: the Alert text, the MIDlet's raceResult
 * and championshipRace, and the menu shown afterwards. A test makes the player win by pushing its
 * lap count past the race length and letting the race thread end the race. championshipRules
 * instead sets the MIDlet's fields and calls showRaceResult directly to check how championshipRace
 * moves after a win or a loss.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class RaceTest {
    /** Lets the race run on its own thread until an opponent has finished. */
    static void raceUntilAnOpponentFinishes(RaceCanvas race) throws InterruptedException {
        // 600 polls of 50 ms give the opponents about thirty seconds; every opponent is checked on
        // each pass.
        for (int i = 0; i < 600; i++) {
            for (Opponent opponent : race.opponents) {
                if (opponent.raceOver) {
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no opponent finished");
    }

    /** The player crosses the line of the last lap on the next frame. */
    static void finishPlayer(RaceCanvas race) {
        // Every entry of Track.laps is 1, so lap becomes 2; the tests then wait for the Alert
        // rather than ending the race themselves.
        race.player.lap = Track.laps[race.player.track] + 1;
    }

    @Test
    public void singleRaceIsLostWhenAnOpponentFinishesFirst() throws Exception {
        Phone phone = new Phone();
        long start = System.currentTimeMillis();
        RaceCanvas race = phone.race("Single Race", "Race 2");
        // race returns only once raceStarted is set, so at least 2900 ms must have passed, just
        // under three seconds for the three counts.
        assertTrue("counts down 3 2 1", System.currentTimeMillis() - start >= 2900);
        // "Race 2" is the second entry, so its track index is 1.
        assertEquals(1, race.player.track);
        raceUntilAnOpponentFinishes(race);
        // An opponent has finished while the player is still on lap 1, so finishing the player now
        // must count as a loss.
        assertEquals(1, race.player.lap);
        finishPlayer(race);
        assertEquals("Hai perso la gara, riprova", phone.shows(Alert.class, 10).getString());
        // A loss gives raceResult 2; a single race leaves championshipRace at 0 and returns to the
        // main menu.
        assertEquals(2, phone.midlet.raceResult);
        assertEquals("Championship", phone.shows(List.class, 5).getString(0));
        assertEquals(0, phone.midlet.championshipRace);
    }

    /** Starts the chosen race, lets the countdown run and has the player finish first. */
    static Alert win(Phone phone, String... entries) throws Exception {
        // The player is finished as soon as the countdown ends, before any opponent can complete a
        // lap.
        finishPlayer(phone.race(entries));
        return phone.shows(Alert.class, 10);
    }

    @Test
    public void winningASingleRace() throws Exception {
        Phone phone = new Phone();
        assertEquals("Complimenti, hai vinto la gara", win(phone, "Single Race", "Race 5").getString());
        assertEquals(1, phone.midlet.raceResult);
        assertEquals("Championship", phone.shows(List.class, 5).getString(0));
    }

    @Test
    public void winningAChampionshipRaceOpensTheNext() throws Exception {
        Phone phone = new Phone();
        // Choosing "Championship" alone starts a race with no race list, and its win text differs
        // from a single race's.
        assertEquals("Complimenti!\n hai vinto la gara", win(phone, "Championship").getString());
        assertEquals(1, phone.midlet.championshipRace);
        // After a championship win the main menu's first entry becomes "Next Race".
        assertEquals("Next Race", phone.shows(List.class, 5).getString(0));
    }

    @Test
    public void championshipRules() throws Exception {
        Phone phone = new Phone();
        JRacingMidlet midlet = phone.midlet;
        midlet.championshipMode = true;
        // Each row is {raceResult, championshipRace before, championshipRace after}: {1,0,1} a win
        // advances, {1,4,0} a win on the fifth race wraps to 0, {2,3,0} a loss resets to 0.
        int[][] raceResultNext = {{1, 0, 1}, {1, 3, 4}, {1, 4, 0}, {2, 3, 0}};
        for (int[] rule : raceResultNext) {
            midlet.championshipRace = rule[1];
            midlet.raceResult = rule[0];
            midlet.showRaceResult();
            assertEquals(rule[2], midlet.championshipRace);
        }
        // Outside championship mode a loss leaves championshipRace where it was, here 2.
        midlet.championshipMode = false;
        midlet.raceResult = 2;
        midlet.championshipRace = 2;
        midlet.showRaceResult();
        assertEquals(2, midlet.championshipRace);
    }
}
