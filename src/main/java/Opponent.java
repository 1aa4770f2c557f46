/**
 * Adds map-based steering on top of Car.
 */
class Opponent extends Car  {

    public Opponent(int startingX, int startingY, int trackMinPos, int trackMaxPos, int raceIndex) {        
        super(startingX, startingY, trackMinPos, trackMaxPos, raceIndex);
    }        
        
    /**
     * Changes the heading (direction, 0..15) when the road ahead is blocked,
     * choosing the turn from the tile the car is on.
     */
    public void steer(int carTile) {
        // The scan starts one tile out (rotation) and stops after step scanLength, so at most three
        // steps are checked.
        int rotation = 1;
        int scanLength = 3;                
                
        int blocked = -1;
        // Any result other than -1, including 0 at a border or on tile 8, counts as blocked.
        blocked = findBlockedStep(carTile,subX,subY,direction,rotation,scanLength);
        if (blocked != -1) {
            
            // Headings stay in 0..15: 0 can wrap to 15, 15 to 0, and case 8 on tile 4 jumps by two
            // to 10.
            switch (direction) {
                
                case 0: 
                    if (carTile == 1)
                        direction++;
                    else
                        direction = 15;
                    break;

                case 1: 
                case 2: 
                case 3:
                    if (carTile == 1 || carTile == 0 || carTile == 6)                            
                        direction++;
                    else
                        direction--;
                    break;
                        
                case 4: 
                    if (carTile == 3) // swerve evitamento            
                        direction--;                           
                    else
                        direction++;               
                    break;
                    
                case 5: 
                case 6: 
                case 7:
                    if (carTile == 1 || carTile == 0 || carTile == 4 || carTile == 6) // swerve evitamento
                        direction++;
                    else
                        direction--;
                    break;
                        
                case 8:  
                    if (carTile == 3) // swerve evitamento     
                        direction++;
                    else if (carTile == 4)   
                        direction+=2;
                    else                    
                        direction--;
                    break;
                
                case 9: 
                case 10: 
                case 11:
                    if (carTile == 1 || carTile == 4) // swerve evitamento
                        direction--;
                    else
                    direction++;
                    break;
                    
                case 12: 
                    if (carTile == 2) // swerve evitamento
                        direction++;
                    else
                        direction--;
                    break;
                
                case 13: 
                case 14: 
                    if (carTile == 0 || carTile == 6) // swerve evitamento
                        direction--;
                    else
                        direction++;
                    break;
                    
                case 15:
                    if (carTile == 0 || carTile == 6) // swerve evitamento      
                        direction--;
                    else
                        direction = 0;
                    break;                
            }
        }
    }
    
    /**
     * Scans the map from (x, y) along the heading rotateAngle, up to direction steps.
     * Returns the step at which a blocked tile is found, 0 when the start tile is 8
     * or for some headings at the map border, and -1 when nothing blocks the way.
     */
    public int findBlockedStep(int carTile, int x, int y, int rotateAngle, int rotation, int direction) {        
        // la casella di partenza e' gia' bloccata
        if (carTile == 8)
            return 0;
        // Heading 0 scans along -x, 4 along -y, 8 along +x and 12 along +y. The three headings
        // between each pair scan the matching diagonal.
        switch (rotateAngle) {
            // vi
            case 0:     
                // At the border the straight headings return -1 (clear) and the diagonal ones
                // return 0 (blocked). The scan treats 10 as the map limit in x and y.
                if(x-rotation < 0)
                    return -1;      
                if (Track.free(carTile,x-rotation,y) == 0) {
                    return rotation;
                }
                else {                    
                    if (rotation < direction) { 
                        // The moved coordinate is passed on with a larger step, so offsets add up:
                        // from x, steps 1, 2 and 3 check x-1, x-3 and x-6.
                        return findBlockedStep(carTile, x-rotation,y,rotateAngle, rotation+1, direction);                        
                    }
                    else { // (rotation == direction)
                        return -1; // non bloccato
                    }
                }
                
            
            // su vi
            case 1:     
            case 2:     
            case 3:     
                if(x-rotation < 0 || y-rotation < 0)
                    return 0;                              
                
                if (Track.free(carTile,x-rotation,y-rotation) == 0) {
                    return rotation;
                }
                else {                    
                    if (rotation < direction) { 
                        return findBlockedStep(carTile, x-rotation, y-rotation,rotateAngle, rotation+1, direction);                        
                    }
                    else { // (rotation == direction)
                        return -1;
                    }
                }
                
            // su
            case 4:      
                if(y-rotation < 0)
                    return -1;
                if (Track.free(carTile,x,y-rotation) == 0) {
                    return rotation;
                }
                else {                    
                    if (rotation < direction) { 
                        return findBlockedStep(carTile, x,y-rotation,rotateAngle, rotation+1, direction);                        
                    }
                    else { // (rotation == direction)
                        return -1;
                    }
                }
                
                
            // e su
            case 5:     
            case 6:     
            case 7:     
                // Unlike the other cases, row 0 counts as the border here.
                if(x+rotation >= 10 || y-rotation <= 0)
                    return 0;
                if (Track.free(carTile,x+rotation,y-rotation) == 0) {
                    return rotation;
                }
                else {                    
                    if (rotation < direction) { 
                        return findBlockedStep(carTile, x+rotation,y-rotation,rotateAngle, rotation+1, direction);                        
                    }
                    else { // (rotation == direction)
                        return -1;
                    }
                }
                
            // e
            case 8: 
                if(x+rotation >= 10)
                    return -1;
                if (Track.free(carTile,x+rotation,y) == 0) {
                    return rotation;
                }
                else {                    
                    if (rotation < direction) { 
                        return findBlockedStep(carTile, x+rotation,y,rotateAngle, rotation+1, direction);                        
                    }
                    else { // (rotation == direction)
                        return -1;
                    }
                }
                
            // e giu
            case 9:                 
            case 10:                 
            case 11:                 
                if(x+rotation >= 10 || y+rotation >= 10)
                    return 0;
                if (Track.free(carTile,x+rotation,y+rotation) == 0) {
                    return rotation;
                }
                else {                    
                    if (rotation < direction) { 
                        return findBlockedStep(carTile, x+rotation,y+rotation,rotateAngle, rotation+1, direction);                        
                    }
                    else { // (rotation == direction)
                        return -1;
                    }
                }
                
                
            // giu
            case 12: 
                if(y+rotation >= 10)
                    return -1;
                if (Track.free(carTile,x,y+rotation) == 0) {
                    return rotation;
                }
                else {                    
                    if (rotation < direction) { 
                        return findBlockedStep(carTile, x,y+rotation,rotateAngle, rotation+1, direction);                        
                    }
                    else { // (rotation == direction)
                        return -1;
                    }
                }
                
            // vi giu
            case 13: 
            case 14: 
            case 15: 
                if(x-rotation < 0 || y+rotation >= 10)
                    return 0;
                if (Track.free(carTile,x-rotation,y+rotation) == 0) {
                    return rotation;
                }
                else {                    
                    if (rotation < direction) { 
                        return findBlockedStep(carTile, x-rotation,y+rotation,rotateAngle, rotation+1, direction);                        
                    }
                    else { // (rotation == direction)
                        return -1;
                    }
                }                                
        }               
        
        return -1;
    }
}
