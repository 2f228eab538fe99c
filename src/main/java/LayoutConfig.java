/**
 * Layout constants computed once, when the interface is initialized, from the screen size and a
 * base size of 16 that most of the other values scale.
 */
interface LayoutConfig
{
	int bottomMargin = GameCanvas.getScreenWidth() - 30;
	int centerX = GameCanvas.getScreenHeight() >> 1;
	/**
	 * bottomMargin is the width minus 30, so this is always 15.
	 */
	int centerY = (GameCanvas.getScreenWidth() - bottomMargin) >> 1;
	int topMargin = GameCanvas.getScreenWidth() - 180;
	
	int pathPoints[] = {
			30, 300, 
			30, 360, 
			60, 440, 
			160, 510, 
			210, 510, 
			260, 500, 
			300, 480, 
			260, 560, 
			290, 370, 
			260, 280,};
	
	int baseSize = initTileSize();
	int frameDelay = 1000 / baseSize;
	int threeTiles = baseSize * 3;
	int threeTilesB = baseSize * 3;
	/**
	 * 255 / 11 gives 23, and frameDelay's 1000 / 16 truncates to 62.
	 */
	int fadeStep = 255 / (baseSize - 5);
	int fourTiles = baseSize << 2;
	int halfTile = baseSize >> 1;
	/**
	 * baseSize is declared above this field, so it already holds 16 when initDefaultLabel reads
	 * it.
	 */
	int defaultLabel = initDefaultLabel();
	int tileSize = baseSize;
	int tenTiles = baseSize * 10;
	int doubleTile = baseSize << 1;
	int twentyTiles = baseSize * 20;
	int baseRate = baseSize;
	int unitSize = baseSize;
	int buildDelay = baseSize;

	static int initTileSize() { return 16; }

	// The label array is built but the base size is what is returned
	static int initDefaultLabel() {
		int[] labels = new int[2];
		labels[0] = 1002;
		labels[1] = 1001;
		return baseSize;
	}
}
