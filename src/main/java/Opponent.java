/**
 * Adds map-based steering on top of Car.
 */
class Opponent extends Car  {

    /**
     * All position, speed and heading state lives in Car. Opponent only adds the steering decision
     * made by steer and its scan helper.
     */
    public Opponent(int startingX, int startingY, int maxSpeed, int direction, int raceIndex) {        
        super(startingX, startingY, maxSpeed, direction, raceIndex);
    }        
        
    /**
     * Changes the heading (direction, 0..15) when the road ahead is blocked,
     * choosing the turn from the tile the car is on.
     */
    public void steer(int carTile) {
        // The scan starts one sub-cell out (step) and stops after step scanLength, so at most three
        // steps are checked.
        int step = 1;
        int scanLength = 3;                
                
        // Any result other than -1 triggers a turn. That includes the 0 returned for start tile 8
        // and for diagonal headings at the map border.
        int blocked = findBlockedStep(carTile,subX,subY,direction,step,scanLength);
        if (blocked != -1) {
            
            // Headings run 0..15. findBlockedStep scans decreasing x for 0, decreasing y for 4,
            // increasing x for 8 and increasing y for 12. Each case turns one step, except heading
            // 8 on tile 4, and the tile picks the side. Checked case by case, direction stays
            // within 0..15, with 0 and 15 wrapping to each other.
            switch (direction) {
                
                case 0: 
                    // Example: heading 0 on tile 1 turns to 1. On any other tile it wraps to 15
                    // instead of going to -1.
                    if (carTile == 1)
                        direction++;
                    else
                        direction = 15;
                    break;

                case 1: 
                case 2: 
                case 3:
                    // For headings 1..3, incrementing turns toward 4 and decrementing turns toward
                    // 0.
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
                        
                // Heading 8 on tile 4 jumps two steps to 10, skipping 9. On tile 3 it goes to 9,
                // and on any other tile to 7.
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
                    
                // Heading 15 wraps to 0 rather than 16, unless the tile is 0 or 6, where it goes
                // to 14.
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
     * Scans the map from (x, y) along heading, up to scanLength steps.
     * Returns the step at which a blocked sub-cell is found, 0 when the start tile is 8
     * or for some headings at the map border, and -1 when nothing blocks the way.
     */
    public int findBlockedStep(int carTile, int x, int y, int heading, int step, int scanLength) {        
        // la casella di partenza e' gia' bloccata
        if (carTile == 8)
            return 0;
        // Sixteen headings map to eight scan directions. 0, 4, 8 and 12 scan straight along one
        // axis. 1..3, 5..7, 9..11 and 13..15 each share a diagonal that moves on both axes per
        // step.
        switch (heading) {
            // vi
            case 0:     
                // Straight headings that would leave the grid return -1, so steer sees no block.
                // Diagonal headings at the border return 0 instead and do trigger a turn.
                if(x-step < 0)
                    return -1;      
                // A 0 from Track.free counts as blocked. The step number is returned, not the
                // distance, so a block found at the third check returns 3.
                if (Track.free(carTile,x-step,y) == 0) {
                    return step;
                }
                else {                    
                    if (step < scanLength) { 
                        // The next call starts from the cell just checked and passes step+1, so
                        // the offsets add up. From x = 9, the checks fall on x = 8, 6 and 3.
                        return findBlockedStep(carTile, x-step,y,heading, step+1, scanLength);                        
                    }
                    else { // (step == scanLength)
                        // Reached when the check at step scanLength finds its sub-cell free,
                        // ending the scan with no block.
                        return -1; // non bloccato
                    }
                }
                
            
            // su vi
            case 1:     
            case 2:     
            case 3:     
                if(x-step < 0 || y-step < 0)
                    return 0;                              
                
                if (Track.free(carTile,x-step,y-step) == 0) {
                    return step;
                }
                else {                    
                    if (step < scanLength) { 
                        return findBlockedStep(carTile, x-step, y-step,heading, step+1, scanLength);                        
                    }
                    else { // (step == scanLength)
                        return -1;
                    }
                }
                
            // su
            case 4:      
                if(y-step < 0)
                    return -1;
                if (Track.free(carTile,x,y-step) == 0) {
                    return step;
                }
                else {                    
                    if (step < scanLength) { 
                        return findBlockedStep(carTile, x,y-step,heading, step+1, scanLength);                        
                    }
                    else { // (step == scanLength)
                        return -1;
                    }
                }
                
                
            // e su
            case 5:     
            case 6:     
            case 7:     
                // Sub-cell coordinates are bounded to 0..9 here. An x at 10 or beyond, or a y at 0
                // or below, ends the scan with 0, which steer treats as blocked.
                if(x+step >= 10 || y-step <= 0)
                    return 0;
                if (Track.free(carTile,x+step,y-step) == 0) {
                    return step;
                }
                else {                    
                    if (step < scanLength) { 
                        return findBlockedStep(carTile, x+step,y-step,heading, step+1, scanLength);                        
                    }
                    else { // (step == scanLength)
                        return -1;
                    }
                }
                
            // e
            case 8: 
                // As with heading 0, running off the grid along increasing x reports no block and
                // leaves the heading unchanged.
                if(x+step >= 10)
                    return -1;
                if (Track.free(carTile,x+step,y) == 0) {
                    return step;
                }
                else {                    
                    if (step < scanLength) { 
                        return findBlockedStep(carTile, x+step,y,heading, step+1, scanLength);                        
                    }
                    else { // (step == scanLength)
                        return -1;
                    }
                }
                
            // e giu
            case 9:                 
            case 10:                 
            case 11:                 
                if(x+step >= 10 || y+step >= 10)
                    return 0;
                if (Track.free(carTile,x+step,y+step) == 0) {
                    return step;
                }
                else {                    
                    if (step < scanLength) { 
                        return findBlockedStep(carTile, x+step,y+step,heading, step+1, scanLength);                        
                    }
                    else { // (step == scanLength)
                        return -1;
                    }
                }
                
                
            // giu
            case 12: 
                // Scanning along increasing y stops with -1 once y+step reaches 10, so the border
                // itself never turns the car on this heading.
                if(y+step >= 10)
                    return -1;
                if (Track.free(carTile,x,y+step) == 0) {
                    return step;
                }
                else {                    
                    if (step < scanLength) { 
                        return findBlockedStep(carTile, x,y+step,heading, step+1, scanLength);                        
                    }
                    else { // (step == scanLength)
                        return -1;
                    }
                }
                
            // vi giu
            case 13: 
            case 14: 
            case 15: 
                if(x-step < 0 || y+step >= 10)
                    return 0;
                if (Track.free(carTile,x-step,y+step) == 0) {
                    return step;
                }
                else {                    
                    if (step < scanLength) { 
                        return findBlockedStep(carTile, x-step,y+step,heading, step+1, scanLength);                        
                    }
                    else { // (step == scanLength)
                        return -1;
                    }
                }                                
        }               
        
        // Reached only for a heading outside 0..15, which is reported as not blocked, so steer
        // makes no turn.
        return -1;
    }
}
