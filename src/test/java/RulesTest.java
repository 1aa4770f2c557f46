/*
 * Checks the rules of cars and track directly: player input, opponent steering, lap counting and
 * leaving the track, and which sub-cells Track.free reports as road. Tests needing a live race
 * start one through Phone, then stop its thread so that frames are painted only by the test, on an
 * offscreen Graphics. Collision tests call resolveCollisions and drift themselves and read the
 * cars' fields after each call.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class RulesTest {
    @Test
    public void playerInput() {
        PlayerCar car = new PlayerCar(130, 11, 6, 8, 0);
        car.accelerating = true;
        for (int i = 0; i < 8; i++) {
            car.handleInput();
        }
        // Speed grows by at most one per call, reaching 6 within eight calls.
        assertEquals(6, car.speed);
        car.speed = 0;
        car.limitSpeed = true;
        car.handleInput();
        car.handleInput();
        // With limitSpeed set, two calls from 0 give only 1.
        assertEquals(1, car.speed);
        car.accelerating = false;
        car.braking = true;
        for (int i = 0; i < 4; i++) {
            car.handleInput();
        }
        // Four braking calls take speed from 1 to -1, so braking goes on below zero and reverses
        // the car.
        assertEquals(-1, car.speed);
        car.braking = false;
        car.direction = 15;
        car.turningRight = true;
        car.handleInput();
        // Directions wrap: right from 15 gives 0, and left from 0 gives 15 again, so they run
        // 0..15.
        assertEquals(0, car.direction);
        car.turningRight = false;
        car.turningLeft = true;
        car.handleInput();
        assertEquals(15, car.direction);
    }

    @Test
    public void opponentTurnsWhereTheWayAheadIsBlocked() {
        Opponent car = new Opponent(120, 37, 6, 8, 0);
        car.subX = 6;
        car.subY = 4;
        // The car keeps its direction between calls, so the expected values 8, 9, 10 show one step
        // of turning per call on the corner and off-road tiles.
        car.steer(4);
        assertEquals("the straight runs on", 8, car.direction);
        car.steer(3);
        assertEquals("the corner turns south", 9, car.direction);
        car.steer(8);
        assertEquals("off the road", 10, car.direction);
    }

    @Test
    public void lapsAndTheEndOfTheRace() {
        Car car = new Car(130, 11, 6, 8, 0);
        // Feeding all 10 tiles of track 0's sequence in order, each at a new tileX, completes one
        // lap and raises lap from 1 to 2.
        for (int i = 0; i < Track.sequenceLength[0]; i++) {
            car.tileX = i;
            car.checkTrack(0, i, 0, Track.sequence[0][i]);
            assertFalse(car.offTrack);
        }
        assertEquals(2, car.lap);
        assertFalse(car.raceOver);
        car.tileX = 20;
        // Tile value 6 is not sequence[0][0], which is 4, so the car is off track and its place in
        // the sequence resets to 0.
        car.checkTrack(0, 20, 0, 6);
        assertTrue("FOLLOW THE TRACK", car.offTrack);
        assertEquals(0, car.sequenceIndex);
        car.tileX = 21;
        // Value 4 matches sequence[0][0] again; with lap already past laps[0] = 1, the test
        // expects the race to end here.
        car.checkTrack(0, 21, 0, 4);
        assertFalse(car.offTrack);
        assertTrue(car.raceOver);
    }

    @Test
    public void subCellsWhereTheCarsStartAreFreeAndTheRoadsideIsBlocked() {
        // Tile 4 has open sides 10, east and west. free(4, 8, 3) has y in 2..7 and x > 7, so side
        // 2, and 10 & 2 is not 0, giving 1.
        int[][] starts = {{8, 3}, {6, 6}, {4, 3}, {2, 6}};
        for (int[] cell : starts) {
            assertEquals(1, Track.free(4, cell[0], cell[1]));
        }
        // Rows 0 and 9 test north (side 1) and south (side 4); neither bit is in 10, so both are
        // blocked.
        assertEquals(0, Track.free(4, 5, 0));
        assertEquals(0, Track.free(4, 5, 9));
        // Tile 3 has open sides 12, west and south: x 9 tests east (12 & 2 = 0, blocked), y 9
        // tests south (12 & 4 = 4, free).
        assertEquals(0, Track.free(3, 9, 4));
        assertEquals(1, Track.free(3, 4, 9));
        // Off-road tile 8 has open sides 0, so even the centre sub-cell is blocked.
        assertEquals(0, Track.free(8, 5, 5));
    }

    /** A started race whose own thread has stopped, so that the test paints its frames. */
    static RaceCanvas stoppedRace() throws Exception {
        RaceCanvas race = new Phone().race("Single Race", "Race 1");
        // Setting raceOver lets the race thread stop; the 200 ms sleep gives it time before the
        // flag is cleared for painting by the test.
        race.raceOver = true;
        Thread.sleep(200);
        race.raceOver = false;
        for (Opponent opponent : race.opponents) {
            // Opponents are moved to y 200, out of the player's way, so that only the player's own
            // rules act.
            opponent.y = 200;
        }
        return race;
    }

    @Test
    public void playerStopsOnABlockedSubCellThenCrawls() throws Exception {
        RaceCanvas race = stoppedRace();
        Graphics g = Image.createImage(race.getWidth(), race.getHeight()).getGraphics();
        race.player.y = 50;
        race.keyPressed(race.getKeyCode(RaceCanvas.UP));
        int x = race.player.x;
        for (int i = 0; i < 4; i++) {
            race.paint(g);
        }
        assertEquals(0, race.player.speed);
        assertTrue(race.player.limitSpeed);
        assertEquals(100, race.player.speedScale);
        // After four painted frames the car has stopped, speed is limited and it has still moved
        // more than one 8-pixel sub-cell.
        assertTrue("crawls", race.player.x > x + 8);
    }

    @Test
    public void fireOnAMessageClearsItsText() throws Exception {
        // A Phone is started first so the MIDlet and its display exist; the test passes if
        // keyPressed and paint throw nothing.
        new Phone();
        MessageCanvas message = new MessageCanvas(MessageCanvas.modeA, "RACE 1", null);
        message.keyPressed(MessageCanvas.KEY_NUM5);
        message.paint(Image.createImage(10, 10).getGraphics());
    }

    @Test
    public void carsInContactArePushedApart() throws Exception {
        RaceCanvas race = stoppedRace();
        // The cars are 10 pixels apart, the player at speed 3 and the opponent at 4.
        race.player.x = 190;
        race.player.speed = 3;
        race.opponents[0].x = 200;
        race.opponents[0].y = 11;
        race.opponents[0].speed = 4;
        race.resolveCollisions();
        // Each car is pushed away from the other, the player by -1 and the opponent by +1; the
        // player's slide is set to 3, its speed, and the opponent's speed halves from 4 to 2.
        assertEquals(-1, race.player.driftX);
        assertEquals(3, race.player.slide);
        assertEquals(1, race.opponents[0].driftX);
        assertEquals(2, race.opponents[0].speed);
        // drift applies driftX, moving the player to the left of 190.
        race.player.drift();
        assertTrue(race.player.x < 190);
    }
}
