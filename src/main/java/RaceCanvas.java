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
    
    e player;    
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
        
        player = new e(130, 11, 6, 8, raceIndex);        

        // the opponent cars
        opponents[0] = new Opponent(120, 37, 6, 8, raceIndex);
        opponents[1] = new Opponent(98, 11, 5, 8, raceIndex);
        opponents[2] = new Opponent(88, 37, 4, 8, raceIndex);
        System.gc();  
        
        // center the camera on the player
        cameraX= player.j-screenWidth/2;
        // The first paint calls updateCamera before drawing, so this starting position is clamped
        // to the map.
        cameraY = player.i-screenHeight/2;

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
        
        // Each repaint moves every car one step, so the simulation rate follows the repaint rate.
        player._mthdo();
        for(int k = 0; k < opponentCount; k++) {
           opponents[k]._mthdo();
        }
                
        player._mthbyte();        
        if(raceStarted) {
            
            for(int n=0; n < opponentCount; n++) {        
                // Tiles are read as [race][row][column]. Tile 7 is handled exactly like tile 4,
                // both here and for the player below.
                tile = a._fldnew[raceIndex][opponents[n]._fldbyte][opponents[n].l];                
                if (tile == 7)
                    tile = 4; 
                opponents[n].a(n, opponents[n].l, opponents[n]._fldbyte, tile );
                opponents[n].steer(tile);
            }
        }
        player.a();
        for(int k = 0; k < opponentCount; k++) {
           opponents[k].a();
           if (raceStarted)
           opponents[k]._mthnew();
        }
        
        // collision detection
        resolveCollisions();

        player._mthtry();
        for(int k = 0; k < opponentCount; k++) {
           opponents[k]._mthtry();
        }
        
        tile = a._fldnew[raceIndex][player._fldbyte][player.l];                
        if (tile == 7)
            tile = 4; 
        // On tile 8 the result is forced to 0 without calling a.a. Results other than 0 and 1
        // leave m and f unchanged.
        if(tile==8) 
            collisionResult = 0;
        else
            collisionResult = a.a(tile, player.b, player._fldvoid);
        
        if(collisionResult==1){
            player.m=false;                 
            player.f=160;
        }else if(collisionResult==0){            
            player.m=true;
            player._mthif();                    
            player.f=100;                                                        
            // vibration feedback (Nokia API)
            DeviceControl.startVibra(30,10);            
        }                
        
        player.a(0, player.l, player._fldbyte, tile);
        
        updateCamera();
        
        g.setColor(255, 255, 255);        
        g.fillRect(0, 0 , 200, 200);
        g.setColor(0, 0, 0);   
        
        // number of tiles drawn around the player in each direction
        int halfJump = 1;
        // Only tiles within halfJump of the player's tile are drawn: 3x3 on screens up to 130
        // pixels wide, 5x5 on wider ones.
        if(screenWidth > 130)
            halfJump = 2;
        
        for(int x = 0;x < a._fldfor[raceIndex][0];x++) {
            if (x >= player.l -halfJump && x <= player.l +halfJump) {
                for(int y = 0;y < a._fldfor[raceIndex][1];y++) {
                    if (y >= player._fldbyte - halfJump && y <= player._fldbyte + halfJump) {
                        // The tile sheet is three tiles wide. Value v shows sheet column v%3, row
                        // v/3; for example, 7 gives column 1, row 2.
                        g.clipRect(-cameraX+a._fldint*x,-cameraY+a._fldint*y,a._fldint,a._fldint);
                        g.drawImage(midlet.trackImage,-cameraX+a._fldint*x - a._fldint*(a._fldnew[raceIndex][y][x]%3),
                                                    -cameraY+a._fldint*y - a._fldint*(a._fldnew[raceIndex][y][x]/3),0);                                    
                        // clipRect only narrows the current clip, so the clip must be widened
                        // again before the next tile or car.
                        g.setClip(-200,-200,400, 400);
                    }        
                }
            }            
        }
        g.clipRect(player.j-cameraX, player.i-cameraY,player._fldint,player._fldint);
        
        // The car frame is chosen horizontally by _fldfor. The player uses the first row of the
        // sheet; opponents are drawn one car height lower.
        g.drawImage(midlet.carImage,player.j-cameraX - player._fldfor*player._fldint, 
                player.i-cameraY - player._fldint*0, 0);
                
        g.setClip(-200,-200,400, 400);
        for(int n = 0;n < opponentCount;n++) {
            g.clipRect(opponents[n].j-cameraX, opponents[n].i-cameraY,opponents[n]._fldint,opponents[n]._fldint);
        
            g.drawImage(midlet.carImage, opponents[n].j-cameraX - opponents[n]._fldfor*opponents[n]._fldint, 
                opponents[n].i-cameraY - player._fldint*1, 0); 
                
            g.setClip(-200,-200,400, 400);
        }

        g.setFont( font);
        g.setColor(255, 255, 255);
        g.drawString(message, screenWidth/2, screenHeight/2-10, 0);
        
        if (player._fldcase)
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
        
        // Counts the opponents ahead: a higher _fldelse, or an equal one with a higher _fldnew. On
        // a tie the player counts as ahead.
        int carPos = 0;
        for (int k = 0; k < opponentCount; k++) {
            // if we are behind the opponent
            if (player._fldelse < opponents[k]._fldelse)
                carPos++;
            // if we are in the same lap, compare the track position
            else if(player._fldelse == opponents[k]._fldelse) {
                if(player._fldnew < opponents[k]._fldnew)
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
            g.drawString("Lap "+player._fldelse+"/"+a.a[raceIndex], 1, 10, 0);            
        }else {
            hudTicker++;
            if (hudTicker < 15)            
                g.drawString("Pos "+(carPos+1)+"/"+(opponentCount+1), 1, 1, 0);            
            else
                g.drawString("Lap "+player._fldelse+"/"+a.a[raceIndex], 1, 1, 0);            
            if (hudTicker > 30)
                hudTicker = 0;
        }
        g.setColor(0, 0, 0);
        g.drawRect(0, 0, 40, boostBoxHeight);
        
        // boost bar
        for (int i = 0; i < player._fldlong; i++) {
            // One 6-pixel cell for each unit of _fldlong. Cells below player.h are red; for
            // example, h = 3 fills the first three.
            g.setColor(0, 0, 0);
            g.drawRect(41+6*i, 1, 5, boostBoxHeight-1);
            if (player.h > i) {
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
            if (opponents[i].d) {
                opponentFinished = true;
                g.drawString(overlayText, 30, 60, 0);            
            }
        }
        
        // the player has just finished the race
        if (player.d && finishedFrames==0) {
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
        if (player.d) {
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
                player.p = true;
            }
            else if(Canvas.DOWN == key) { 
                player.q = true;
            }   
            else if (Canvas.LEFT == key) {
                player.o = true;
                // Resetting tick makes the race loop repaint on its very next step.
                tick = 0;
            }
            else if (Canvas.RIGHT == key) {
                player.n = true;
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
                player.p = false;
            }
            else if(Canvas.DOWN == key) {
                player.q = false;
            }
            else if (Canvas.LEFT == key) {
                player.o = false;
                tick = 0;
            }
            else if (Canvas.RIGHT == key) {
                player.n = false;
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
        if((player.j-cameraX)<scrollMarginX && player.abb>player.j) {
            cameraX-=(player.abb-player.j);
        }
        
        if(player.j-cameraX>scrollMarginX+scrollWidth-player._fldint && player.j>player.abb) {
            cameraX+=(player.j-player.abb);
        }

        // Y axis
        if((player.i-cameraY)<scrollMarginY && player.c>player.i) {
            cameraY-=(player.c-player.i);
        }

        if(player.i-cameraY>scrollMarginY+scrollHeight-player._fldint && player.i>player.c) {
            cameraY+=(player.i-player.c);
        }

        // camera lock on track borders
        if(cameraX<0)
            cameraX=0;

        // The upper clamps run last, so on a map narrower than the screen the camera ends
        // negative.
        if(cameraY<0)
            cameraY=0;

        if(cameraX+screenWidth>a._fldint*a._fldfor[raceIndex][0])
            cameraX=a._fldint*a._fldfor[raceIndex][0]-screenWidth;

        if(cameraY+screenHeight>a._fldint*a._fldfor[raceIndex][1])
            cameraY=a._fldint*a._fldfor[raceIndex][1]-screenHeight;
        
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
                        aX = this.player.j;
                        aY = this.player.i;                        
                    }
                    else {
                        aX = this.opponents[i-1].j;
                        aY = this.opponents[i-1].i;
                    }                    
                    
                    int bX, bY;
                    // second car (0 = player)
                    if (k == 0) {
                        bX = this.player.j;  
                        bY = this.player.i;
                    }
                    else {
                        bX = this.opponents[k-1].j;
                        bY = this.opponents[k-1].i;
                    }                                
                
                    // x and y distance between the car centers
                    int distanceX = Math.max(aX+this.player._fldint/2, bX+this.player._fldint/2) - Math.min(aX+this.player._fldint/2, bX+this.player._fldint/2);
                    int distanceY = Math.max(aY+this.player._fldint/2, bY+this.player._fldint/2) - Math.min(aY+this.player._fldint/2, bY+this.player._fldint/2);
                    // Every car uses the player's _fldint. With a size of 16, contact means d.a of
                    // the squared offsets is below 12.
                    int  carWidth = this.player._fldint-4;
                    double carDistance = d.a((distanceX*distanceX + distanceY*distanceY));                                                        
                    // collision: push the car away from the contact point
                    if(carDistance < carWidth) {
                        // The push is a third of the offset from this point, using integer
                        // division that rounds toward zero.
                        int newX =  Math.min(aX, bX) + Math.abs(distanceX);
                        int newY =  Math.min(aY, bY) + Math.abs(distanceY);
                        if(i==0) {
                            // The player's h is not reduced by a contact; an opponent loses 2 on
                            // each visit.
                            player.e=player.h;                            
                            player._flddo= (int)(player.j-newX)/3;
                            player._fldif= (int)(player.i-newY)/3;                            
                            
                            DeviceControl.startVibra(100,50);
                        }
                        else {
                            opponents[i-1].h-=2;
                            opponents[i-1].e=opponents[i-1].h;                            
                            opponents[i-1]._flddo=(int)(opponents[i-1].j-newX)/3;
                            opponents[i-1]._fldif=(int)(opponents[i-1].i-newY)/3;
                        }
                    }
                }
            }
        }
        System.gc();
    }
}
