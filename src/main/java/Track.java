/**
 * The track data. A tile is tileSize pixels square and holds 10 x 10 sub-cells of 8 pixels. Tile
 * values: 0 joins south and east, 1 north and east, 2 north and west, 3 west and south, 4 runs east
 * to west, 6 north to south, 7 is the start line on an east-west straight (read as 4), 8 is off the
 * road. Every track starts in column 1 of row 0 and runs clockwise.
 */
class Track
{
	static int tileSize = 80;

	/** Per track {columns, rows}. */
	static int[][] gridSize = {{4, 3}, {5, 3}, {4, 4}, {5, 4}, {6, 4}};

	/** Per track the tiles, [row][column]. */
	static int[][][] tiles = {
		{{0, 7, 4, 3},
		 {6, 8, 8, 6},
		 {1, 4, 4, 2}},
		{{0, 7, 4, 4, 3},
		 {6, 8, 8, 8, 6},
		 {1, 4, 4, 4, 2}},
		{{0, 7, 4, 3},
		 {6, 8, 8, 6},
		 {6, 8, 8, 6},
		 {1, 4, 4, 2}},
		{{0, 7, 4, 4, 3},
		 {6, 8, 8, 8, 6},
		 {1, 3, 8, 0, 2},
		 {8, 1, 4, 2, 8}},
		{{0, 7, 3, 8, 0, 3},
		 {6, 8, 1, 4, 2, 6},
		 {6, 8, 8, 8, 8, 6},
		 {1, 4, 4, 4, 4, 2}}};

	/** Per track the tile values one lap passes through, from the start tile. */
	static int[][] sequence = {
		{4, 4, 3, 6, 2, 4, 4, 1, 6, 0},
		{4, 4, 4, 3, 6, 2, 4, 4, 4, 1, 6, 0},
		{4, 4, 3, 6, 6, 2, 4, 4, 1, 6, 6, 0},
		{4, 4, 4, 3, 6, 2, 0, 2, 4, 1, 3, 1, 6, 0},
		{4, 3, 1, 4, 2, 0, 3, 6, 6, 2, 4, 4, 4, 4, 1, 6, 6, 0}};

	/** Per track the length of its lap sequence. */
	static int[] sequenceLength = {10, 12, 12, 14, 18};

	/** Per track the laps of a race. */
	static int[] laps = {1, 1, 1, 1, 1};

	/** Per tile value its open sides as bits: 1 north, 2 east, 4 south, 8 west. */
	static int[] openSides = {6, 3, 9, 12, 10, 0, 5, 10, 0};

	/**
	 * Whether sub-cell (x, y) of a tile value is free: 1 free, 0 blocked. The road is a band of
	 * sub-cells 2..7 wide through the centre and out of each open side.
	 */
	static byte free(int tile, int x, int y)
	{
		int side = 0;
		if (y >= 2 && y <= 7)
		{
			side = x < 2 ? 8 : x > 7 ? 2 : 15;
		}
		else if (x >= 2 && x <= 7)
		{
			side = y < 2 ? 1 : 4;
		}
		return (byte) ((openSides[tile] & side) == 0 ? 0 : 1);
	}
}
