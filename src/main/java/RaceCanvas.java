import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas showing a race: the track, the player's car and the opponent cars.
 */
class RaceCanvas extends FullCanvas implements Runnable {
    /**
     * Counts the one-second countdown steps (0..3), then the 30 ms loop steps. LEFT and RIGHT
     * presses reset it.
     */
    int tick = 0;
    /**
     * Frames painted since the player finished. The result is decided while this is 0, and the
     * race ends once it exceeds 8.
     */
    int finishedFrames = 0;
    
    boolean raceOver;
    boolean raceStarted;
    JRacingMidlet midlet;
    
    private String banner = "FOLLOW THE TRACK";
    private String message = "";
    private String overlayText = "";    
    private byte trackLength = 22;

    private int raceIndex;       
    private byte opponentCount = 3;        
    private int cameraX = 0;
    private int cameraY = 0;
    private int scrollMarginX;
    private int scrollMarginY;
    private int scrollWidth;
    private int scrollHeight;
    private int screenWidth;
    private int screenHeight;
    private byte collisionResult;    
    int tile;
    
    PlayerCar player;    
    /**
     * Sized with the initial value 3 before the constructor assigns opponentCount, so the array
     * always has three slots.
     */
    Opponent[] opponents = new Opponent[opponentCount];           
    
    Font font;

    // alternates the Pos/Lap text on small screens
    int hudTicker = 0;
    
    /**
     * Initialize the fields
     * System.gc(); is invoked to allow the VM to free unused resources
     */
    public RaceCanvas(int trackNumber, byte opponentTotal, JRacingMidlet mid) {        
        midlet = mid;
        System.gc();        
        raceIndex = trackNumber;
        
        opponentCount = opponentTotal;
        
        // get the screen size
        screenHeight = getHeight();
        screenWidth = getWidth();                
        
        player = new PlayerCar(130, 11, 6, 8, raceIndex);        

        // the opponent cars
        opponents[0] = new Opponent(120, 37, 6, 8, raceIndex);
        opponents[1] = new Opponent(98, 11, 5, 8, raceIndex);
        opponents[2] = new Opponent(88, 37, 4, 8, raceIndex);
        System.gc();  
        
        // center the camera on the player
        cameraX= player.x-screenWidth/2;
        // The first paint calls updateCamera before drawing, so this starting position is clamped
        // to the map.
        cameraY = player.y-screenHeight/2;

        // the camera scrolls when the player leaves the central area
        scrollMarginX = screenWidth/4;
        scrollMarginY =  screenHeight / 4;
        // For a width of 128: margin 32, band width 64. The camera follows only when the car
        // leaves the band from 32 to 96 pixels, less the car size on the right side.
        scrollWidth=scrollMarginX*2;
        scrollHeight=scrollMarginY*2;

        System.gc();              
        
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD , Font.SIZE_SMALL);         
        System.gc();

        // show the game 
        Display.getDisplay(mid).setCurrent(this); 

