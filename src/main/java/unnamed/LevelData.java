package unnamed;

/**
 * The three trial levels, each 10 by 10 tiles of 30 px with a wall border one tile thick. Rows of
 * a level: 0 enemies (left, top, right, bottom of the patrol rectangle in pixels), 1 boxes (kind
 * per tile), 2 pickups (kind per tile, 6 is the exit), 3 gates (head centre, then segment
 * centres, each gate ending with -555), 4 beams (kind, then x, y of the first sprite), 5 floor
 * (width, then tile indices into floorTile.png), 6 player start centre.
 */
public final class LevelData {
	// floorTile.png: tile 1 is floor, tile 2 is wall
	private static final int[] floor = { 10,
			2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
			2, 1, 1, 1, 1, 1, 1, 1, 1, 2,
			2, 1, 1, 1, 1, 1, 1, 1, 1, 2,
			2, 1, 1, 1, 1, 1, 1, 1, 1, 2,
			2, 1, 1, 1, 1, 1, 1, 1, 1, 2,
			2, 1, 1, 1, 1, 1, 1, 1, 1, 2,
			2, 1, 1, 1, 1, 1, 1, 1, 1, 2,
			2, 1, 1, 1, 1, 1, 1, 1, 1, 2,
			2, 1, 1, 1, 1, 1, 1, 1, 1, 2,
			2, 2, 2, 2, 2, 2, 2, 2, 2, 2 };

	// A wall of boxes splits the level. Push the box left onto the segment at the left wall to
	// open the gate; an enemy guards the exit behind it. Every pickup lies along the left wall;
	// the kind 2 box moves only with bonus.
	private static final int[][] level1 = {
			{ 180, 150, 240, 240 },
			{
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 3, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 3, 0, 0, 0, 0,
				0, 0, 0, 1, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 3, 0, 0, 0, 0,
				0, 0, 0, 2, 0, 4, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 4, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 3, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 3, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 6, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 1, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 2, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 3, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 4, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 5, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 165, 105, 45, 105, -555 },
			{},
			floor,
			{ 45, 45 } };

	// Push both kind 1 boxes down onto the segments above the wall. Beam 7 guards the pocket at
	// the top right: the kind 2 box pushed up into it cuts it, the kind 1 box beside it is
	// destroyed.
	private static final int[][] level2 = {
			{ 90, 210, 240, 240 },
			{
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 4, 4, 0, 0,
				0, 0, 0, 0, 0, 0, 4, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 1, 0, 1, 0, 0, 2, 1, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 4, 4, 4, 4, 4, 0, 4, 4, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 2, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 5, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 6, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 195, 195, 75, 165, 135, 165, -555 },
			{ 7, 210, 60 },
			floor,
			{ 45, 45 } };

	// Push the kind 1 box down into beam 8 to cut it, go down past it and push the lower box left
	// onto the segment, then come back up through the gate. The kind 2 box is destroyed by the
	// beam. Two enemies guard the way to the exit.
	private static final int[][] level3 = {
			{ 180, 30, 240, 90, 150, 180, 210, 240 },
			{
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 3, 0, 0, 0, 0, 0,
				0, 0, 0, 2, 3, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 1, 0, 3, 0, 0, 0, 0, 0,
				0, 3, 0, 0, 3, 0, 0, 0, 0, 0,
				0, 0, 3, 0, 4, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 4, 0, 0, 0, 0, 0,
				0, 0, 1, 0, 4, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 5, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 1, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 6, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 135, 105, 45, 255, -555 },
			{ 8, 60, 150 },
			floor,
			{ 45, 45 } };

	public final int[][] loadLevel(int levelID) {
		switch (levelID) {
		case 2:
			return level2;
		case 3:
			return level3;
		default:
			return level1;
		}
	}
}
