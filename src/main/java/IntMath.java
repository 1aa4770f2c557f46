class IntMath 
{

  public static int sqrt(int x) 
  {
    if (x < 0) 
    {
      return 0; // undefined
    }
    if (x < 3) 
    {
      return 1;
    }
    x = x-1;
    // Newton iteration on x-1, rounding each step up
    int s = x;
    int s1 = 0;
    // Example: 10 becomes 9, and s runs 9, 5, 3, then stops.
    while (s != s1) 
    {
      s1 = s;
      s = (s1 + (x/s1) + 1)/2;
    }
    return s;
  }

}