        // starts the game thread
        new Thread(this).start();           
    }        
       
    /**
     * Background thread: performs the countdown, sets raceStarted to true
     * and then repaints periodically until the race is over.
     */
    public void run() {
        // countdown 3,2,1 GO!
        raceOver = false;
        raceStarted = false;
        tick = 0;
        // Paints with tick 0, 1 and 2 show "3", "2", "1". When tick reaches 3 the race starts and
        // tick restarts for the race loop.
        while(!raceStarted) {
            repaint();
            try {
                Thread.sleep(1000);
            }
            catch (InterruptedException e) {}
            tick++;
            if (tick == 3)
                raceStarted = true;
        }
        
        tick = 0;
        // loop of the current race
        while(!raceOver) {
            try {
                Thread.sleep(30);
            }
            catch (InterruptedException e) {}
            
            // Repaints every fourth 30 ms step, about every 120 ms. Because paint also advances
            // the game, this sets the game speed.
            if (tick%4 == 0)
                repaint();
            tick++;
        }
    }
    
    /**
     * Repaint on request (master of the game/loop)
     */
    public void paint(Graphics g) {
        
        // Input comes before the move, so a player stopped on a blocked sub-cell can still crawl.
        player.handleInput();        
        // Each repaint moves every car one step, so the simulation rate follows the repaint rate.
        player.move();
        for(int k = 0; k < opponentCount; k++) {
           opponents[k].move();
        }
                
        if(raceStarted) {
            
            for(int n=0; n < opponentCount; n++) {        
                // Tiles are read as [race][row][column]. Tile 7 is handled exactly like tile 4,
                // both here and for the player below.
                tile = Track.tiles[raceIndex][opponents[n].tileY][opponents[n].tileX];                
                if (tile == 7)
                    tile = 4; 
                opponents[n].checkTrack(n, opponents[n].tileX, opponents[n].tileY, tile );
                opponents[n].steer(tile);
            }
        }
        player.drift();
        for(int k = 0; k < opponentCount; k++) {
           opponents[k].drift();
           if (raceStarted)
           opponents[k].accelerate();
        }
        
        // collision detection
        resolveCollisions();

        player.updateCell();
        for(int k = 0; k < opponentCount; k++) {
           opponents[k].updateCell();
        }
        
        tile = Track.tiles[raceIndex][player.tileY][player.tileX];                
        if (tile == 7)
            tile = 4; 
        // On tile 8 the result is forced to 0 without calling Track.free. Results other than 0 and 1
        // leave limitSpeed and speedScale unchanged.
        if(tile==8) 
            collisionResult = 0;
        else
            collisionResult = Track.free(tile, player.subX, player.subY);
        
        if(collisionResult==1){
            player.limitSpeed=false;                 
            player.speedScale=160;
        }else if(collisionResult==0){            
            player.limitSpeed=true;
            player.stop();                    
            player.speedScale=100;                                                        
            // vibration feedback (Nokia API)
            DeviceControl.startVibra(30,10);            
        }                
        
        player.checkTrack(0, player.tileX, player.tileY, tile);
        
        updateCamera();
        
        g.setColor(255, 255, 255);        
        g.fillRect(0, 0 , screenWidth, screenHeight);
        g.setColor(0, 0, 0);   
        
        // number of tiles drawn around the player in each direction
        int halfJump = 1;
        // Only tiles within halfJump of the player's tile are drawn: 3x3 on screens up to 130
        // pixels wide, 5x5 on wider ones.
        if(screenWidth > 130)
            halfJump = 2;
        
        for(int x = 0;x < Track.gridSize[raceIndex][0];x++) {
            if (x >= player.tileX -halfJump && x <= player.tileX +halfJump) {
                for(int y = 0;y < Track.gridSize[raceIndex][1];y++) {
                    if (y >= player.tileY - halfJump && y <= player.tileY + halfJump) {
                        // The tile sheet is three tiles wide. Value v shows sheet column v%3, row
                        // v/3; for example, 7 gives column 1, row 2.
                        g.clipRect(-cameraX+Track.tileSize*x,-cameraY+Track.tileSize*y,Track.tileSize,Track.tileSize);
                        g.drawImage(midlet.trackImage,-cameraX+Track.tileSize*x - Track.tileSize*(Track.tiles[raceIndex][y][x]%3),
                                                    -cameraY+Track.tileSize*y - Track.tileSize*(Track.tiles[raceIndex][y][x]/3),0);                                    
                        // clipRect only narrows the current clip, so the clip must be widened
                        // again before the next tile or car.
                        g.setClip(0, 0, screenWidth, screenHeight);
                    }        
                }
            }            
        }
        g.clipRect(player.x-cameraX, player.y-cameraY,player.size,player.size);
        
        // The car frame is chosen horizontally by direction. The player uses the first row of the
        // sheet; opponents are drawn one car height lower.
        g.drawImage(midlet.carImage,player.x-cameraX - player.direction*player.size, 
                player.y-cameraY - player.size*0, 0);
                
        g.setClip(0, 0, screenWidth, screenHeight);
        for(int n = 0;n < opponentCount;n++) {
            g.clipRect(opponents[n].x-cameraX, opponents[n].y-cameraY,opponents[n].size,opponents[n].size);
        
            g.drawImage(midlet.carImage, opponents[n].x-cameraX - opponents[n].direction*opponents[n].size, 
                opponents[n].y-cameraY - player.size*1, 0); 
                
            g.setClip(0, 0, screenWidth, screenHeight);
        }

        g.setFont( font);
        g.setColor(255, 255, 255);
        g.drawString(message, screenWidth/2, screenHeight/2-10, 0);
        
        if (player.offTrack)
            g.drawString(banner, screenWidth/2, screenHeight/2, Graphics.BASELINE | Graphics.HCENTER);
    
        if (!raceStarted) {
            g.setColor(255, 0, 0);
            g.fillRect((screenWidth-82)/2,(screenHeight-50)/2,82,50);
            
            g.setColor(0, 0, 0);        
            g.drawRect((screenWidth-82)/2,(screenHeight-50)/2,82,50);
            
            g.setColor(255, 255, 255);
            // The shared font field is switched to large only for the countdown and set back to
            // small, which the HUD relies on.
            font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD , Font.SIZE_LARGE);         
        g.setFont( font);
            
            g.drawString("RACE "+(raceIndex+1), screenWidth/2, screenHeight/2-7, Graphics.BASELINE | Graphics.HCENTER);
            g.drawString(""+(3-tick <= 0 ? "GO!" : (3-tick)+""), screenWidth/2, screenHeight/2+17, Graphics.BASELINE | Graphics.HCENTER);                            
            
            font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD , Font.SIZE_SMALL);         
        g.setFont( font);
        }
        
        // Counts the opponents ahead: a higher lap, or an equal one with a higher sequenceIndex. On
        // a tie the player counts as ahead.
        int carPos = 0;
        for (int k = 0; k < opponentCount; k++) {
            // if we are behind the opponent
            if (player.lap < opponents[k].lap)
                carPos++;
            // if we are in the same lap, compare the track position
            else if(player.lap == opponents[k].lap) {
                if(player.sequenceIndex < opponents[k].sequenceIndex)
                    carPos++;
            }  
        }
        
        // display Pos and LAP x/y 
        int boostBoxHeight = 0;
        // Short screens get an 11-pixel box with one line. Pos shows while hudTicker is 1..14 and
        // Lap while it is 15..31, then it restarts.
        if (screenHeight < 130)
            boostBoxHeight = 11;
        else
            boostBoxHeight = 20;
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 40, boostBoxHeight);
        g.setColor(0, 0, 0);
        if (boostBoxHeight > 11){
            g.drawString("Pos "+(carPos+1)+"/"+(opponentCount+1), 1, 1, 0);            
            g.drawString("Lap "+player.lap+"/"+Track.laps[raceIndex], 1, 10, 0);            
        }else {
            hudTicker++;
            if (hudTicker < 15)            
                g.drawString("Pos "+(carPos+1)+"/"+(opponentCount+1), 1, 1, 0);            
            else
                g.drawString("Lap "+player.lap+"/"+Track.laps[raceIndex], 1, 1, 0);            
            if (hudTicker > 30)
                hudTicker = 0;
        }
        g.setColor(0, 0, 0);
        g.drawRect(0, 0, 40, boostBoxHeight);
        
        // boost bar
        for (int i = 0; i < player.maxSpeed; i++) {
            // One 6-pixel cell for each unit of maxSpeed. Cells below player.speed are red; for
            // example, speed = 3 fills the first three.
            g.setColor(0, 0, 0);
            g.drawRect(41+6*i, 1, 5, boostBoxHeight-1);
            if (player.speed > i) {
                g.setColor(255, 0, 0);
                g.fillRect(41+6*i, 1, 5, boostBoxHeight-1);
            }
            else {
                g.setColor(255, 255, 255);
                g.fillRect(41+6*i, 1, 5, boostBoxHeight-1);
            }                
        }
        
        // Only the first finished frame records the result, so opponents finishing after the
        // player cannot change it.
        boolean opponentFinished = false;
        for (int i = 0; i < opponentCount; i++) {
            if (opponents[i].raceOver) {
                opponentFinished = true;
                g.drawString(overlayText, 30, 60, 0);            
            }
        }
        
        // the player has just finished the race
        if (player.raceOver && finishedFrames==0) {
            // loses
            if (opponentFinished)
                midlet.raceResult = 2;
            // wins
            else
                midlet.raceResult = 1;              
        }
        
        // Roughly nine finished frames (about one second at 120 ms per repaint) pass before the
        // race ends.
        if (finishedFrames > 8) {
                
            // kill race loop (thread)
            raceOver = true;                                             
            
            // The return below is required, since player and the opponents are null from here on.
            player = null;
            for(int n = 0; n < opponentCount; n++) {
               opponents[n] = null;
            }
            
            font = null;
            banner = null;
            message = null;
            overlayText = null;
            
            System.gc();
            
            // The race thread stops on its next step because raceOver is already set.
            midlet.showRaceResult();
            return;
        }
        
        // once the player has finished, count the refreshes before showing the result
        if (player.raceOver) {
            finishedFrames++;
            g.setColor(255, 0, 0);
            g.fillRect((screenWidth-85)/2,(screenHeight-30)/2, 85, 30);
            
            g.setColor(0, 0, 0);        
            g.drawRect((screenWidth-85)/2,(screenHeight-30)/2, 85, 30);
            
            g.setColor(255, 255, 255);
            font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD , Font.SIZE_LARGE);         
        g.setFont( font);
            
            if (midlet.raceResult ==1)
                g.drawString("YOU WIN", screenWidth/2, screenHeight/2+3, Graphics.BASELINE | Graphics.HCENTER);
            else
                g.drawString("YOU LOSE", screenWidth/2, screenHeight/2+3, Graphics.BASELINE | Graphics.HCENTER);
    
            System.gc();
          font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD , Font.SIZE_SMALL);       
        g.setFont( font);
        }
    }
                            
    /**
     * Sets the player's control flags while a key is held down.
     */
    protected void keyPressed(int keyCode) {    
        // Keys are ignored during the countdown and after the race. This also keeps them away from
        // the nulled player.
        int key = this.getGameAction(keyCode);        
        // handle the car only if the race is running
        if (!raceOver && raceStarted) {
            if(Canvas.UP == key) {
                player.accelerating = true;
            }
            else if(Canvas.DOWN == key) { 
                player.braking = true;
            }   
            else if (Canvas.LEFT == key) {
                player.turningLeft = true;
                // Resetting tick makes the race loop repaint on its very next step.
                tick = 0;
            }
            else if (Canvas.RIGHT == key) {
                player.turningRight = true;
                tick = 0;
            }
        }
    }
    
    /**
     * Clears the player's control flags when a key is released.
     */
    protected void keyReleased(int keyCode) {
        int key = this.getGameAction(keyCode);                
        if (!raceOver && raceStarted) {
            if(Canvas.UP == key) {
                player.accelerating = false;
            }
            else if(Canvas.DOWN == key) {
                player.braking = false;
            }
            else if (Canvas.LEFT == key) {
                player.turningLeft = false;
                tick = 0;
            }
            else if (Canvas.RIGHT == key) {
                player.turningRight = false;
                tick = 0;
            }
        }
    }
        
    /**
     * Each axis shifts only when the player is outside the central band and the compared values
     * differ in that direction; the shift equals their difference.
     */
    public void updateCamera() {
        // X axis
        if((player.x-cameraX)<scrollMarginX && player.oldX>player.x) {
            cameraX-=(player.oldX-player.x);
        }
        
        if(player.x-cameraX>scrollMarginX+scrollWidth-player.size && player.x>player.oldX) {
            cameraX+=(player.x-player.oldX);
        }

        // Y axis
        if((player.y-cameraY)<scrollMarginY && player.oldY>player.y) {
            cameraY-=(player.oldY-player.y);
        }

        if(player.y-cameraY>scrollMarginY+scrollHeight-player.size && player.y>player.oldY) {
            cameraY+=(player.y-player.oldY);
        }

        // camera lock on track borders
        if(cameraX<0)
            cameraX=0;

        // The upper clamps run last, so on a map narrower than the screen the camera ends
        // negative.
        if(cameraY<0)
            cameraY=0;

        if(cameraX+screenWidth>Track.tileSize*Track.gridSize[raceIndex][0])
            cameraX=Track.tileSize*Track.gridSize[raceIndex][0]-screenWidth;

        if(cameraY+screenHeight>Track.tileSize*Track.gridSize[raceIndex][1])
            cameraY=Track.tileSize*Track.gridSize[raceIndex][1]-screenHeight;
        
        System.gc();        
    }
    
    /**
     * Checks every pair of cars for contact and pushes the colliding car away.
     */
    void resolveCollisions() { 
        // Index 0 is the player and 1..opponentCount map to opponents[index-1]. Every pair is
        // visited twice and only car i moves each time, so both colliding cars are pushed.
        for (int i = 0; i < opponentCount+1; i++) {
            for (int k = 0; k < opponentCount+1; k++) {                                
                if (k != i) {   
                    int aX, aY;
                    
                    // first car (0 = player)
                    if (i == 0) {
                        aX = this.player.x;
                        aY = this.player.y;                        
                    }
                    else {
                        aX = this.opponents[i-1].x;
                        aY = this.opponents[i-1].y;
                    }                    
                    
                    int bX, bY;
                    // second car (0 = player)
                    if (k == 0) {
                        bX = this.player.x;  
                        bY = this.player.y;
                    }
                    else {
                        bX = this.opponents[k-1].x;
                        bY = this.opponents[k-1].y;
                    }                                
                
                    // x and y distance between the car centers
                    int distanceX = Math.max(aX+this.player.size/2, bX+this.player.size/2) - Math.min(aX+this.player.size/2, bX+this.player.size/2);
                    int distanceY = Math.max(aY+this.player.size/2, bY+this.player.size/2) - Math.min(aY+this.player.size/2, bY+this.player.size/2);
                    // Every car uses the player's size. With a size of 16, contact means IntMath.sqrt of
                    // the squared offsets is below 12.
                    int  carWidth = this.player.size-4;
                    int carDistance = IntMath.sqrt((distanceX*distanceX + distanceY*distanceY));                                                        
                    // collision: push the car away from the contact point
                    if(carDistance < carWidth) {
                        // The contact point is halfway between the cars. The push is a third of
                        // the offset from this point, using integer division that rounds toward zero.
                        int newX =  Math.min(aX, bX) + Math.abs(distanceX)/2;
                        int newY =  Math.min(aY, bY) + Math.abs(distanceY)/2;
                        if(i==0) {
                            // The player's speed is not reduced by a contact; an opponent loses 2 on
                            // each visit.
                            player.slide=player.speed;                            
                            player.driftX= (player.x-newX)/3;
                            player.driftY= (player.y-newY)/3;                            
                            
                            DeviceControl.startVibra(100,50);
                        }
                        else {
                            opponents[i-1].speed-=2;
                            opponents[i-1].slide=opponents[i-1].speed;                            
                            opponents[i-1].driftX=(opponents[i-1].x-newX)/3;
                            opponents[i-1].driftY=(opponents[i-1].y-newY)/3;
                        }
                    }
                }
            }
        }
        System.gc();
    }
}
