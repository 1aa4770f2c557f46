/**
 * A Car steered by four flags. handleInput accelerates or brakes as flagged, then turns one step
 * left or right. direction wraps between 0 and 15, so it stays within the sixteen headings that
 * Car.move splits into four quadrants.
 */
class PlayerCar extends Car
{

	boolean accelerating;
	boolean braking;
	boolean turningLeft;
	boolean turningRight;


	public PlayerCar(int x, int y, int maxSpeed, int direction, int raceTrack)
	{

		super(x, y, maxSpeed, direction, raceTrack); 
		
		accelerating = false;
		braking = false;
		turningLeft = false;
		turningRight = false;
	
	
	}
	
	
	public void handleInput()
	{
	

		if (accelerating == true)
		{
			this.accelerate();
		}
		
		if (braking == true)
		{
			this.brake();
		}
		
		if (turningLeft)
		{
			if (direction == 0)
			{
				direction = 15;
			}
			else
			{
				direction--;	
			}
		}
		if (turningRight)
		{
			if (direction == 15)
			{
				direction = 0;
			}
			else
			{
				direction++;
			}
		}




	}


}
