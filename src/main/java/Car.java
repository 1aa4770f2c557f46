/**
 * Models a car's position, speed and lap progress on a tile grid described by Track's per-track
 * tables, indexed by track. move shifts x and y by speed along direction 0 to 15 and clamps them
 * to the grid. updateCell maps the car's centre to a tile and an 8-pixel sub-cell. checkTrack
 * matches tiles against Track.sequence to count laps and set offTrack and raceOver. drift adds a
 * fading sideways push, and accelerate, brake, coast and stop keep speed within its limits.
 */
class Car
{
	byte size = 30;

	int x = 0;
	int y = 0;
	int direction;
	int tileX;
	int tileY;
	int subX;
	int subY;
	int speed;
	int oldY;
	int oldX;
	int slide;
	int track;
	int lap;
	int lastTileX;
	int lastTileY;
	int sequenceIndex;
	int driftX;
	int driftY;
	int maxSpeed;
	
	
	byte acceleration = 1;
	int speedScale = 160;
	boolean offTrack = false;
	boolean limitSpeed = false;
	boolean raceOver = false;


	public Car(int x, int y, int maxSpeed, int direction, int raceTrack)
	{
	
		track = raceTrack;
		this.y = y;
		this.x = x;
		this.direction = direction;
		speed = 0;
		this.maxSpeed = maxSpeed;
		slide = 0;
		driftX = 0;
		driftY = 0;
		lap = 1;
		lastTileY = -1;
		lastTileX = -1;
		sequenceIndex = 0;
	
	
	}
	
	
	
	public void updateCell()
	{
		
		
	
		
		// The centre is x+size/2 (x+15 for size 30), divided by Track.tileSize to give the column,
		// which is clamped to the last column.
		tileX = (x+(size/2))/Track.tileSize;
		if (tileX >= Track.gridSize[track][0])
		{
			tileX = Track.gridSize[track][0] - 1;
		}
		
		tileY = (y+(size/2))/Track.tileSize;
		if (tileY >= Track.gridSize[track][1])
		{
			tileY = Track.gridSize[track][1] - 1;
		}
		
		// This is the centre's offset inside its tile in 8-pixel steps, capped at 9; an offset of
		// 85 gives 10, which becomes 9.
		subX = (x+(size/2)-(Track.tileSize*tileX))/8;
		if (subX >= 10)
		{
			subX = 9;
		}
		
		subY = (y+(size/2)-(Track.tileSize*tileY))/8;
		if (subY >= 10)
		{
			subY = 9;
		}
	
		System.gc();
		
		
	
		
	
	}
	
	void checkTrack(int r, int tx, int ty, int tile)
	{
		// The sequence is only tested when tileX or tileY differ from the tile stored by the
		// previous test.
		if ((tileY != lastTileY) || (tileX != lastTileX))
		{
			lastTileY = ty;
			lastTileX = tx;
			if (Track.sequence[track][sequenceIndex] == tile)
			{	
				// Matching the last entry wraps the index to 0 and counts a lap; with length 4, a
				// match at index 3 sets the index to 0 and adds 1 to lap.
				if (sequenceIndex == Track.sequenceLength[track]-1)
				{	
					sequenceIndex = 0;
					lap++;
				}
				else
				{
				
					sequenceIndex++;
				}
				offTrack = false;	
			}
			else
			{
				offTrack = true;
			}
		}
		// The race ends once lap exceeds Track.laps and at least one tile of that extra lap has
		// matched.
		if ((lap > Track.laps[track]) && (sequenceIndex >= 1))
		{
			raceOver = true;
		}
		
	
	}
	public void move()
	{

		
		oldY = y;
		oldX = x;

		
		// direction 6 gives quadrant 1 and step 2, so at speed 4 both y and x move by 4*2*100/160
		// = 5.
		int quadrant = direction/4;
		int quadrantStep = direction%4;
	
		if (quadrant == 0)
		{
			y -=(speed*quadrantStep*100)/speedScale;
			x -=(speed*(4-quadrantStep)*100)/speedScale;
		}
		else if (quadrant == 1)
		{
			y -=(speed*(4-quadrantStep)*100)/speedScale;
			x +=(speed*quadrantStep*100)/speedScale;
		}
		else if (quadrant == 2)
		{
			y +=(speed*quadrantStep*100)/speedScale;
			x +=(speed*(4-quadrantStep)*100)/speedScale;
		}
		else if (quadrant == 3)
		{
			y +=(speed*(4-quadrantStep)*100)/speedScale;
			x -=(speed*quadrantStep*100)/speedScale;
		}
		
		
	
		// These checks keep the car's whole square inside the grid, between 1 and
		// tileSize*gridSize-size-1.
		if (y <= 0)
		{
			y = 1;
		}
		if (x <= 0)
		{
			x = 1;
		}
		if (x >= (Track.tileSize*Track.gridSize[track][0])-size)
		{
			x = (Track.tileSize*Track.gridSize[track][0])-size-1;
		}
		if (y >= (Track.tileSize*Track.gridSize[track][1])-size)
		{
			y = (Track.tileSize*Track.gridSize[track][1])-size-1;
		}
		
	
	}


	
	void drift()
	{
	
		// slide is capped at 3, pushes by its magnitude and then drops by 2, so 3 gives pushes of
		// 3, 1 and 1, then stops at -3.
		if (slide > -2)
		{
			if (slide > 3)
			{
				slide = 3;
				
			}
			y +=(driftY*Math.abs(slide)*100)/130;
			x +=(driftX*Math.abs(slide)*100)/130;

			slide -=2;
		}
		
	
	}
	
	void accelerate()
	{
		// With limitSpeed set, speed only rises while below 1, and a higher speed is kept as it
		// is.
		if (limitSpeed)
		{
			if (speed < 1)
			{
				speed+=acceleration;
			}
			
		}
		else
		{
			speed+=acceleration;	
		}	
		
		if (speed > maxSpeed)
		{
			speed = maxSpeed;	
		}
		
	}
	
	void brake()
	{
		// Braking can go down to -1, which moves the car backwards, while coast stops at 0.
		speed-=acceleration;
		if (speed < -1)
		{
			speed = -1;
		}
		
		
	}
	
	void coast()
	{
		speed-=acceleration;
		if (speed < 0)
		{
			speed = 0;
		}
		
		
	}
	
	void stop()
	{
		speed=0;
		
	}
	
	
	
}
