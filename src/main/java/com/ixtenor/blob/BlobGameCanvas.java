/*
 * Runs a six-by-six sliding-blob puzzle on a 176 by 208 full-screen canvas. Each fire press
 * rotates one whole row or column by a cell. Runs of three or more equal blobs flash and clear,
 * blobs above gaps fall, and random blobs drop in from the top. One thread, created by startGame,
 * runs run(): each frame advances a state machine held in the static state byte, repaints
 * synchronously through paint, and sleeps so frames last about 50 ms. keyPressed and keyReleased
 * only set flag bytes, which the update code reads and clears. paint also advances shared state
 * such as refillStarting and comboCount, so the update, paint order matters. Images are assembled
 * by loadImages from chunked resource packs, text comes from a '$'-keyed string table, and the
 * sound setting and a 30-entry high-score table persist in the record stores "blobopt" and "blob".
 */
package com.ixtenor.blob;

import com.ixtenor.pixelmaster.MidiPlayer;
import com.ixtenor.pixelmaster.PixelGrid;
import com.ixtenor.pixelmaster.ResourceLoader;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Almost every field is static, so the canvas, its game thread and the static helpers all work on
 * one shared copy of the game; a second instance would overwrite the same fields.
 */
public final class BlobGameCanvas extends FullCanvas implements Runnable {
	
	/**
	 * Assigned only by startGame, and only while still null. The loop in run() keeps going while
	 * paused and merely skips its update step, so pause and resume flip running rather than
	 * starting a new thread.
	 */
	volatile Thread gameThread = null;
	
	/**
	 * Game state. Is the game running?
	 */
	static boolean running = false;
	/**
	 * Is game just started?
	 */
	static boolean notStarted = true;
	/**
	 * Has the game been shut down?
	 */
	static boolean exiting = false;
	/**
	 * Array of all the images needed in the game, so that the resources are not streamed and read many times in the course of the game.
	 */
	static Image[] images;
	/**
	 * Number of images loaded so far.
	 */
	static int imageCount;
	/**
	 * Used to store and read an integer to a byte array.
	 */
	byte[] intBuffer = { 0, 0, 0, 0 };
	
	/**
	 * The single store that openRecordStore opens and that saveRecord, readRecord and
	 * closeRecordStore act on. Callers open, read or write, then close before touching another
	 * named store, because opening a second store replaces this reference.
	 */
	static RecordStore recordStore;
	/**
	 * Buffers used to temporarily store images from resources for processing (ie. PNG files in resources converted to/from byte arrays).
	 */
	static byte[] ihdrBuffer, plteBuffer, trnsBuffer, frameBuffer;
	/**
	 * Length of the parts used for loading images in the game (ihdr, plte, trns and the whole assembled PNG).
	 */
	public static int ihdrLength, plteLength, trnsLength, frameDataLength;
	/**
	 * Game state variables. State 0 = Initialisation, 1 = language menu, 2 = data loading, 3 = Main menu, 4 = howtoplay, 5 = about, 6 = high scores, 7 = high score name entry, 8 = in-game menu, 9 = image loading 10 = gameplay init 11 = game on 12 = game over
	 */
	static byte state;
	/**
	 * Variables used in game initialisation.
	 */
	static byte difficulty = 1;
	/**
	 * Set once state 9 has loaded the gameplay images and built the board arrays. Every later game
	 * goes from state 9 straight to state 10 without loading again.
	 */
	static boolean assetsLoaded;
	/**
	 * A byte array for storing the colour blobs in the grid. Each cell holds an integer value between 0 (no piece) and 6
	 */
	static byte[][] grid;
	/**
	 * Variables related to the position of the grid on screen.
	 */
	static int gridX, gridY;
	/**
	 * Variables used in the game logic.
	 */
	static byte[] tempRow;
	/**
	 * checkMatches sets matchPending on every call, and the fall step in state 11 runs only while
	 * both flags are set. fallPending means some cleared cell still has blobs above it, and it
	 * stays set across frames while they drop one row per slide.
	 */
	static boolean matchPending, fallPending;
	/**
	 * Random colours 1 to 6 for the refill, indexed [row][col]. Only rows below columnHeights[col]
	 * are used, and they are copied into the grid once the drop animation has finished.
	 */
	static byte[][] pendingColumns;
	/**
	 * Number of empty cells in each column when a refill is queued. A refill is only queued when
	 * nothing can fall, so those empty cells are the top rows of the column.
	 */
	static byte[] columnHeights;
	static int[] columnCounts;
	/**
	 * How far each column's incoming blobs still sit above their final place, in 13-bit
	 * fixed-point pixels. It starts at (columnHeights * BLOB_SIZE) << 13, so 3 empty cells give 66
	 * << 13 = 540672, and it counts down by slideSpeed each frame.
	 */
	static int[] columnOffsets;
	/**
	 * Game variables.
	 */
	static boolean refilling, refillStarting;
	/**
	 * Bounds of the run checkMatches found, with start inclusive and end exclusive. matchRow holds
	 * the row of a horizontal run but the column of a vertical run.
	 */
	static int matchStart, matchEnd, matchRow;
	/**
	 * Per-cell animation state using the CELLS_* values. It picks the image frame paint draws and
	 * decides whether the cell's blink timer runs.
	 */
	static byte[][] cellState;
	/**
	 * Values below CELLS_SLIDING_FROM_RIGHT count as resting for the blink timer. CELLS_MATCH is
	 * numerically above the sliding values, so any test for sliding must exclude it explicitly, as
	 * paint does.
	 */
	static final byte CELLS_IDLE = 0, CELLS_BLINK = 1, CELLS_MATCH = 6;
	/**
	 * Each name gives the side the blob enters from on screen. FROM_LEFT shifts the row one cell
	 * right and FROM_TOP shifts the column one cell down; FROM_RIGHT and FROM_BOTTOM shift the
	 * opposite ways.
	 */
	static final byte CELLS_SLIDING_FROM_RIGHT = 2, CELLS_SLIDING_FROM_LEFT = 3, CELLS_SLIDING_FROM_BOTTOM = 4, CELLS_SLIDING_FROM_TOP = 5;
	static int moveType; // sliding direction, same values as the CELLS_SLIDING_* states
	/**
	 * slideOffset runs from 0 to BLOB_SIZE << 13, one full cell in 13-bit fixed point. slideSpeed
	 * is reset each frame to frameTime << 6, which is the frame's milliseconds << 9. A 50 ms frame
	 * therefore adds 25600, and a full slide of 180224 takes 8 frames of about 3.1 pixels each.
	 */
	static int slideSpeed = 2, slideOffset;
	/**
	 * True while a row, a column or falling blobs are animating. The pointer, the turn counter and
	 * the time counter only advance once this is false.
	 */
	static boolean moving;
	/**
	 * Result of the latest checkMatches, and forced true when clear attack is completed so the
	 * whole board flashes. While it is set, state 11 runs the flash-and-clear sequence.
	 */
	static boolean matchAny;
	/**
	 * Variables used for animating matching cells.
	 */
	static int flashTimer, flashPhase;
	/**
	 * Per-cell blink counter, incremented every frame while the cell rests and holds a blob. At 0
	 * the cell blinks; at 4 it rests again and is reset to a random value from -255 to 0. Blinks
	 * therefore last 4 frames and pauses up to 255 frames; a draw of 0 skips that blink.
	 */
	static int[][] cellTimers;
	/**
	 * 1 means paint must draw the cell on the next frame. paint clears it for resting and empty
	 * cells, but leaves it set on sliding and matched cells so they are redrawn every frame.
	 */
	static byte[][] cellDirty;
	/**
	 * Variables used for selecting the correct coloured cells (the actual blobs of colour that can be cleared, not the cells in the grid).
	 */
	static int blobsStart, cellFrame, animFrame, animTick;
	/**
	 * Variables used for animating the pointers.
	 */
	static int pointersStart, menuPointerStart;
	/**
	 * cursorRow - the row chosen by the pointer beside the grid.
	 * cursorCol - the column chosen by the pointer above or below the grid.
	 * cursorSide - left/top (0) or right/bottom (1) side of the grid.
	 * cursorMode - the type of pointer displayed.
	 * cursorOnColumns - 0 pointer beside the rows, 1 pointer above or below the columns.
	 */
	static int cursorRow, cursorCol;
	static byte cursorOnColumns, cursorSide;
	/**
	 * cursorMode is 0 for the pointer on the left, 1 below, 2 on the right and 3 above. paint uses
	 * it directly as the pointer image offset, and as tilesStart + 10 + cursorMode for the
	 * highlighted border tile. cursorX and cursorY are the pointer's screen position;
	 * hintDirection and hintOffset make it bob along its axis.
	 */
	static int cursorMode, cursorX, cursorY, hintDirection, hintOffset;
	/**
	 * Game graphics variables.
	 */
	static int tilesStart;
	/**
	 * Two 8 by 8 tile maps filled from the same field data. paint draws only floor tiles 8 and 9
	 * from floorMap and every other tile from borderMap. markUnvisited(col, row) is called
	 * wherever a tile must be repainted, and tile (c, r) lies under grid cell [r - 1][c - 1].
	 */
	static PixelGrid floorMap, borderMap;
	/**
	 * Screen y of the maps' tile row 0. gridY, the first blob row, is one BLOB_SIZE lower at 44,
	 * and the score header fills the 22 pixels above gridTop.
	 */
	static int gridTop;
	static int counterBoxImage;
	static int scoreDigitsStart;
	/**
	 * Chain level 1 to 9 awarded to each matched cell. It is shown as the popup image
	 * scoreDigitsStart + level - 1 while showScorePopups is set.
	 */
	static int[][] cellScores;
	/**
	 * showScorePopups turns on after the first flash phase. The next fall step, slide start or
	 * refill start turns it off, zeroing cellScores and, outside clear attack, raising comboCount
	 * by one up to 8. In clear attack the per-move settling clears it instead.
	 */
	static boolean showScorePopups, redrawScore;
	/**
	 * Seven score digits, a colon, and two digits of time, turns or moves. paint draws each
	 * character from the numbers images by its offset from '0'; ':' minus '0' is 10, which is the
	 * colon image.
	 */
	static String scoreText = "0000000:00";
	static StringBuffer scoreBuffer;
	static int scoreTextWidth;
	/**
	 * Scoring variables.
	 */
	static int score, comboCount, pendingPoints, chainLevel;
	/**
	 * turnTick marks a turn attack move that costs a turn once the board rests; a move that scores
	 * clears it first, so scoring moves are free. clearAttackFlag asks clear attack to settle the
	 * score after the next settled frame.
	 */
	static boolean turnTick, clearAttackFlag, timeUp;
	/**
	 * timerTick counts milliseconds in states 0, 11 and 12. timeLeft holds seconds in time attack,
	 * turns in turn attack, and moves made in clear attack. newScoreRank is the table row earned
	 * by the last game, or -1.
	 */
	static int timeLeft, timerTick, newScoreRank;
	/**
	 * Number of blobs of each colour on the board, at index colour - 1. State 10 fills it and
	 * checkMatches decrements it, and clear attack ends once no colour has more than 2.
	 */
	static int[] colorCounts;
	static int gameOverImage;
	/**
	 * Menu, text and score variables.
	 */
	String language;
	/**
	 * Raw bytes of the chosen language's string table, at most 4096. stringByteCount, the number
	 * of non-zero bytes, bounds the search in loadStrings.
	 */
	static byte[] stringBytes;
	static int stringByteCount;
	static String[] menuItems;
	/**
	 * Help text wrapped by wrapText, with '£' at each line break for drawText. Setting it to null
	 * makes state 4 wrap the next page.
	 */
	static String textBuffer;
	/**
	 * Where the next help page starts: a character offset into paragraph textParagraph, saved by
	 * wrapText whenever a page overflows.
	 */
	static int textOffset;
	static int textParagraph;
	static boolean textOverflows;
	/**
	 * Tell paint which parts of a menu screen to repaint; paint clears them once it has drawn.
	 */
	static boolean redrawMenu, redrawFull;
	/**
	 * Shared by the language, main and in-game menus, and reset to 0 when switching between them.
	 */
	static int menuIndex;
	/**
	 * Main menu labels. The last two are the sound on and off value texts, so left and right cycle
	 * only over indices 0 to length - 3.
	 */
	static String[] menuLabels;
	static final String[] helpKeys = { "help", "help_modes" };
	static byte helpPage;
	/**
	 * In-game menu texts: [0] is the title, [1] to [3] are the three options, and the last two are
	 * the sound value texts. This gives menuIndex the range 0 to length - 4.
	 */
	static String[] gameMenuLabels;
	/**
	 * Set when play resumes from the in-game menu during a refill. That paint path skips the
	 * per-cell drawing, so this flag makes it draw every resting blob once.
	 */
	static boolean redrawBoardImage;
	static String anyKeyText;
	/**
	 * Game images - logo, hint and menu background.
	 */
	static Image logoImage, hintImage, menuBackground;
	/**
	 * Guards the 8 "hbg" background strips, which are loaded either from the high-score menu entry
	 * or from state 9, whichever comes first.
	 */
	static boolean backgroundLoaded;
	static int backgroundStart;
	/**
	 * High score variables.
	 */
	static final String[] modeNames = { "CLEAR ATTACK", "TURN ATTACK", "TIME ATTACK" };
	/**
	 * Which mode's table the high-score screen is showing: 0 to 2, the same order as modeNames and
	 * difficulty.
	 */
	static byte modeIndex;
	/**
	 * 30 names and 30 scores, ten per mode in difficulty order. Each block of ten is kept sorted
	 * from best to worst by insertHighScore.
	 */
	static String[] highScoreNames;
	/**
	 * The three letters being entered in state 7; it starts as "AAA".
	 */
	static StringBuffer nameBuffer;
	static int[] highScoreValues;
	static int nameCursor, letterIndex;
	/**
	 * Sound player object for background music.
	 */
	static MidiPlayer soundPlayer;
	/**
	 * Index in images of the first glyph of each font and of the score numbers. The glyphs follow
	 * the order drawText expects.
	 */
	static int bigFontStart, smallFontStart, numbersStart;
	/**
	 * Resource loader object for loading in image files (PNGs) packaged into a single resource file.
	 */
	static ResourceLoader resources;
	/**
	 * Parent MIDlet and frame timing.
	 */
	static GameMIDlet midlet;
	/**
	 * Length of the last frame in milliseconds << 3. frameTime >> 3 turns it back into
	 * milliseconds for timerTick.
	 */
	static int frameTime;
	long frameStartTime, frameDelta;
	/**
	 * Entry i is 0xFFF with bit i cleared, so ANDing it into keyMask drops the bit that keyPressed
	 * set for digit key i.
	 */
	static final int keyMaskTable[] = { 0XFFE, 0XFFD, 0XFFB, 0XFF7, 0XFEF, 0XFDF, 0XFBF, 0XF7F, 0XEFF, 0XDFF, 0XBFF, 0X7FF };
	static int keyMask;
	/**
	 * Random number generator.
	 */
	static Random random = new Random();
	/**
	 * Input flags. Each is 1 from keyPressed until keyReleased clears it or the update code
	 * consumes it by writing 0.
	 */
	static byte softKeyPressed, upPressed, downPressed, leftPressed, rightPressed, firePressed, anyKeyPressed;
	/**
	 * End image PNG chunk - for converting the IDHR, PLTE, TRNS and additional IDAT chunks read from resources into binary PNG images.
	 */
	static final short pngEndChunk[] = { 0, 0, 0, 0, 73, 69, 78, 68, 0xae, 0x42, 0x60, 0x82 };
	/**
	 * Temporaries used by the fixed point arithmetic.
	 */
	static long fixedA, fixedB;
	/**
	 * fixedMul and fixedDiv keep their working values in these shared statics rather than in
	 * locals.
	 */
	static int fixedResult;
	/**
	 * Sine and Cosine lookup tables (401 entries, arguments in steps of 128 in 13-bit fixed point).
	 */
	static int[] sinTable;
	/**
	 * Filled in the constructor from sinFixed and cosFixed at i << 7. Entry i stands for i * 128 /
	 * 8192 radians, so entry 400 is 51200, just under 2 * Pi.
	 */
	static int[] cosTable;
	
	/**
	 * Finds at most one horizontal run and one vertical run of three or more equal non-zero blobs,
	 * taking only the first row or column that holds a run and the first run in it. It marks their
	 * cells CELLS_MATCH, dirty and scored. Each newly marked cell raises chainLevel by one, capped
	 * at 9, and adds chainLevel * 10 to pendingPoints, so a three-run from level 0 earns 10 + 20 +
	 * 30 = 60. Returns true if either scan found a run; any other runs are found by later calls.
	 */
	public static final boolean checkMatches()
	{
		//check the rows (colours in a line horizontally)
		matchPending = true;
		matchAny = false;
		int runCount = 0;
		int matchingPrevious = 0;
		matchStart = -1;
		
		// runCount counts adjacent equal pairs, so it reaches 2 at the third blob of a run. After
		// a run is found, the next mismatch breaks out of the row, leaving matchEnd = col + 1 as
		// the exclusive end.
		for (int row = 0; row < 6; row++)
		{
			runCount = 0;
			matchStart = -1;
			//check from top down, left to right
			for (int col = 1; col < 6; col++)
			{
				// Empty cells (0) never match, so the holes left by a clear cannot form a run.
				if (grid[row][col] == grid[row][col - 1] && grid[row][col - 1] != 0)
				{
					runCount++;
					if (matchStart == -1)
					{
						matchStart = col - 1;
					}
					if (runCount >= 2)
					{
						matchAny = true;
						matchRow = row;
						matchEnd = col + 1;
					}
					else
					{
						matchAny = false;
					}
				}
				else if (matchAny == false)
				{
					runCount = 0;
					matchStart = -1;
				}
				else if (matchAny)
				{
					break;
				}
			}
			// stop at the first row holding a match
			if (matchAny)
			{
				break;
			}
		}
		// Marks the horizontal run. colorCounts needs grid values 1 to 6 here, indexed value - 1.
		if (matchAny)
		{
			for (int col = matchStart; col < matchEnd; col++)
			{
				//if there is a match
				colorCounts[grid[matchRow][col] - 1]--;
				// The cap of 9 matches the 9 popup digit images loaded as "scores".
				if (chainLevel < 9)
				{
					chainLevel++;
				}
				pendingPoints += chainLevel * 10;
				cellScores[matchRow][col] = chainLevel;
				cellState[matchRow][col] = CELLS_MATCH;
				cellDirty[matchRow][col] = 1;
			}
		}
		// The vertical scan reuses matchAny, so the horizontal result is kept here and ORed back
		// in before returning.
		matchingPrevious = matchAny ? 1 : 0;
		matchAny = false;
		runCount = 0;
		matchStart = -1;
		for (int col = 0; col < 6; col++)
		{
			runCount = 0;
			matchStart = -1;
			for (int row = 1; row < 6; row++)
			{
				if (grid[row][col] == grid[row - 1][col] && grid[row - 1][col] != 0)
				{
					runCount++;
					if (matchStart == -1)
						matchStart = row - 1;
					if (runCount >= 2)
					{
						matchAny = true;
						// For a vertical run, matchRow holds the column, and matchStart and
						// matchEnd are rows.
						matchRow = col;
						matchEnd = row + 1;
					}
					else
						matchAny = false;
				}
				else if (matchAny == false)
				{
					runCount = 0;
					matchStart = -1;
				}
				else if (matchAny)
					break;
			}
			// stop at the first column holding a match
			if (matchAny)
				break;
		}
		if (matchAny)
		{
			for (int row = matchStart; row < matchEnd; row++)
			{
				// A cell where both runs cross was already counted and scored by the horizontal
				// pass. It is only marked dirty again, so it is not scored twice.
				if (cellState[row][matchRow] != CELLS_MATCH)
				{
					colorCounts[grid[row][matchRow] - 1]--;
					if (chainLevel < 9)
						chainLevel++;
					pendingPoints += chainLevel * 10;
					cellScores[row][matchRow] = chainLevel;
					cellState[row][matchRow] = CELLS_MATCH;
				}
				cellDirty[row][matchRow] = 1;
			}
		}
		matchAny = matchingPrevious == 1 ? true : matchAny;
		return matchAny;
	}
	
	/**
	 * Reads and clears the direction and fire flags for the in-game pointer, which travels round
	 * all four sides of the board. Stepping past the last row or column moves the pointer onto the
	 * adjacent side. Fire marks the chosen row or column as sliding and sets moving, after which
	 * state 11 animates and rotates it. Each call also advances the bobbing hint offset.
	 */
	public final static void moveCursor()
	{
		// pointer beside the rows
		if (cursorOnColumns == 0)
		{
			//move left if pressed
			if (leftPressed != 0)
			{
				// Each flag is cleared as soon as it is read, so a held key moves the pointer only
				// once per press.
				leftPressed = 0;
				cursorSide = 0;
				// Marks the border tile at the pointer's old right-side position, so paint
				// repaints it and the old pointer disappears.
				borderMap.markUnvisited(borderMap.cols - 1, cursorRow + 1);
				// The left pointer sits in the border column left of gridX, a quarter of the
				// pointer width in from its edge.
				cursorX = gridX - (BLOB_SIZE) + (images[pointersStart].getWidth() >> 2);
				cursorMode = 0;
			}
			//move right if pressed
			if (rightPressed != 0)
			{
				rightPressed = 0;
				cursorSide = 1;
				borderMap.markUnvisited(0, cursorRow + 1);
				// The right pointer sits two pixels past the board's right edge, plus a quarter of
				// the pointer width.
				cursorX = gridX + (images[blobsStart].getWidth() * 6) + (images[pointersStart].getWidth() >> 2) + 2;
				cursorMode = 2;
			}
			//move up if pressed
			if (upPressed != 0)
			{
				upPressed = 0;
				//where are we now (left/right side)?
				if (cursorSide == 0)
					borderMap.markUnvisited(0, cursorRow + 1);
				if (cursorSide == 1)
					borderMap.markUnvisited(borderMap.cols - 1, cursorRow + 1);
				cursorRow -= 1;
				// Stepping above row 0 moves the pointer onto the top side: over column 0 from the
				// left side, or column 5 from the right side, so it stays at the same corner.
				if (cursorRow < 0)
				{
					if (cursorSide == 0)
					{
						cursorX = gridX + ((images[blobsStart].getWidth() - images[pointersStart].getWidth()) >> 1);
						cursorCol = 0;
					}
					if (cursorSide == 1)
					{
						cursorX = gridX + (5 * images[blobsStart].getWidth()) + ((images[blobsStart].getWidth() - images[pointersStart].getWidth()) >> 1);
						cursorCol = 5;
					}
					cursorY = gridY - (BLOB_SIZE) + (images[pointersStart].getHeight() >> 2);
					// In column mode cursorSide means 0 for above the board and 1 for below it.
					cursorOnColumns = 1;
					cursorSide = 0;
					cursorMode = 3;
				}
				else
				{
					cursorY = gridY + (cursorRow * images[blobsStart].getHeight()) + ((images[blobsStart].getHeight() - images[pointersStart].getHeight()) >> 1);
				}
			}
			//move down if pressed
			if (downPressed != 0)
			{
				downPressed = 0;
				if (cursorSide == 0)
					borderMap.markUnvisited(0, cursorRow + 1);
				if (cursorSide == 1)
					borderMap.markUnvisited(borderMap.cols - 1, cursorRow + 1);
				cursorRow += 1;
				// Stepping below row 5 moves the pointer under column 0 or 5, in the same way as
				// the top case.
				if (cursorRow >= 6)
				{
					if (cursorSide == 0)
					{
						cursorX = gridX + ((images[blobsStart].getWidth() - images[pointersStart].getWidth()) >> 1);
						cursorCol = 0;
					}
					if (cursorSide == 1)
					{
						cursorX = gridX + (5 * images[blobsStart].getWidth()) + ((images[blobsStart].getWidth() - images[pointersStart].getWidth()) >> 1);
						cursorCol = 5;
					}
					cursorY = gridY + (6 * images[blobsStart].getHeight()) + (images[pointersStart].getHeight() >> 2) + 2;
					cursorOnColumns = 1;
					cursorSide = 1;
					cursorMode = 1;
				}
				else
				{
					cursorY = gridY + (cursorRow * images[blobsStart].getHeight()) + ((images[blobsStart].getHeight() - images[pointersStart].getHeight()) >> 1);
				}
			}
			//fire if pressed
			if (firePressed != 0)
			{
				// Every move asks clear attack to settle the score once the board rests.
				clearAttackFlag = true;
				// Clear attack charges 1000 points per move while the score exceeds 1000, and
				// counts the move in timeLeft. Both stop once 99 moves have been made.
				if (difficulty == 0) //clear attack
				{
					if (timeLeft < 99)
					{
						if (score > 1000)
							score -= 1000;
						timeLeft += 1;
					}
				}
				// Turn attack: this move costs a turn once the board rests, unless it scores
				// first.
				if (difficulty == 1)
				{
					turnTick = true;
				}
				// A new move starts a fresh chain and combo, and cancels any fall still pending.
				pendingPoints = 0;
				comboCount = 0;
				chainLevel = 0;
				fallPending = false;
				firePressed = 0;
				//run through all the squares in the row & mark them for sliding
				for (int col = 0; col < 6; col++)
				{
					//pointer on the left, the row slides to the right
					if (cursorSide == 0)
					{
						// Pointer on the left: the row shifts one cell right, and its last blob
						// wraps round to column 0 when the slide completes.
						cellState[cursorRow][col] = CELLS_SLIDING_FROM_LEFT;
						moveType = CELLS_SLIDING_FROM_LEFT;
					}
					//pointer on the right, the row slides to the left
					if (cursorSide == 1)
					{
						cellState[cursorRow][col] = CELLS_SLIDING_FROM_RIGHT;
						moveType = CELLS_SLIDING_FROM_RIGHT;
					}
					cellDirty[cursorRow][col] = 1;
				}
				// State 11 now runs the slide animation and the pointer stays frozen until it
				// ends.
				moving = true;
			}
		}
		// pointer above or below the columns
		if (cursorOnColumns == 1)
		{
			// move up if pressed
			if (upPressed != 0)
			{
				upPressed = 0;
				cursorSide = 0;
				// Up picks the top side of the current column; the old bottom border tile is
				// marked so it is repainted.
				cursorMode = 3;
				borderMap.markUnvisited(cursorCol + 1, (borderMap.rows - 1));
				cursorY = gridY - (BLOB_SIZE) + (images[pointersStart].getHeight() >> 2);
			}
			// move down if pressed
			if (downPressed != 0)
			{
				downPressed = 0;
				cursorSide = 1;
				cursorMode = 1;
				borderMap.markUnvisited(cursorCol + 1, 0);
				cursorY = gridY + (6 * images[blobsStart].getHeight()) + (images[pointersStart].getHeight() >> 2) + 2;
			}
			// move left if pressed
			if (leftPressed != 0)
			{
				leftPressed = 0;
				if (cursorSide == 0)
					borderMap.markUnvisited(cursorCol + 1, 0);
				if (cursorSide == 1)
					borderMap.markUnvisited(cursorCol + 1, (borderMap.rows - 1));
				cursorCol -= 1;
				// Stepping left of column 0 moves the pointer onto the left side: at row 0 from
				// the top, or row 5 from the bottom.
				if (cursorCol < 0)
				{
					if (cursorSide == 0)
					{
						cursorY = gridY + ((images[blobsStart].getHeight() - images[pointersStart].getHeight()) >> 1);
						cursorRow = 0;
					}
					if (cursorSide == 1)
					{
						cursorY = gridY + (5 * images[blobsStart].getHeight()) + ((images[blobsStart].getHeight() - images[pointersStart].getHeight()) >> 1);
						cursorRow = 5;
					}
					cursorX = gridX - (BLOB_SIZE) + (images[pointersStart].getWidth() >> 2);
					cursorOnColumns = 0;
					cursorSide = 0;
					cursorMode = 0;
				}
				else
				{
					cursorX = gridX + (cursorCol * images[blobsStart].getWidth()) + ((images[blobsStart].getWidth() - images[pointersStart].getWidth()) >> 1);
				}
			}
			// move right if pressed
			if (rightPressed != 0)
			{
				rightPressed = 0;
				if (cursorSide == 0)
					borderMap.markUnvisited(cursorCol + 1, 0);
				if (cursorSide == 1)
					borderMap.markUnvisited(cursorCol + 1, (borderMap.rows - 1));
				cursorCol += 1;
				// Stepping right of column 5 moves the pointer onto the right side, at row 0 or
				// row 5 as above.
				if (cursorCol >= 6)
				{
					if (cursorSide == 0)
					{
						cursorY = gridY + ((images[blobsStart].getHeight() - images[pointersStart].getHeight()) >> 1);
						cursorRow = 0;
					}
					if (cursorSide == 1)
					{
						cursorY = gridY + (5 * images[blobsStart].getHeight()) + ((images[blobsStart].getHeight() - images[pointersStart].getHeight()) >> 1);
						cursorRow = 5;
					}
					cursorX = gridX + (images[blobsStart].getWidth() * 6) + (images[pointersStart].getWidth() >> 2) + 2;
					cursorOnColumns = 0;
					cursorSide = 1;
					cursorMode = 2;
				}
				else
				{
					cursorX = gridX + (cursorCol * images[blobsStart].getWidth()) + ((images[blobsStart].getWidth() - images[pointersStart].getWidth()) >> 1);
				}
			}
			// do it if pressed
			if (firePressed != 0)
			{
				clearAttackFlag = true;
				if (difficulty == 0) //clear attack
				{
					if (timeLeft < 99)
					{
						if (score > 1000)
							score -= 1000;
						timeLeft += 1;
					}
				}
				if (difficulty == 1)
				{
					turnTick = true;
				}
				pendingPoints = 0;
				comboCount = 0;
				chainLevel = 0;
				fallPending = false;
				firePressed = 0;
				//run through all the squares in the column & mark them for sliding
				for (int row = 0; row < 6; row++)
				{
					//pointer on top, the column slides down
					if (cursorSide == 0)
					{
						// Pointer on top: the column shifts one cell down, and row 5 wraps round
						// to row 0.
						cellState[row][cursorCol] = CELLS_SLIDING_FROM_TOP;
						moveType = CELLS_SLIDING_FROM_TOP;
					}
					//pointer at the bottom, the column slides up
					if (cursorSide == 1)
					{
						cellState[row][cursorCol] = CELLS_SLIDING_FROM_BOTTOM;
						moveType = CELLS_SLIDING_FROM_BOTTOM;
					}
					cellDirty[row][cursorCol] = 1;
				}
				moving = true;
			}
		}
		// update the hint arrow
		if (hintDirection == 1)
		{
			// hintOffset moves one pixel per call and reverses past ±2. The upward branch flips
			// direction and the downward branch then runs in the same call, so the values left
			// after each call run from 2 down to -3 and back.
			hintOffset += 1;
			if (hintOffset > 2)
				hintDirection = -hintDirection;
		}
		if (hintDirection == -1)
		{
			hintOffset -= 1;
			if (hintOffset < -2)
				hintDirection = -hintDirection;
		}
	}
	
	/**
	 * The platform calls this when the canvas becomes visible. It restarts updates after a pause,
	 * but does nothing before the first startGame call, because notStarted is still true then.
	 */
	protected final void showNotify()
	{
		if (!running && !notStarted)
		{
			startGame();
		}
	}
	
	/**
	 * Creates and starts the game thread only on the first call. Later calls just set running so
	 * that run() resumes updating. It returns at once if the game is already running.
	 */
	public final void startGame()
	{
		if (running == true)
		{
			return;
		}
		if (gameThread == null)
		{
			//creates a new thread for the game thread
			gameThread = new Thread(this);
			gameThread.start();
		}
		running = true;
		notStarted = false; //now the game has been started, this does not need to be done again.
	}
	
	protected final void hideNotify()
	{
		pauseGame();
	}
	
	public final void pauseGame()
	{
		// Showing the alert below hides this canvas, which calls hideNotify and comes back here
		// with running already false, so this guard ends that second call.
		if (running == false)
		{
			return;
		}
		
		soundPlayer.stop();
		
		running = false;
		
		if (exiting == false)
		{
			// Unless the game is exiting, a modal alert replaces this canvas. Play resumes through
			// showNotify when the canvas is shown again.
			Alert alert = new Alert("Paused", "Paused...", null, null);
			alert.setTimeout(Alert.FOREVER);
			alert.setType(AlertType.CONFIRMATION);
			Display.getDisplay(midlet).setCurrent(alert);
		}
	}
	
	/**
	 * Creates the game canvas.
	 * 
	 * @param midlet
	 *            , to use as its parent.
	 */
	public BlobGameCanvas(GameMIDlet midlet)
	{
		// The static parent is later used for the pause alert's Display and for quit.
		BlobGameCanvas.midlet = midlet;
		resources = new ResourceLoader(this); // resource reader object for loading images etc
		// 255 slots. All groups loaded in a session take 177 of them (45 + 45 + 2 + 8 + 1 + 1 + 4
		// + 36 + 14 + 12 + 9), and the load flags keep each group from being loaded twice.
		images = new Image[255]; // array for storing images
		soundPlayer = new MidiPlayer();
		// inititalise all the Sine and Cosine lookup tables
		sinTable = new int[361 + 40];
		cosTable = new int[361 + 40];
		for (int i = 0; i < 361 + 40; i++)
		{
			sinTable[i] = sinFixed(i << 7);
			cosTable[i] = cosFixed(i << 7);
		}
	}
	
	/**
	 * Cell and tile size in pixels. Positions mix this constant with blob image sizes, so the
	 * layout expects blob images to be BLOB_SIZE square.
	 */
	static final int BLOB_SIZE = 22;
	
	/**
	 * Game loop on the thread created by startGame. Each pass updates the current state when
	 * running, paints synchronously, sleeps so the frame lasts at least 50 ms, and measures the
	 * real frame time that drives the timers and slide speed. The loop never exits; pausing only
	 * skips the update.
	 */
	public final void run()
	{
		// Starts from a nominal 100 ms frame, 800 in this ms << 3 form, until the first frame has
		// been measured.
		frameTime = 100 << 3;
		frameDelta = 0;
		frameStartTime = 0;
		
		while (true)
		{
			frameStartTime = System.currentTimeMillis();
			// **********************************************
			// update, while the game is not paused
			if (running)
			switch (state)
			{
				case 0: //splash screen
				if (logoImage == null)
				{
					try
					{
						logoImage = Image.createImage("/logo.png");
						menuBackground = Image.createImage("/menu.png");
					}
					catch (IOException ioe)
					{
					}
				}
				// The splash stays up for about 500 ms of measured frame time. It then loads both
				// fonts and the small menu pointers, and moves on to the language menu.
				timerTick += frameTime >> 3;
				if (timerTick > 500)
				{
					timerTick = 0;
					logoImage = null;
					// The logo is dropped before the fonts load, so its memory can be reclaimed.
					System.gc();
					ResourceLoader.currentPath = "/fontbig.resource";
					bigFontStart = loadImages("font", 0, 45);
					resources.release(15);
					ResourceLoader.currentPath = "/fontsm.resource";
					smallFontStart = loadImages("font", 0, 45);
					resources.release(15);
					ResourceLoader.currentPath = "/gfx.resource";
					menuPointerStart = loadImages("pointerssm", 0, 2);
					resources.release(0);
					redrawMenu = true;
					state = 1;
				}
				break;
				case 1: // lang menu
				// Two entries, English and German, with wrap-around in both directions.
				if (downPressed != 0)
				{
					downPressed = 0;
					menuIndex += 1;
					if (menuIndex > 1)
						menuIndex = 0;
				}
				if (upPressed != 0)
				{
					upPressed = 0;
					menuIndex -= 1;
					if (menuIndex < 0)
						menuIndex = 1;
				}
				if (firePressed != 0)
				{
					firePressed = 0;
					if (menuIndex == 0)
						language = "en";
					if (menuIndex == 1)
						language = "de";
					state = 2;
				}

				break;
				case 2: //load language data and other settings
				// An empty "blobopt" store means a first run: sound defaults to on and "1" is
				// saved as record 1. Otherwise record 1 holds "0" or "1".
				if (BlobGameCanvas.openRecordStore("blobopt") == false)
				{
					MidiPlayer.enabled = true;
					saveRecord(Integer.toString(1));
				}
				else
				{
					if (Integer.parseInt(readRecord(1)) == 0)
					{
						MidiPlayer.enabled = false;
					}
					else
					{
						MidiPlayer.enabled = true;
					}
				}
				BlobGameCanvas.closeRecordStore();
				if (MidiPlayer.enabled)
				{
					soundPlayer.play("/jingle", 1);
				}
				//load all the strings into the string table
				try
				{
					// Reads up to 4096 bytes. A shorter file ends readFully with an EOFException,
					// which is caught, and the rest of the buffer stays 0.
					InputStream file = this.getClass().getResourceAsStream("/stringtable_" + language + ".txt");
					DataInputStream dis = new DataInputStream(file);
					stringBytes = new byte[4096];
					try
					{
						dis.readFully(stringBytes);
					}
					catch (EOFException e)
					{
					}
					dis.close();
					// Counts the non-zero bytes to get the usable length for loadStrings. This
					// equals the file length as long as the text holds no zero bytes.
					for (int i = 0; i < 4096; i++)
					{
						if (stringBytes[i] != 0)
							stringByteCount++;
					}
				}
				catch (IOException exception)
				{
				}
				// loadStrings returns one string per line. The first line of "anykey" is kept as
				// the prompt shown under the help and high-score screens.
				menuLabels = loadStrings("anykey");
				anyKeyText = menuLabels[0];
				menuLabels = loadStrings("mainmenu");
				gameMenuLabels = loadStrings("ingame_menu");
				loadStrings("wait_message");
				//initialise for main menu
				menuIndex = 0;
				//set redraw flags
				redrawMenu = true;
				redrawFull = true;
				state = 3;
				break;
				case 3: // main menu
				newScoreRank = -1; // negative rank value if you cant get onto the board
				if (leftPressed != 0)
				{
					leftPressed = 0;
					redrawFull = true;
					menuIndex -= 1;
					// Wraps to index length - 3, the last real option; the last two labels are the
					// sound value texts.
					if (menuIndex < 0)
						menuIndex = menuLabels.length - 3;
				}
				if (rightPressed != 0)
				{
					rightPressed = 0;
					redrawFull = true;
					menuIndex += 1;
					if (menuIndex == menuLabels.length - 2)
						menuIndex = 0;
				}
				if (firePressed != 0)
				{
					firePressed = 0;
					// Indices 0 to 2 start a game with that index as difficulty: 0 is clear
					// attack, 1 turn attack and 2 time attack, in the order of modeNames.
					if (menuIndex >= 0 && menuIndex <= 2)
					{
						difficulty = (byte) menuIndex;
						state = 9;
					}
					// 3 toggles and saves the sound setting, 4 shows high scores, 5 help, 6 about
					// and 7 quits.
					if (menuIndex == 3)
					{
						MidiPlayer.enabled = !MidiPlayer.enabled;
						saveSoundSetting();
						redrawFull = true;
					}
					if (menuIndex == 5)
					{
						anyKeyPressed = 0;
						state = 4;
						menuItems = null;
					}
					if (menuIndex == 4)
					{
						anyKeyPressed = 0;
						redrawFull = true;
						loadHighScores();
						state = 6;
						// The high-score screen draws the 8 "hbg" strips. When they have not been
						// loaded yet, they load here with repaintOnLoad off, so no progress bar
						// appears.
						if (backgroundLoaded == false)
						{
							// load the high score background images
							ResourceLoader.currentPath = "/gfx.resource";
							ResourceLoader.repaintOnLoad = false;
							backgroundLoaded = true;
							backgroundStart = loadImages("hbg", 0, 8);
							resources.release(0);
						}
					}
					if (menuIndex == 6)
					{
						anyKeyPressed = 0;
						menuItems = null;
						state = 5;
					}
					if (menuIndex == 7)
					{
						exiting = true;
						midlet.quit();
					}
				}
				break;
				case 4: // help
				// Wraps one page into textBuffer when none is ready. wrapText returns true when
				// more text remains for another page.
				if (textBuffer == null)
				{
					if (menuItems == null)
					{
						menuItems = loadStrings(helpKeys[helpPage]);
					}
					textOverflows = wrapText(168, 176, menuItems);
					redrawFull = true;
				}
				// The page overflowed: a key drops the buffer, so the next pass wraps again from
				// the saved offset.
				if (anyKeyPressed != 0 && textOverflows == true)
				{
					anyKeyPressed = 0;
					textBuffer = null;
				}
				// The page fitted: a key moves to the next help key and clears every other input
				// flag, so the press does nothing else.
				if (anyKeyPressed != 0 && textOverflows == false)
				{
					helpPage++;
					softKeyPressed = 0;
					firePressed = 0;
					upPressed = 0;
					downPressed = 0;
					rightPressed = 0;
					leftPressed = 0;
					anyKeyPressed = 0;
					menuItems = null;
					textBuffer = null;
					textOffset = 0;
					System.gc();
				}
				// After both help pages, or on the soft key, the paging state is reset and the
				// main menu is redrawn.
				if (helpPage >= 2 || softKeyPressed != 0)
				{
					helpPage = 0;
					menuItems = null;
					textBuffer = null;
					System.gc();
					textOffset = 0;
					textParagraph = 0;
					redrawMenu = true;
					redrawFull = true;
					state = 3;
				}
				break;
				case 5: // about
				if (menuItems == null)
				{
					System.gc();
					menuItems = loadStrings("about");
					redrawFull = true;
				}
				if (anyKeyPressed != 0)
				{
					menuItems = null;
					System.gc();
					softKeyPressed = 0;
					firePressed = 0;
					downPressed = 0;
					upPressed = 0;
					rightPressed = 0;
					leftPressed = 0;
					anyKeyPressed = 0;
					redrawMenu = true;
					redrawFull = true;
					state = 3;
				}
				break;
				case 6: // high scores
				// Each key shows the next mode's table; after the third mode the screen returns to
				// the main menu.
				if (anyKeyPressed != 0)
				{
					anyKeyPressed = 0;
					redrawFull = true;
					modeIndex++;
					if (modeIndex == 3)
					{
						redrawFull = true;
						redrawMenu = true;
						modeIndex = 0;
						state = 3;
						rightPressed = 0;
						leftPressed = 0;
						firePressed = 0;
						anyKeyPressed = 0;
					}
				}
				break;
				case 7: // high score name entry
				if (upPressed != 0)
				{
					upPressed = 0;
					// Letters cycle A to Z with wrap-around. letterIndex is the letter's offset
					// from 'A' at nameCursor.
					letterIndex = nameBuffer.charAt(nameCursor) - 'A';
					letterIndex++;
					if (letterIndex > 25)
						letterIndex = 0;
					nameBuffer.deleteCharAt(nameCursor);
					nameBuffer.insert(nameCursor, (char) (letterIndex + 'A'));
				}
				if (downPressed != 0)
				{
					downPressed = 0;
					letterIndex = nameBuffer.charAt(nameCursor) - 'A';
					letterIndex--;
					if (letterIndex < 0)
						letterIndex = 25;
					nameBuffer.deleteCharAt(nameCursor);
					nameBuffer.insert(nameCursor, (char) (letterIndex + 'A'));
				}
				if (firePressed != 0 || rightPressed != 0)
				{
					firePressed = 0;
					anyKeyPressed = 0;
					rightPressed = 0;
					letterIndex = 0;
					// Fire or right moves to the next of the three letters. On the last letter it
					// stores the name and score at newScoreRank and shows the table.
					if (nameCursor < 2)
					{
						nameCursor++;
					}
					else
					{
						insertHighScore(nameBuffer.toString(), score, newScoreRank);
						menuItems = null;
						state = 6;
					}
				}
				if (softKeyPressed != 0 || leftPressed != 0)
				{
					softKeyPressed = 0;
					leftPressed = 0;
					if (nameCursor > 0)
						nameCursor--;
				}

				break;
				case 8: // in-game menu
				if (downPressed != 0)
				{
					downPressed = 0;
					menuIndex += 1;
					// Options run from 0 to gameMenuLabels.length - 4 and wrap both ways.
					if (menuIndex == gameMenuLabels.length - 3)
						menuIndex = 0;
					redrawMenu = true;
				}
				if (upPressed != 0)
				{
					upPressed = 0;
					menuIndex -= 1;
					if (menuIndex < 0)
						menuIndex = gameMenuLabels.length - 4;
					redrawMenu = true;
				}
				// The soft key, or fire on option 1, resumes play. Both tile maps are reset with
				// true, as at game start. Then either every cell is marked dirty or, during a
				// refill, paint is asked to redraw the resting blobs itself.
				if (softKeyPressed != 0 || (firePressed != 0 && menuIndex == 1))
				{
					firePressed = 0;
					floorMap.reset(true);
					borderMap.reset(true);
					if (refilling)
						redrawBoardImage = true;
					else
					{
						for (int row = 0; row < 6; row++)
						{
							for (int col = 0; col < 6; col++)
							{
								cellDirty[row][col] = 1;
							}
						}
					}
					softKeyPressed = 0;
					state = 11;
				}
				// Option 0 toggles sound, restarting the looping tune or stopping it, and saves
				// the setting.
				if (firePressed != 0 && menuIndex == 0)
				{
					firePressed = 0;
					MidiPlayer.enabled = !MidiPlayer.enabled;
					if (MidiPlayer.enabled)
					{
						soundPlayer.play("/tune", -1);
					}
					else
					{
						soundPlayer.stop();
					}
					saveSoundSetting();
					redrawMenu = true;
				}
				// Option 2 abandons the game and returns to the main menu, without a high-score
				// check.
				if (firePressed != 0 && menuIndex == 2)
				{
					firePressed = 0;
					state = 3;
					redrawMenu = true;
					redrawFull = true;
					menuIndex = 0;
				}
				break;
				case 9: //image loading
				// Assets survive between games, so later games skip straight to setting up the
				// board.
				if (assetsLoaded)
				{
					state = 10;
					break;
				}
				//load hint image
				try
				{
					hintImage = Image.createImage("/hint.png");
				}
				catch (IOException ioe)
				{
				}
				// load the game graphics images
				ResourceLoader.currentPath = "/gfx.resource";
				// repaintOnLoad makes paint show the progress bar while loading. loaded is the
				// total that ResourceLoader.consumed is measured against.
				ResourceLoader.repaintOnLoad = true;
				ResourceLoader.loaded = 16188;
				if (backgroundLoaded == false)
				{
					backgroundStart = loadImages("hbg", 0, 8);
					backgroundLoaded = true;
				}
				gameOverImage = loadImages("gameover", 0, 1);
				counterBoxImage = loadImages("counterbox", 0, 1);
				pointersStart = loadImages("pointers", 0, 4);
				blobsStart = loadImages("blobs", 0, 36);
				tilesStart = loadImages("tiles", 0, 14);
				numbersStart = loadImages("numbers", 0, 12);
				scoreDigitsStart = loadImages("scores", 0, 9);
				resources.release(15);
				// load the grid bitmaps
				floorMap = new PixelGrid(8, 8, 8, 8);
				// Both maps start from the same field data. paint takes floor tiles from one and
				// every other tile from the other, so each can be marked and repainted separately.
				borderMap = new PixelGrid(8, 8, 8, 8);
				try
				{
					InputStream file = this.getClass().getResourceAsStream("/field.m3");
					DataInputStream dis = new DataInputStream(file);
					dis.readFully(floorMap.pixels);
				}
				catch (Exception e)
				{
				}
				// borderMap gets an identical copy of the tile data just read into floorMap.
				System.arraycopy(floorMap.pixels, 0, borderMap.pixels, 0, floorMap.pixels.length);
				// initialise some game data
				grid = new byte[6][6];
				cellState = new byte[6][6];
				cellDirty = new byte[6][6];
				cellTimers = new int[6][6];
				pendingColumns = new byte[6][6];
				columnHeights = new byte[6];
				columnCounts = new int[6];
				columnOffsets = new int[6];
				cellScores = new int[6][6];
				tempRow = new byte[32];
				colorCounts = new int[6];
				
				// Centres the six blob columns on the 176-pixel width. With 22-pixel blobs gridX
				// is 22, so grid column c lines up with tile column c + 1.
				gridX = ((176 - (images[blobsStart].getWidth() * 6)) >> 1);
				gridTop = 22;
				gridY = gridTop + BLOB_SIZE;
				// initialise some other data
				scoreTextWidth = (images[numbersStart].getWidth() + 1) * scoreText.length();
				// set flags and initiate next step
				assetsLoaded = true;
				state = 10;
				break;
				case 10: // game init
				if (MidiPlayer.enabled)
				{
					soundPlayer.play("/tune", -1);
				}
				timeUp = false;
				moving = false;
				matchPending = false;
				matchAny = false;
				fallPending = false;
				for (int i = 0; i < 6; i++)
				{
					colorCounts[i] = 0;
				}
				for (int row = 0; row < 6; row++)
				{
					for (int col = 0; col < 6; col++)
					{
						grid[row][col] = 0;
						cellState[row][col] = 0;
						cellDirty[row][col] = 1;
						cellTimers[row][col] = 0;
						pendingColumns[row][col] = 0;
						cellScores[row][col] = 0;
						// 1 + (nextInt() & 0xf) gives 1 to 16, and values above 6 are drawn again,
						// so each colour is equally likely. The new board may already hold runs.
						while (grid[row][col] <= 0 || grid[row][col] > 6)
						{
							grid[row][col] = (byte) (1 + (random.nextInt() & 0xf));
						}
						colorCounts[grid[row][col] - 1] += 1;
					}
				}
				for (int i = 0; i < 6; i++)
				{
					columnHeights[i] = 0;
					columnCounts[i] = 0;
					columnOffsets[i] = 0;
				}
				tempRow = new byte[32];
				floorMap.reset(true);
				borderMap.reset(true);
				comboCount = 0;
				pendingPoints = 0;
				score = 0;
				cursorRow = 0;
				cursorCol = 0;
				cursorX = gridX - (BLOB_SIZE) + (images[pointersStart].getWidth() >> 2);
				cursorY = (gridY + (cursorRow * images[blobsStart].getHeight()) + ((images[blobsStart].getHeight() - images[pointersStart].getHeight()) >> 1));
				cursorOnColumns = 0;
				cursorSide = 0;
				cursorMode = 0;
				hintDirection = 1;
				// With slideOffset already at a full cell, the first state 11 frame goes straight
				// to the slide-completion branch, which ends by running checkMatches on the new
				// board.
				moving = true;
				slideOffset = BLOB_SIZE << 13;
				// Turn attack allows 10 free turns, time attack 60 seconds, and clear attack
				// starts at 20000 points with the move counter at 0.
				if (difficulty == 1)
				{
					timeLeft = 10;
					scoreText = "0000000:10";
				}
				if (difficulty == 2)
				{
					timeLeft = 60;
					scoreText = "0000000:60";
				}
				if (difficulty == 0)
				{
					score = 20000;
					timeLeft = 0;
					scoreText = "0020000:00";
				}
				clearAttackFlag = true;
				redrawScore = true;
				state = 11;
				
				break;
				case 11: // game
				// The soft key opens the in-game menu and skips the rest of this frame's update.
				if (softKeyPressed != 0)
				{
					softKeyPressed = 0;
					state = 8;
					menuIndex = 0;
					redrawMenu = true;
					break;
				}
				for (int row = 0; row < 6; row++)
				{
					for (int col = 0; col < 6; col++)
					{
						// Only resting cells that hold a blob run their blink timers; sliding and
						// matched cells keep their counts.
						if (cellState[row][col] < CELLS_SLIDING_FROM_RIGHT && grid[row][col] != 0)
						{
							cellTimers[row][col] += 1;
							if (cellTimers[row][col] == 0)
							{
								cellState[row][col] = CELLS_BLINK;
								cellDirty[row][col] = 1;
							}
							if (cellTimers[row][col] == 4)
							{
								cellState[row][col] = CELLS_IDLE;
								// The next blink comes after a random pause of up to 255 frames.
								cellTimers[row][col] = -(random.nextInt() & 0xff);
								cellDirty[row][col] = 1;
							}
						}
					}
				}
				// Match flash. flashTimer grows by the frame's ms << 5, so each phase lasts 256 ms
				// (1 << 13). Phase 0 ends by showing the score popups, and after phase 2 the
				// matched cells are emptied and checkMatches looks for further runs.
				if (matchAny)
				{
					if (flashPhase == 0)
					{
						flashTimer += frameTime << 2;
					}
					else
					{
						flashTimer += frameTime << 2;
					}
					if (flashTimer >= (1 << 13) && flashPhase == 0)
					{
						showScorePopups = true;
						flashTimer = 0;
						flashPhase += 1;
					}
					if (flashPhase > 0 && flashTimer >= (1 << 13))
					{
						flashTimer = 0;
						flashPhase += 1;
						if (flashPhase > 2)
						{
							for (int row = 0; row < 6; row++)
							{
								for (int col = 0; col < 6; col++)
								{
									if (cellState[row][col] == CELLS_MATCH)
									{
										cellState[row][col] = CELLS_IDLE;
										grid[row][col] = 0;
										cellDirty[row][col] = 1;
									}
								}
							}
							// Empty cells cannot match, so this finds only runs elsewhere on the
							// board, which then flash in turn.
							checkMatches();
							flashPhase = 0;
						}
					}
					// No runs are left. Outside clear attack the gaps now need filling, so the
					// fall step begins. This extra checkMatches raises matchPending, the fall
					// step's second condition.
					if (!matchAny)
					{
						checkMatches();
						if (difficulty != 0) //if not in clear attack
							fallPending = true;
					}
				}
				
				// Fall step. Points from this move's matches are banked first, multiplied by
				// comboCount + 1, so 60 pending points at combo 2 add 180. A scoring move cancels
				// the turn attack tick, and in time attack each cascade clear after the first adds
				// a second.
				if (fallPending && matchPending)
				{
					if (pendingPoints != 0)
					{
						turnTick = false;
						//add time if in time attack
						if (difficulty == 2)
							if (comboCount > 0)
								timeLeft += 1;
						score += pendingPoints * (comboCount + 1);
						redrawScore = true;
						if (scoreBuffer == null)
						{
							scoreBuffer = new StringBuffer();
						}
						else
						{
							scoreBuffer.delete(0, scoreBuffer.length());
						}
						scoreBuffer.append(score);
						// Pads the score to seven digits before the colon and the time are
						// appended.
						while (scoreBuffer.length() < 7)
							scoreBuffer.insert(0, '0');
						if (timeLeft < 10)
						{
							scoreBuffer.append(":0" + timeLeft);
						}
						else
						{
							scoreBuffer.append(":" + timeLeft);
						}
						scoreText = scoreBuffer.toString();
						pendingPoints = 0;
						chainLevel = 0;
					}
					// The first clear of a move scores ×1 and each cascade clear after it one
					// more, since comboCount rises here up to 8, a top multiplier of 9.
					if (showScorePopups)
					{
						if (comboCount < 8)
						{
							if (difficulty != 0) //if not in clear attack
								comboCount += 1;
						}
						showScorePopups = false;
						for (int row = 0; row < 6; row++)
						{
							for (int col = 0; col < 6; col++)
							{
								cellScores[row][col] = 0;
							}
						}
						
					}
					matchPending = false;
					moveType = CELLS_SLIDING_FROM_TOP;
					// Marks every blob with an empty cell somewhere below it as falling. One slide
					// follows, and its completion moves each such blob down exactly one row.
					for (int col = 0; col < 6; col++)
					{
						for (int row = 5; row > 0; row--)
						{
							if (grid[row][col] == 0)
							{
								for (int above = row - 1; above > -1; above--)
								{
									if (grid[above][col] != 0)
									{
										cellState[above][col] = CELLS_SLIDING_FROM_TOP;
										cellDirty[above][col] = 1;
										moving = true;
									}
								}
							}
						}
					}
					// Nothing is left to fall. Outside clear attack, the empty cells per column
					// are counted and a refill is prepared. refillStarting holds the drop back
					// until paint has run once.
					if (moving == false)
					{
						fallPending = false;
						//if not in clear attack and nothing fell, see if we need to insert more
						if (fallPending == false && difficulty != 0)
						{
							for (int col = 0; col < 6; col++)
							{
								columnHeights[col] = 0;
								for (int row = 0; row < 6; row++)
								{
									if (grid[row][col] == 0)
									{
										columnHeights[col] += 1;
										refilling = true;
										refillStarting = true;
									}
								}
								for (int row = 0; row < 6; row++)
								{
									pendingColumns[row][col] = -1;
									// Starting at -1 forces at least one draw. Values outside 1 to
									// 6 are drawn again, as in state 10.
									while (pendingColumns[row][col] <= 0 || pendingColumns[row][col] > 6)
									{
										pendingColumns[row][col] = (byte) (1 + (random.nextInt() & 0xf));
									}
								}
								// Multiplication binds tighter than the shift, so this is (height
								// * 22) << 13: the pixels to fall, in 13-bit fixed point.
								columnOffsets[col] = columnHeights[col] * BLOB_SIZE << 13;
							}
						}
					}
				}
				// matchPending only gates the fall step, so it is dropped whenever no fall is
				// under way.
				if (!fallPending)
				{
					matchPending = false;
				}
				
				// A new slide hides any popups still shown from the last clear before animating.
				if (moving)
				{
					if (showScorePopups)
					{
						if (comboCount < 8)
						{
							if (difficulty != 0) //if not in clear attack
								comboCount += 1;
						}
						showScorePopups = false;
						for (int row = 0; row < 6; row++)
						{
							for (int col = 0; col < 6; col++)
							{
								cellScores[row][col] = 0;
							}
						}
						
					}
					// The slide advances by slideSpeed and is clamped to one cell. animFrame flips
					// between blob frames 0 and 2 every second frame.
					if (slideOffset < BLOB_SIZE << 13)
					{
						slideOffset += slideSpeed;
						if (slideOffset > BLOB_SIZE << 13)
						{
							slideOffset = BLOB_SIZE << 13;
						}
						animTick += 1;
						if (animTick > 1)
						{
							animTick = 0;
							if (animFrame == 0)
								animFrame = 2;
							else
								animFrame = 0;
						}
					}
					else
					{
						// Slide finished: the grid is rotated to match what was drawn, and the
						// moved cells return to rest.
						matchPending = false;
						animFrame = 0;
						// FROM_RIGHT shifts the row left by one, with column 0 wrapping round to
						// column 5.
						if (moveType == CELLS_SLIDING_FROM_RIGHT)
						{
							byte tempCell = grid[cursorRow][0];
							for (int col = 0; col < 5; col++)
							{
								grid[cursorRow][col] = grid[cursorRow][col + 1];
								cellState[cursorRow][col] = CELLS_IDLE;
							}
							grid[cursorRow][5] = tempCell;
							cellState[cursorRow][5] = CELLS_IDLE;
						}
						// FROM_LEFT copies the row into tempRow first, shifts it right by one, and
						// wraps column 5 round to column 0.
						if (moveType == CELLS_SLIDING_FROM_LEFT)
						{
							System.arraycopy(grid[cursorRow], 0, tempRow, 0, 6);
							for (int col = 0; col < 5; col++)
							{
								grid[cursorRow][col + 1] = tempRow[col];
								cellState[cursorRow][col + 1] = CELLS_IDLE;
							}
							grid[cursorRow][0] = tempRow[5];
							cellState[cursorRow][0] = CELLS_IDLE;
						}
						// FROM_BOTTOM shifts the column up by one, with row 0 wrapping round to
						// row 5.
						if (moveType == CELLS_SLIDING_FROM_BOTTOM)
						{
							byte tempCell = grid[0][cursorCol];
							for (int row = 0; row < 5; row++)
							{
								grid[row][cursorCol] = grid[row + 1][cursorCol];
								cellState[row][cursorCol] = CELLS_IDLE;
							}
							grid[5][cursorCol] = tempCell;
							cellState[5][cursorCol] = CELLS_IDLE;
						}
						if (moveType == CELLS_SLIDING_FROM_TOP)
						{
							// A player move rotates the column down, with row 5 wrapping round to
							// row 0.
							if (fallPending == false)
							{
								for (int row = 0; row < 6; row++)
								{
									tempRow[row] = grid[row][cursorCol];
								}
								for (int row = 0; row < 5; row++)
								{
									grid[row + 1][cursorCol] = tempRow[row];
									cellState[row + 1][cursorCol] = CELLS_IDLE;
								}
								grid[0][cursorCol] = tempRow[5];
								cellState[0][cursorCol] = CELLS_IDLE;
							}
							else
							{
								// A fall step instead: scanning from row 4 upward, any blob over
								// an empty cell moves down one row. Scanning bottom-up lets a
								// whole stack drop together. Any movement keeps fallPending and
								// matchPending set, so the fall step runs another pass.
								fallPending = false;
								for (int row = 4; row > -1; row--)
								{
									for (int col = 0; col < 6; col++)
									{
										if (grid[row + 1][col] == 0)
										{
											if (grid[row][col] != 0)
											{
												fallPending = true;
												matchPending = true;
											}
											grid[row + 1][col] = grid[row][col];
											grid[row][col] = 0;
											cellState[row + 1][col] = CELLS_IDLE;
											cellDirty[row][col] = 1;
											cellDirty[row + 1][col] = 1;
										}
									}
								}
							}
						}
						// The match check runs only once blobs have stopped falling.
						if (!fallPending)
						{
							checkMatches();
						}
						moving = false;
						slideOffset = 0;
					}
				}
				// do the falling cascades into free spaces
				if (refilling && refillStarting == false)
				{
					// Refill drop. It runs only after paint has cleared refillStarting. Each
					// column still above its place moves down by slideSpeed, and animFrame
					// alternates as it does during slides.
					animTick += 1;
					if (animTick > 1)
					{
						animTick = 0;
						if (animFrame == 0)
							animFrame = 2;
						else
							animFrame = 0;
					}
					boolean slid = false;
					for (int col = 0; col < 6; col++)
					{
						if (columnHeights[col] != 0 && columnOffsets[col] > 0)
						{
							slid = true;
							columnOffsets[col] -= slideSpeed;
							if (columnOffsets[col] < 0)
							{
								columnOffsets[col] = 0;
							}
						}
					}
					// No column moved, so every drop has landed. The new blobs are written into
					// the top columnHeights rows and checked for matches.
					if (!slid)
					{
						refilling = false;
						for (int col = 0; col < 6; col++)
						{
							for (int row = 0; row < columnHeights[col]; row++)
							{
								grid[row][col] = pendingColumns[row][col];
								cellState[row][col] = CELLS_IDLE;
								cellDirty[row][col] = 1;
							}
						}
						checkMatches();
					}
				}
				// The rest of the frame runs only on a settled board: no slide, flash, fall or
				// refill in progress.
				if (!moving)
				{
					if (!matchAny && !fallPending && !refilling)
					{
						//turn attack: one tick per move
						if (difficulty == 1)
						{
							// Turn attack costs one turn per non-scoring move. A tick arriving
							// with no turns left ends the game.
							if (turnTick)
							{
								turnTick = false;
								if (timeLeft > 0)
								{
									timeLeft -= 1;
								}
								else
								{
									timeUp = true;
								}
								if (scoreBuffer == null)
									scoreBuffer = new StringBuffer();
								scoreBuffer.delete(0, scoreBuffer.length());
								// Keeps the seven score digits and the colon, and replaces only
								// the two time digits.
								scoreBuffer.append(scoreText.substring(0, 8));
								if (timeLeft < 10)
									scoreBuffer.append("0" + timeLeft);
								else
									scoreBuffer.append(timeLeft);
								scoreText = scoreBuffer.toString();
								redrawScore = true;
							}
						}
						//Counter timer for playing a game
						if (difficulty == 2)
						{
							// Time attack counts down only while the board rests, one second per
							// 1000 ms of measured frame time.
							timerTick += frameTime >> 3;
							if (timerTick >= 1000)
							{
								timerTick = 0;
								if (timeLeft > 0)
								{
									timeLeft -= 1;
								}
								else
								{
									timeUp = true;
								}
								if (scoreBuffer == null)
									scoreBuffer = new StringBuffer();
								scoreBuffer.delete(0, scoreBuffer.length());
								scoreBuffer.append(scoreText.substring(0, 8));
								if (timeLeft < 10)
								{
									scoreBuffer.append("0" + timeLeft);
								}
								else
								{
									scoreBuffer.append(timeLeft);
								}
								scoreText = scoreBuffer.toString();
								redrawScore = true;
							}
						}
						//scoring for clear attack
						if (difficulty == 0)
						{
							// Clear attack settles each move. Match points are added without a
							// multiplier, since the 1000 per move was already taken when fire was
							// pressed. Then any leftover fall or popup is cancelled and the end
							// test is run.
							if (clearAttackFlag && !timeUp)
							{
								clearAttackFlag = false;
								score = score + pendingPoints;
								pendingPoints = 0;
								chainLevel = 0;
								redrawScore = true;
								if (scoreBuffer == null)
									scoreBuffer = new StringBuffer();
								else
									scoreBuffer.delete(0, scoreBuffer.length());
								scoreBuffer.append(score);
								while (scoreBuffer.length() < 7)
									scoreBuffer.insert(0, '0');
								if (timeLeft < 10)
								{
									scoreBuffer.append(":0" + timeLeft);
								}
								else
								{
									scoreBuffer.append(":" + timeLeft);
								}
								scoreText = scoreBuffer.toString();
								// cancel anything that's in the middle of processing
								fallPending = false;
								matchPending = false;
								if (showScorePopups)
								{
									showScorePopups = false;
									for (int row = 0; row < 6; row++)
									{
										for (int col = 0; col < 6; col++)
										{
											cellScores[row][col] = 0;
											floorMap.markUnvisited(row, col);
										}
									}
								}
								// The game is assumed over unless some colour still has 3 or more
								// blobs, which is enough for another run.
								timeUp = true;
								//the game ends when no colour has more than 2 blobs left
								for (int i = 0; i < 6; i++)
								{
									if (colorCounts[i] > 2)
									{
										timeUp = false;
									}
								}
								// The board is complete. Every cell is set to CELLS_MATCH and
								// matchAny is forced on, so the flash sequence clears the whole
								// board. The game-over test below then fires on a later settled
								// frame.
								if (timeUp)
								{
									//game completed
									matchAny = true;
									for (int row = 0; row < 6; row++)
									{
										for (int col = 0; col < 6; col++)
										{
											cellState[row][col] = CELLS_MATCH;
										}
									}
								}
							}
						}
						// Ends the game once time, turns or the clear have run out and no flash is
						// pending. The game-over image then shows for up to 3000 ms.
						if (timeUp && !matchAny)
						{
							state = 12;
							timerTick = 3000;
						}
						
						// only move the cursor if the board is not in motion
						if (!timeUp)
						{
							// The pointer moves only on a settled board that is still in play.
							moveCursor();
						}
					}
				}
				break;
				case 12: //game over
				// A key, or the end of the 3000 ms countdown, leaves the game-over screen for the
				// high-score table. If the score ranks, name entry in state 7 comes first.
				if (anyKeyPressed != 0)
				{
					softKeyPressed = 0;
					firePressed = 0;
					upPressed = 0;
					downPressed = 0;
					rightPressed = 0;
					leftPressed = 0;
					anyKeyPressed = 0;
					state = 6;
					redrawMenu = true;
					redrawFull = true;
					soundPlayer.stop();
				}
				timerTick -= frameTime >> 3;
				if (timerTick <= 0)
				{
					state = 6;
					redrawMenu = true;
					redrawFull = true;
					soundPlayer.stop();
				}
				if (state != 12)
				{
					// game over - see if the score was high enough to be on the board
					newScoreRank = findHighScoreRank(score);
					// A ranking score gets name entry, starting from "AAA" with the first letter
					// selected.
					if (newScoreRank != -1)
					{
						menuItems = null;
						state = 7;
						menuItems = loadStrings("highscore");
						redrawMenu = true;
						nameBuffer = new StringBuffer("AAA");
						letterIndex = 0;
						nameCursor = 0;
					}
					soundPlayer.stop();
				}
				break;
			}
			// **********************************************
			// repaint display
			this.repaint();
			// serviceRepaints blocks until paint has returned, so each update runs only after the
			// previous frame was drawn.
			this.serviceRepaints();
			
			frameDelta = System.currentTimeMillis() - frameStartTime;
			// Fast frames sleep up to 50 ms in total; slow frames only yield, so a heavy frame
			// simply lengthens frameTime.
			if (frameDelta < 50)
			{
				try
				{
					Thread.sleep(50 - frameDelta);
				}
				catch (InterruptedException ie)
				{}
			}
			else
			{
				Thread.yield();
			}
			// frameTime includes the sleep, so a 30 ms update plus 20 ms of sleep gives about 50
			// ms, stored as 400. slideSpeed = frameTime << 6 then scales slides to real time.
			frameTime = (int) (System.currentTimeMillis() - frameStartTime) << 3;
			slideSpeed = frameTime << 6;
			
		}
	}
	
	/**
	 * Replaces the "blobopt" store with a fresh one holding "1" or "0". A new store numbers its
	 * first record 1, which is where state 2 reads it.
	 */
	public final void saveSoundSetting()
	{
		try
		{
			//first destroy old record
			RecordStore.deleteRecordStore("blobopt");
		}
		catch (RecordStoreException e)
		{
		}
		BlobGameCanvas.openRecordStore("blobopt");
		
		if (MidiPlayer.enabled)
		{
			saveRecord(Integer.toString(1));
		}
		else
		{
			saveRecord(Integer.toString(0));
		}
		BlobGameCanvas.closeRecordStore();
	}
	
	/**
	 * Fills textBuffer with as much text as fits a width-by-height box in the small font, starting
	 * at paragraph textParagraph, offset textOffset. Words are measured with textWidth including a
	 * trailing space, and '£' marks each line break and paragraph end for drawText. Returns true
	 * and saves the resume point when the box fills, or false and resets the resume point when all
	 * the text fitted.
	 */
	public final boolean wrapText(int width, int height, String[] text)
	{
		int pos = 0, lineCount = 0, lineWidth = 0, wordWidth;
		StringBuffer word = new StringBuffer(), wrapped = new StringBuffer();
		boolean stillOnThisParagraph = false;
		boolean fits = true;
		
		lineWidth = 0;
		for (int i = textParagraph; i < text.length; i++)
		{
			stillOnThisParagraph = false;
			// Only the first paragraph resumes mid-text; later paragraphs start at 0.
			for (int loop = i == textParagraph ? textOffset : 0; loop < text[i].length(); loop++)
			{
				word.delete(0, word.length());
				// Collects one word up to the next space. Reaching the paragraph's last character
				// ends the paragraph after this word.
				if (text[i].length() > 1)
				{
					pos = loop;
					while (text[i].charAt(pos) != ' ')
					{
						word.append(text[i].charAt(pos));
						if (pos >= text[i].length() - 1)
						{
							stillOnThisParagraph = true;
							break;
						}
						pos += 1;
					}
					// loop is left on the space, which the for-step then skips.
					loop = pos;
				}
				else if (text[i].length() == 1)
				{
					stillOnThisParagraph = true;
				}
				word.append(" ");
				wordWidth = textWidth(word.toString(), 1);
				// A line holds words while their summed width stays under width. With 8-pixel
				// glyphs that is at most 20 characters against 168, since 21 * 8 = 168 fails the
				// strict test.
				if (lineWidth + wordWidth < width)
				{
					wrapped.append(word);
					lineWidth += wordWidth;
				}
				else
				{
					// Drops the trailing space of the full line before the break marker.
					wrapped.deleteCharAt(wrapped.length() - 1);
					// Stops when one more line would not fit. The line height is glyph height + 2,
					// so with 8-pixel glyphs and height 176 the test (lineCount + 2) * 10 > 176
					// stops once lineCount reaches 16.
					if ((lineCount + 2) * (images[smallFontStart].getHeight() + 2) > height)
					{
						// The next page resumes at the space before the word that did not fit, so
						// it begins with that word.
						textOffset = text[i].lastIndexOf(' ', loop - 1);
						textParagraph = i;
						fits = false;
						break;
					}
					wrapped.append("£");
					wrapped.append(word);
					lineWidth = wordWidth;
					lineCount += 1;
				}
				if (stillOnThisParagraph)
				{
					wrapped.append("£");
					lineWidth = 0;
					stillOnThisParagraph = false;
					lineCount += 1;
				}
			}
			if (!fits)
				break;
		}
		// A page that resumes at a space would start with it, so it is removed.
		if (wrapped.charAt(0) == ' ')
		{
			wrapped.deleteCharAt(0);
		}
		textBuffer = new String(wrapped);
		if (fits)
		{
			textOffset = 0;
			textParagraph = 0;
		}
		return !fits;
	}
	
	/**
	 * Finds the entry '$' + id in stringBytes and returns its lines. After the id, two bytes are
	 * skipped, then comes a one- or two-digit line count, then line ends, then that many lines,
	 * each ended by '\r' or '\n'. The first entry whose leading bytes equal id wins. If none
	 * matches, the result is a one-element array holding null.
	 */
	public final String[] loadStrings(String id)
	{
		boolean match = false;
		String result[] = new String[1];
		int lines = 0;
		for (int i = 0; i < stringByteCount; i++)
		{
			match = true;
			if (stringBytes[i] == '$')
			{
				i += 1;
				for (int j = 0; j < id.length(); j++)
				{
					// Only id.length() bytes are compared.
					if (stringBytes[i + j] != (byte) id.charAt(j))
					{
						match = false;
					}
				}
				if (match)
				{
					i += id.length() + 2;
					String intvalue = "";
					intvalue += (char) stringBytes[i];
					i += 1;
					// A second digit is read when no line end follows the first, so counts from 0
					// to 99 are possible.
					if (stringBytes[i] != '\r' && stringBytes[i] != '\n')
					{
						intvalue += (char) stringBytes[i];
						i += 1;
					}
					lines = Integer.parseInt(intvalue);
					result = new String[lines];
					// Skips all line-end bytes before the first line, so both "\n" and "\r\n"
					// endings work.
					while (stringBytes[i] == '\n' || stringBytes[i] == '\r')
					{
						i += 1;
					}
					for (int ii = 0; ii < result.length; ii++)
					{
						result[ii] = new String();
						//read the bytes into chars into the result string; a leading newline char is skipped
						while (true)
						{
							if (stringBytes[i] != '\n' && stringBytes[i] != '\r')
							{
								result[ii] = result[ii] + (char) stringBytes[i];
							}
							i += 1;
							if (stringBytes[i] == '\n' || stringBytes[i] == '\r')
							{
								//skip over the newline char
								i += 1;
								break;
							}
						}
					}
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Gets the width in pixels of a given string using a given font.
	 * 
	 * @param string
	 *            string to measure
	 * @param size
	 *            font (0 big, 1 small)
	 * @return width of a string in pixels
	 */
	public static final int textWidth(String string, int size)
	{
		// The fonts are fixed-width, so the width is the character count times the width of glyph
		// 0.
		if (size == 0)
			return string.length() * images[bigFontStart].getWidth();
		else
			return string.length() * images[smallFontStart].getWidth();
	}
	
	/**
	 * Draws a given text to a screen using an image font.
	 * 
	 * @param string
	 *            text to draw
	 * @param x
	 *            position
	 * @param y
	 *            position
	 * @param g
	 *            graphics context to draw to
	 * @param size
	 *            font (0 big, 1 small)
	 */
	public static final void drawText(String string, int x, int y, Graphics g, int size)
	{
		int c = 0;
		int length = string.length();
		int x1 = x;
		int y1 = y;
		// Glyph layout: 0-9 are the digits, 10-35 are A-Z, and 36-44 are '.', ',', '-', '+', '?',
		// '!', '"', '\'' and '%'. That makes 45 glyphs, matching loadImages("font", 0, 45).
		for (int i = 0; i < length; i++)
		{
			c = string.charAt(i);
			// A-Z
			if (c >= 0x41 && c <= 0x5A)
			{
				// Subtracting 55 maps 'A' (65) to glyph 10 and 'Z' (90) to glyph 35.
				c -= 0x41 - 0x0A;
				if (size == 0)
				{
					g.drawImage(images[c + bigFontStart], x1, y1, 0);
					x1 += images[bigFontStart].getWidth();
				}
				else
				{
					g.drawImage(images[c + smallFontStart], x1, y1, 0);
					x1 += images[smallFontStart].getWidth();
				}
			}
			// 0-9
			else if (c >= 0x30 && c <= 0x39)
			{
				c -= 0x30;
				if (size == 0)
				{
					g.drawImage(images[c + bigFontStart], x1, y1, 0);
					x1 += images[bigFontStart].getWidth();
				}
				else
				{
					g.drawImage(images[c + smallFontStart], x1, y1, 0);
					x1 += images[smallFontStart].getWidth();
				}
			}
			else
			{
				// what char are we painting?
				switch (c)
				{
				// space
					case 32:
					// A space draws nothing but still advances one glyph, 2 pixels less in the big
					// font.
					if (size == 0)
						x1 -= 2; // move closer on a big font
					c = -1;
					break;
				// ?
					case 63:
					c = 0x28;
					break;
				// !
					case 33:
					c = 0x29;
					break;
				// "
					case 34:
					c = 0x2A;
					break;
				// '
					case 39:
					c = 0x2B;
					break;
				// +
					case 43:
					c = 0x27;
					break;
				// ,
					case 44:
					c = 0x25;
					break;
				// %
					case 37:
					c = 0x2C;
					break;
				// line break marker
					case 163:
					// '£' (163) starts a new line: y moves down by the glyph height + 2, and x is
					// set one glyph left of the start, so the advance below brings it back to x.
					c = -1;
					if (size == 0)
					{
						y1 += images[bigFontStart].getHeight() + 2;
						x1 = x - images[bigFontStart].getWidth();
					}
					else
					{
						y1 += images[smallFontStart].getHeight() + 2;
						x1 = x - images[smallFontStart].getWidth();
					}
					break;
				// -
					case 45:
					c = 0x26;
					break;
				// .
					case 46:
					c = 0x24;
					break;
				}
				// c is -1 for a space or line break, so those draw no image and only move the
				// position.
				if (c != -1)
				{
					if (size == 0)
						g.drawImage(images[c + bigFontStart], x1, y1, 0);
					if (size == 1)
						g.drawImage(images[c + smallFontStart], x1, y1, 0);
				}
				if (size == 0)
					x1 += images[bigFontStart].getWidth();
				if (size == 1)
					x1 += images[smallFontStart].getWidth();
			}
		}
	}
	
	/**
	 * Stores an integer in a byte array as 4 bytes.
	 * 
	 * @param n
	 *            integer which needs to be stored
	 */
	public final void packIntToBytes(int n)
	{
		// Stores the int lowest byte first: 10000 (0x2710) becomes 0x10, 0x27, 0, 0.
		intBuffer[0] = (byte) (n >> 0 & 0xFF);
		intBuffer[1] = (byte) (n >> 8 & 0xFF);
		intBuffer[2] = (byte) (n >> 16 & 0xFF);
		intBuffer[3] = (byte) (n >> 24 & 0xFF);
	}
	
	/**
	 * Puts 4 packed bytes (lowest byte first) into an integer variable (converts signed to unsigned bytes).
	 * 
	 * @param b0
	 * @param b1
	 * @param b2
	 * @param b3
	 * @return integer the same value as 4 bytes
	 */
	public final int packBytes(byte b0, byte b1, byte b2, byte b3)
	{
		int dest = 0;
		// Adding 0x100 and masking turns a signed byte into 0 to 255, so -1 reads as 255.
		// packBytes(0x10, 0x27, 0, 0) returns 10000, reversing packIntToBytes.
		dest |= (b0 + 0x100) & 0xFF;
		dest |= ((b1 + 0x100) & 0xFF) << 8;
		dest |= ((b2 + 0x100) & 0xFF) << 16;
		dest |= ((b3 + 0x100) & 0xFF) << 24;
		return (dest);
	}
	
	/**
	 * Fills the 30-slot table from record 1 of the "blob" store, or with defaults when the store
	 * is empty. The defaults are not saved until a score is inserted.
	 */
	public final void loadHighScores()
	{
		if (highScoreNames == null)
		{
			highScoreNames = new String[30];
			highScoreValues = new int[30];
			
		}
		if (openRecordStore("blob") == false)
		{
			for (int mode = 0; mode < 3; mode++)
			{
				for (int i = 0; i < 10; i++)
				{
					// Each mode gets ten "COM" entries scoring 1000 down to 100 in steps of 100.
					highScoreNames[i + (mode * 10)] = "COM";
					highScoreValues[i + (mode * 10)] = 1000 - (i * 100);
				}
			}
		}
		else
		{
			// Record layout: 30 names of 3 bytes each (90 bytes), then 30 little-endian ints (120
			// bytes), 210 bytes in all.
			byte[] hsData = new byte[1024];
			int offset = 0;
			try
			{
				hsData = recordStore.getRecord(1);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			for (int slot = 0; slot < 30; slot++)
			{
				highScoreNames[slot] = new String();
				for (int ch = 0; ch < 3; ch++)
				{
					highScoreNames[slot] = highScoreNames[slot] + (char) hsData[offset];
					offset += 1;
				}
			}
			for (int i = 0; i < 30; i++)
			{
				highScoreValues[i] = packBytes(hsData[offset], hsData[offset + 1], hsData[offset + 2], hsData[offset + 3]);
				offset += 4;
			}
		}
		closeRecordStore();
	}
	
	//find a players rank in the top 10 scores of this difficulty (0-9, or -1 if not a high score)
	public final int findHighScoreRank(int theScore)
	{
		// A score must beat an entry strictly to take its place, so ties go below it. Against the
		// defaults 1000 to 100, both 950 and 1000 rank 1.
		if (highScoreNames == null)
		{
			loadHighScores();
		}
		int found = -1;
		for (int i = 0; i < 10; i++)
		{
			if (theScore > highScoreValues[i + (difficulty * 10)])
			{
				found = i;
				break;
			}
		}
		return found;
	}
	
	//insert a players name and score to the hi score table and save to phone persistent storage
	public final void insertHighScore(String tempName, int tempScore, int rank)
	{
		// Shifts entries rank to 8 of the current difficulty's block down one, dropping entry 9,
		// and writes the new entry at rank. It then rewrites the whole table as a fresh "blob"
		// store so it is again record 1. rank must be 0 to 9.
		int difficultyOffset = 0;
		if (highScoreNames == null)
		{
			loadHighScores();
		}
		difficultyOffset = difficulty * 10;
		//shift scores down a level and insert name & score into appropriate level
		for (int i = 9; i > rank; i--)
		{
			highScoreNames[i + difficultyOffset] = highScoreNames[(i - 1) + difficultyOffset];
			highScoreValues[i + difficultyOffset] = highScoreValues[(i - 1) + difficultyOffset];
		}
		highScoreNames[rank + difficultyOffset] = tempName;
		highScoreValues[rank + difficultyOffset] = tempScore;
		try
		{
			//first destroy old record
			RecordStore.deleteRecordStore("blob");
		}
		catch (RecordStoreException e)
		{
		}
		//re-write all the values to array and save to peristent storage
		BlobGameCanvas.openRecordStore("blob");
		byte[] scoresToWrite = new byte[1024];
		int offset = 0;
		for (int slot = 0; slot < 30; slot++)
		{
			// Names are written at their own length, but loadHighScores reads exactly 3 bytes per
			// name. Every stored name must therefore be 3 characters, as "COM" and the entered
			// names are.
			for (int ch = 0; ch < highScoreNames[slot].length(); ch++)
			{
				scoresToWrite[offset] = (byte) highScoreNames[slot].charAt(ch);
				offset += 1;
			}
		}
		for (int i = 0; i < 30; i++)
		{
			packIntToBytes(highScoreValues[i]);
			System.arraycopy(intBuffer, 0, scoresToWrite, offset, intBuffer.length);
			offset += intBuffer.length;
		}
		try
		{
			recordStore.addRecord(scoresToWrite, 0, offset);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		BlobGameCanvas.closeRecordStore();
	}
	
	/**
	 * Paints to the screen all the visual elements of the game using the given graphic context.
	 * 
	 * @param g
	 *            graphics context to paint to
	 */
	public final void paint(Graphics g)
	{
		
		int x = 0;
		int y = 0;
		int offset = 0;
		
		if (g == null)
		{
			return;
		}
		// While ResourceLoader is loading with repaintOnLoad set, only a progress bar is drawn.
		// Its width is 140 * consumed / loaded in 13-bit fixed point, so consumed 8094 of loaded
		// 16188 gives a 70-pixel bar.
		if (ResourceLoader.repaintOnLoad && (ResourceLoader.busy || ResourceLoader.fileLoaded))
		{
			// draw loading screen progress bar
			g.setColor(0x00000000);
			g.fillRect(0, 0, 176, 208);
			g.setColor(0xFFFFFF);
			// scale the loaded fraction to a bar of 140 pixels
			int barWidth = BlobGameCanvas.fixedMul(140 << 13, BlobGameCanvas.fixedDiv(ResourceLoader.consumed << 13, ResourceLoader.loaded << 13)) >> 13;
			g.drawRect(16, 100, 144, 8);
			g.fillRect(18, 102, barWidth, 5);
			return;
		}
		
		// In-game menu overlay, drawn only when redrawMenu is set. Options 0 to 2 are labels [1],
		// [2] and [3], which sit below the title [0] and one blank row.
		if (state == 8)
		{
			if (redrawMenu)
			{
				g.setColor(0xffffff);
				// The box is sized from label [2] plus a 20-pixel margin and centred on the
				// screen.
				int boxWidth = textWidth(gameMenuLabels[2], 1) + 20;
				int boxHeight = images[smallFontStart].getHeight() * (gameMenuLabels.length) + 8;
				int boxStartX = ((176 - boxWidth) >> 1);
				int boxStartY = ((208 - boxHeight) >> 1);
				g.fillRect(boxStartX, boxStartY, boxWidth, boxHeight);
				g.setColor(0x00000000);
				g.fillRect(boxStartX + 1, boxStartY + 1, boxWidth - 2, boxHeight - 2);
				boxStartY += 4;
				BlobGameCanvas.drawText(gameMenuLabels[0], boxStartX + 12, boxStartY, g, 1);
				boxStartY = boxStartY + images[smallFontStart].getHeight() + 2;
				boxStartY += images[smallFontStart].getHeight() + 2;
				
				// draw the cursor image
				g.drawImage(images[menuPointerStart + 0], (boxStartX + 4), boxStartY + (images[smallFontStart].getHeight() + 2) * menuIndex, 0);
				BlobGameCanvas.drawText(gameMenuLabels[1], boxStartX + 12, boxStartY, g, 1);
				// The sound option shows its current value text right after its label.
				if (MidiPlayer.enabled)
					BlobGameCanvas.drawText(gameMenuLabels[gameMenuLabels.length - 2], boxStartX + 12 + textWidth(gameMenuLabels[1], 1) + 4, boxStartY, g, 1);
				if (!MidiPlayer.enabled)
					BlobGameCanvas.drawText(gameMenuLabels[gameMenuLabels.length - 1], boxStartX + 12 + textWidth(gameMenuLabels[1], 1) + 4, boxStartY, g, 1);
				boxStartY += images[smallFontStart].getHeight() + 2;
				BlobGameCanvas.drawText(gameMenuLabels[2], boxStartX + 12, boxStartY, g, 1);
				boxStartY += images[smallFontStart].getHeight() + 2;
				BlobGameCanvas.drawText(gameMenuLabels[3], boxStartX + 12, boxStartY, g, 1);
				boxStartY += images[smallFontStart].getHeight();
				redrawMenu = false;
			}
			return;
		}
		
		// Splash screen: the logo centred on a solid background while state 0 runs.
		if (state <= 0)
		{
			g.setColor(0x37009B);
			g.fillRect(0, 0, 176, 208);
			if (logoImage != null)
			{
				g.drawImage(logoImage, (176 - logoImage.getWidth()) >> 1, (208 - logoImage.getHeight()) >> 1, 0);
			}
			return;
		}
		
		// The pointer column is cleared and the pointer drawn beside the selected entry; the
		// entries are two pointer heights plus 4 pixels apart.
		if (state == 1)
		{
			if (redrawMenu)
			{
				g.setColor(0x000000);
				g.fillRect(0, 0, 176, 208);
				BlobGameCanvas.drawText("ENGLISH", (176 - textWidth("ENGLISH", 1)) >> 1, 104 - images[smallFontStart].getHeight() - 4, g, 1);
				BlobGameCanvas.drawText("DEUTSCH", (176 - textWidth("DEUTSCH", 1)) >> 1, 104 + images[smallFontStart].getHeight(), g, 1);
				redrawMenu = false;
			}
			int x1 = ((176 - textWidth("ENGLISH", 1)) >> 1) - images[menuPointerStart].getWidth() - 4;
			int y1 = 104 - images[smallFontStart].getHeight() - 4;
			g.setColor(0x000000);
			g.fillRect(x1, y1, images[menuPointerStart].getWidth(), images[menuPointerStart].getHeight() * 4);
			g.drawImage(images[menuPointerStart + 0], x1, y1 + menuIndex * ((images[menuPointerStart].getHeight() * 2) + 4), 0);
		}
		
		// States 1 and 2 stop here; the main menu draws its background once and its bottom bar
		// when redrawFull is set.
		if (state <= 3)
		{
			if (state < 3)
			{
				return;
			}
			// main menu
			if (redrawMenu)
			{
				g.drawImage(menuBackground, (176 - menuBackground.getWidth()) >> 1, (208 - menuBackground.getHeight()) >> 1, 0);
				redrawMenu = false;
			}
			// The bottom bar shows only the selected label, framed by arrow pointers on both
			// sides.
			if (redrawFull)
			{
				g.setColor(0x000000);
				g.fillRect(0, 208 - images[smallFontStart].getHeight() - 2, 176, images[smallFontStart].getHeight() + 2);
				x = (176 - textWidth(menuLabels[menuIndex], 1)) >> 1;
				y = 208 - images[smallFontStart].getHeight() - 1;
				if (menuIndex != 3)
				{
					BlobGameCanvas.drawText(menuLabels[menuIndex], x, y, g, 1);
					g.drawImage(images[menuPointerStart + 1], x - images[menuPointerStart].getWidth() - 2, 208 - images[smallFontStart].getHeight() - 1, 0);
					g.drawImage(images[menuPointerStart + 0], x + textWidth(menuLabels[menuIndex], 1) + 2, 208 - images[smallFontStart].getHeight() - 1, 0);
				}
				else
				{
					// sound option: label followed by its on/off value
					int valueIndex = MidiPlayer.enabled ? menuLabels.length - 2 : menuLabels.length - 1;
					String label = menuLabels[menuIndex] + menuLabels[valueIndex];
					x = (176 - textWidth(label, 1)) >> 1;
					BlobGameCanvas.drawText(label, x, y, g, 1);
					g.drawImage(images[menuPointerStart + 1], x - images[menuPointerStart].getWidth() - 2, 208 - images[smallFontStart].getHeight() - 1, 0);
					g.drawImage(images[menuPointerStart + 0], x + textWidth(label, 1) + 2, 208 - images[smallFontStart].getHeight() - 1, 0);
				}
				redrawFull = false;
			}
			return;
		}
		
		if (state == 5)
		{
			if (redrawFull)
			{
				// draw about screen
				g.setColor(0x0000FF);
				g.fillRect(0, 0, 176, 208);
				// Every line except the last is stacked from the top; the last line is drawn at
				// the bottom.
				for (int i = 0; i < menuItems.length - 1; i++)
				{
					BlobGameCanvas.drawText(menuItems[i], (176 - textWidth(menuItems[i], 1)) >> 1, i * (images[smallFontStart].getHeight() + 3), g, 1);
				}
				redrawFull = false;
				BlobGameCanvas.drawText(menuItems[menuItems.length - 1], (176 - textWidth(menuItems[menuItems.length - 1], 1)) >> 1, 208 - images[smallFontStart].getHeight() - 3, g, 1);
			}
			return;
		}
		
		if (state == 4)
		{
			if (redrawFull)
			{
				g.setColor(0x0000FF);
				g.fillRect(0, 0, 176, 208);
				BlobGameCanvas.drawText(textBuffer, 4, 4, g, 1);
				BlobGameCanvas.drawText(anyKeyText, (176 - textWidth(anyKeyText, 1)) >> 1, 208 - images[smallFontStart].getHeight() - 1, g, 1);
				redrawFull = false;
			}
			return;
		}
		
		if (state == 6)
		{
			if (redrawFull)
			{
				g.setColor(0x56ACF9);
				g.fillRect(0, 0, 176, 208);
				for (int i = 0; i < 8; i++)
				{
					g.drawImage(images[backgroundStart + i], 0, images[bigFontStart].getHeight() + 4 + (i * 22), 0);
				}
				BlobGameCanvas.drawText(modeNames[modeIndex], (176 - textWidth(modeNames[modeIndex], 0)) >> 1, 2, g, 0);
				BlobGameCanvas.drawText(anyKeyText, (176 - textWidth(anyKeyText, 1)) >> 1, 208 - images[smallFontStart].getHeight() - 1, g, 1);
				// Ten rows of big-font height + 2, centred vertically.
				offset = (208 - (10 * (images[bigFontStart].getHeight() + 2))) >> 1;
				x = (176 - (textWidth(highScoreNames[0] + " ", 0) + textWidth("0000000", 0))) >> 1;
				StringBuffer padding = new StringBuffer("0000");
				for (int i = 0; i < 10; i++)
				{
					padding.delete(0, padding.length());
					// Dots pad each score to 7 characters: 950 becomes "....950" and 12345 becomes
					// "..12345". Scores of 1,000,000 or more get no dots.
					if (highScoreValues[i + modeIndex * 10] < 1000)
					{
						padding.append("....");
					}
					else if (highScoreValues[i + modeIndex * 10] < 10000)
					{
						padding.append("...");
					}
					else if (highScoreValues[i + modeIndex * 10] < 100000)
					{
						padding.append("..");
					}
					else if (highScoreValues[i + modeIndex * 10] < 1000000)
					{
						padding.append(".");
					}
					BlobGameCanvas.drawText(highScoreNames[i + modeIndex * 10], x, offset, g, 0);
					BlobGameCanvas.drawText(padding.toString() + highScoreValues[i + modeIndex * 10], x + textWidth("ABC ", 0), offset, g, 0);
					// The pointer marks the new entry, but only on the page for the mode just
					// played.
					if (i == newScoreRank && modeIndex == difficulty)
					{
						g.drawImage(images[pointersStart + 0], x - images[pointersStart].getWidth() - 2, offset, 0);
					}
					offset += images[bigFontStart].getHeight() + 2;
				}
				redrawFull = false;
			}
			return;
		}
		
		if (state == 7 && nameBuffer != null)
		{
			if (redrawFull)
			{
				g.setColor(0x56ACF9);
				g.fillRect(0, 0, 176, 208);
				BlobGameCanvas.drawText(menuItems[0], (176 - textWidth(menuItems[0], 0)) >> 1, 2, g, 0);
				redrawFull = true;
			}
			// The three letters are spaced one glyph width + 4 apart. Each is underlined, with
			// pointers above and below the selected one.
			x = (176 - (images[bigFontStart].getWidth() + 4) * 3) >> 1; // centre the text
			y = 104 + images[bigFontStart].getHeight(); // display in the middle of the canvas
			g.setColor(0x56ACF9);
			g.fillRect(x, y - images[bigFontStart].getHeight() - 1, images[bigFontStart].getWidth() * 4, images[bigFontStart].getHeight() * 3);
			g.setColor(0xFFFFFF);
			for (int t = 0; t < 3; t++)
			{
				// underline the letter
				g.drawLine(x + 2, y, x + 2 + images[bigFontStart].getWidth(), y);
				BlobGameCanvas.drawText("" + nameBuffer.charAt(t), x + 2, y - images[bigFontStart].getHeight() - 1, g, 0);
				if (t == nameCursor)
				{
					g.drawImage(images[pointersStart + 1], x + 1, y + 4, 0);
					g.drawImage(images[pointersStart + 3], x + 1, y - images[bigFontStart].getHeight() - 5 - images[pointersStart].getHeight(), 0);
				}
				x += images[bigFontStart].getWidth() + 4;
			}
		}
		
		// Only states 11 and 12 go on to draw the board.
		if (state < 11)
			return;
		
		//see if any cells need to be unmarked 
		int tile = 0;
		// Floor tiles marked since the last paint are drawn first, under the blobs. Tile values
		// carry a flag in bit 31, the tile index in bits 0-5, the column from bit 6 and the row
		// from bit 18.
		while ((tile = floorMap.next()) != -1)
		{
			if (tile >> 31 != 0 && ((tile & 0x3F) == 8 || (tile & 0x3F) == 9))
			{
				g.drawImage(images[(tile & 0x3F) + tilesStart], ((tile >> 6) & 0xFFF) * BLOB_SIZE, gridTop + ((tile >> 18) & 0xFFF) * BLOB_SIZE, 0);
				// In clear attack, the cell on a repainted floor tile is marked dirty so its blob
				// is drawn back over it; tile (c, r) maps to cell [r - 1][c - 1].
				if (difficulty == 0) //if in clear attack
				{
					cellDirty[((tile >> 18) & 0xFFF) - 1][((tile >> 6) & 0xFFF) - 1] = 1;
				}
			}
		}
		
		// reset the map grid for next screen refresh
		floorMap.reset(false);
		// if lines are filling up empty space
		if (refilling && refillStarting == false)
		{
			// draw falling blobs to ensure board integrity
			for (int col = 0; col < 6; col++)
			{
				// Each incoming blob is drawn raised by its column's offset, then the marked
				// border tiles are redrawn over the part still above the board. Its floor tile is
				// marked so the next paint erases its trail.
				for (int row = 0; row < columnHeights[col]; row++)
				{
					borderMap.markUnvisited(col + 1, 0);
					floorMap.markUnvisited(col + 1, row + 1);
					g.drawImage(images[blobsStart + ((pendingColumns[row][col] - 1) * 6) + animFrame], gridX + col * images[blobsStart].getWidth(), gridY + row * images[blobsStart].getHeight() - (columnOffsets[col] >> 13), 0);
					//see if any cells need to be unmarked 
					while ((tile = borderMap.next()) != -1)
					{
						if ((tile >> 31 != 0) && ((tile & 0x3F) != 8) && ((tile & 0x3F) != 9))
						{
							g.drawImage(images[(tile & 0x3F) + tilesStart], ((tile >> 6) & 0xFFF) * BLOB_SIZE, gridTop + ((tile >> 18) & 0xFFF) * BLOB_SIZE, 0);
						}
					}
					// reset the map grid for next screen refresh
					borderMap.reset(false);
				}
			}
			// Draws resting blobs once after a menu resume mid-refill, because this path has no
			// per-cell drawing.
			if (redrawBoardImage)
			{
				for (int row = 0; row < 6; row++)
				{
					for (int col = 0; col < 6; col++)
					{
						if (grid[row][col] != 0)
						{
							g.drawImage(images[blobsStart + ((grid[row][col] - 1) * 6) + 0], gridX + col * images[blobsStart].getWidth(), gridY + row * images[blobsStart].getHeight(), 0);
						}
					}
				}
				// we have redrawn the static image
				redrawBoardImage = false;
			}
			// The score header is redrawn on every refill frame; ':' uses numbers image 10.
			g.setColor(0x56ACF9);
			g.fillRect(0, 0, 176, gridTop);
			g.drawImage(images[counterBoxImage], (176 - images[counterBoxImage].getWidth()) >> 1, 0, 0);
			for (int k = 0; k < scoreText.length(); k++)
			{
				if (scoreText.charAt(k) != ':')
				{
					g.drawImage(images[numbersStart + (scoreText.charAt(k) - '0')], ((176 - scoreTextWidth) >> 1) + k * (images[numbersStart].getWidth() + 1), (gridTop - images[numbersStart].getHeight()) >> 1, 0);
				}
				else
				{
					g.drawImage(images[numbersStart + 12 - 2], ((176 - scoreTextWidth) >> 1) + k * (images[numbersStart].getWidth() + 1), (gridTop - images[numbersStart].getHeight()) >> 1, 0);
				}
			}
			return;
		}
		else
		{
			// First paint after a refill is queued: it clears refillStarting, which lets the drop
			// start on the next update, and ends any popups.
			if (refillStarting)
			{
				if (showScorePopups)
				{
					if (comboCount < 8)
					{
						if (difficulty != 0) //if not in clear attack
							comboCount += 1;
					}
					showScorePopups = false;
					for (int row = 0; row < 6; row++)
					{
						for (int col = 0; col < 6; col++)
						{
							cellScores[row][col] = 0;
						}
					}
					
				}
				refillStarting = false;
			}
			//draw the cells
			cellFrame = CELLS_IDLE;
			// Only dirty cells are drawn. The image for colour v and frame f is blobsStart + (v -
			// 1) * 6 + f: frame 0 rest, 1 blink, 0 or 2 while moving, and 3 to 5 for the flash
			// phases.
			for (int row = 0; row < 6; row++)
			{
				for (int col = 0; col < 6; col++)
				{
					if (cellDirty[row][col] != 0)
					{
						if (grid[row][col] != 0)
						{
							if (cellState[row][col] >= CELLS_SLIDING_FROM_RIGHT && cellState[row][col] != CELLS_MATCH)
							{
								if (cellState[row][col] == CELLS_SLIDING_FROM_RIGHT)
								{
									// FROM_RIGHT is drawn slideOffset >> 13 pixels left of its
									// cell. The floor tile under it, and in clear attack the next
									// tile right, are marked so its trail is erased next frame.
									x = gridX + (col * images[blobsStart].getWidth()) - (slideOffset >> 13);
									g.setColor(0xFFFFFF);
									floorMap.markUnvisited((x - gridX) / BLOB_SIZE + 1, row + 1);
									if (difficulty == 0) //if in clear attack
									{
										floorMap.markUnvisited((x - gridX) / BLOB_SIZE + 2, row + 1);
									}
									g.drawImage(images[blobsStart + ((grid[row][col] - 1) * 6) + animFrame], x, gridY + (row * images[blobsStart].getHeight()), 0);
									// A blob leaving the left edge is also drawn entering from the
									// right. The border tiles at both row ends are marked so they
									// are repainted over the parts outside the board.
									if (x < gridX)
									{
										borderMap.markUnvisited(0, row + 1);
										borderMap.markUnvisited(borderMap.cols - 1, row + 1); //need to cull the obscured tiles from the border map
										floorMap.markUnvisited(floorMap.cols - 2, row + 1); //need to cull the obscured tiles from the floor map
										g.drawImage(images[blobsStart + ((grid[row][col] - 1) * 6) + animFrame], gridX + 6 * images[blobsStart].getWidth() - (slideOffset >> 13), gridY + (row * images[blobsStart].getHeight()), 0);
									}
								}
								if (cellState[row][col] == CELLS_SLIDING_FROM_LEFT)
								{
									x = gridX + (col * images[blobsStart].getWidth()) + (slideOffset >> 13);
									floorMap.markUnvisited((x - gridX) / BLOB_SIZE + 1, row + 1); //need to cull the obscured tiles from the floor map
									g.drawImage(images[blobsStart + ((grid[row][col] - 1) * 6) + animFrame], x, gridY + (row * images[blobsStart].getHeight()), 0);
									// A blob leaving the right edge is also drawn entering from
									// the left, with the same border repaint.
									if (x > gridX + 6 * images[blobsStart].getWidth() - images[blobsStart].getWidth())
									{
										borderMap.markUnvisited(0, row + 1);
										borderMap.markUnvisited(borderMap.cols - 1, row + 1); //need to cull the obscured tiles from the border map
										floorMap.markUnvisited(1, row + 1);
										g.drawImage(images[blobsStart + ((grid[row][col] - 1) * 6) + animFrame], gridX - images[blobsStart].getWidth() + (slideOffset >> 13), gridY + (row * images[blobsStart].getHeight()), 0);
									}
								}
								if (cellState[row][col] == CELLS_SLIDING_FROM_BOTTOM)
								{
									y = gridY + (row * images[blobsStart].getHeight()) - (slideOffset >> 13);
									floorMap.markUnvisited(col + 1, (y - gridY) / BLOB_SIZE + 1); //need to cull the obscured tiles from the floor map
									if (difficulty == 0) //if in clear attack
									{
										floorMap.markUnvisited(col + 1, (y - gridY) / BLOB_SIZE + 2); //need to cull the obscured tiles from the floor map
									}
									g.drawImage(images[blobsStart + ((grid[row][col] - 1) * 6) + animFrame], gridX + (col * images[blobsStart].getWidth()), y, 0);
									// A blob leaving the top edge is also drawn entering from the
									// bottom, with the border tiles at both column ends marked.
									if (y < gridY)
									{
										borderMap.markUnvisited(col + 1, 0);
										borderMap.markUnvisited(col + 1, borderMap.rows - 1); //need to cull the obscured tiles from the border map
										floorMap.markUnvisited(col + 1, floorMap.rows - 2); //need to cull the obscured tiles from the floor map
										g.drawImage(images[blobsStart + ((grid[row][col] - 1) * 6) + animFrame], gridX + (col * images[blobsStart].getWidth()), gridY + images[blobsStart].getHeight() * 6 - (slideOffset >> 13), 0);
									}
								}
								if (cellState[row][col] == CELLS_SLIDING_FROM_TOP)
								{
									y = gridY + (row * images[blobsStart].getHeight()) + (slideOffset >> 13);
									floorMap.markUnvisited(col + 1, (y - gridY) / BLOB_SIZE + 1); //need to cull the obscured tiles from the floor map
									// A downward blob can straddle two floor tiles, so the tile
									// under its middle is marked as well.
									floorMap.markUnvisited(col + 1, (y - gridY + (images[blobsStart].getHeight() / 2)) / BLOB_SIZE + 1); //need to cull the obscured tiles from the floor map
									g.drawImage(images[blobsStart + ((grid[row][col] - 1) * 6) + animFrame], gridX + (col * images[blobsStart].getWidth()), y, 0);
									if (y > gridY + (6 * images[blobsStart].getHeight()) - images[blobsStart].getHeight())
									{
										borderMap.markUnvisited(col + 1, 0);
										borderMap.markUnvisited(col + 1, borderMap.rows - 1); //need to cull the obscured tiles from the border map
										floorMap.markUnvisited(col + 1, 1);
										g.drawImage(images[blobsStart + ((grid[row][col] - 1) * 6) + animFrame], gridX + (col * images[blobsStart].getWidth()), gridY - images[blobsStart].getHeight() + (slideOffset >> 13), 0);
									}
								}
							}
							else
							{
								// Resting cells are drawn once and their dirty flag cleared;
								// matched cells keep it so they redraw every frame.
								if (cellState[row][col] != CELLS_MATCH)
								{
									if (cellState[row][col] == CELLS_IDLE)
									{
										cellFrame = CELLS_IDLE;
									}
									if (cellState[row][col] == CELLS_BLINK)
									{
										cellFrame = CELLS_BLINK;
									}
									cellDirty[row][col] = 0;
								}
								else
								{
									// Matched cells use flash frames 3 to 5 as flashPhase runs 0
									// to 2, and their floor tile is marked for repainting.
									cellFrame = 3 + flashPhase;
									g.setColor(0xFFFFFF);
									floorMap.markUnvisited(col + 1, row + 1);
								}
								g.drawImage(images[blobsStart + ((grid[row][col] - 1) * 6) + cellFrame], gridX + col * images[blobsStart].getWidth(), gridY + row * images[blobsStart].getHeight(), 0);
							}
						}
						else
						{
							// An empty cell just has its floor tile repainted.
							floorMap.markUnvisited(col + 1, row + 1);
							cellDirty[row][col] = 0;
						}
					}
				}
			}
			// Each scored cell shows its chain level digit, centred in the cell.
			if (showScorePopups)
			{
				for (int row = 0; row < 6; row++)
				{
					for (int col = 0; col < 6; col++)
					{
						if (cellScores[row][col] != 0)
							g.drawImage(images[scoreDigitsStart + cellScores[row][col] - 1], gridX + col * images[blobsStart].getWidth() + ((BLOB_SIZE - images[scoreDigitsStart].getWidth()) >> 1), gridY + row * images[blobsStart].getHeight() + ((BLOB_SIZE - images[scoreDigitsStart].getHeight()) >> 1), 0);
					}
				}
			}
			if (state == 12)
			{
				g.drawImage(images[gameOverImage], (176 - images[gameOverImage].getWidth()) >> 1, (208 - images[gameOverImage].getHeight()) >> 1, 0);
			}
		}
		// see if any cells need to be unmarked 
		while ((tile = borderMap.next()) != -1)
		{
			// Border tiles are drawn last so they cover any blob parts drawn outside the board.
			if ((tile >> 31 != 0) && ((tile & 0x3F) != 8) && ((tile & 0x3F) != 9))
			{
				g.drawImage(images[(tile & 0x3F) + tilesStart], ((tile >> 6) & 0xFFF) * BLOB_SIZE, gridTop + ((tile >> 18) & 0xFFF) * BLOB_SIZE, 0);
			}
		}
		
		// reset the map grid for next screen refresh
		borderMap.reset(false);
		//for player information message etc
		g.setColor(0x56ACF9);
		// Fills the strip between the board's bottom edge and the bottom of the screen.
		g.fillRect(0, (gridTop + borderMap.screenHeight), 176, 208 - (gridTop + borderMap.screenHeight));
		// The pointer and its highlighted border tile, tilesStart + 10 + cursorMode, appear only
		// while the board rests. The tile position snaps to the BLOB_SIZE grid.
		if (!moving && !fallPending && !matchAny && !refilling)
		{
			if (cursorMode == 2 || cursorMode == 0)
			{
				if (cursorMode == 2)
				{
					g.drawImage(images[tilesStart + 12], borderMap.screenWidth - BLOB_SIZE, (cursorY / BLOB_SIZE) * BLOB_SIZE, 0);
				}
				if (cursorMode == 0)
				{
					g.drawImage(images[tilesStart + 10], gridX - BLOB_SIZE, (cursorY / BLOB_SIZE) * BLOB_SIZE, 0);
				}
				// Side pointers bob horizontally by hintOffset, and top or bottom pointers bob
				// vertically.
				g.drawImage(images[pointersStart + cursorMode], cursorX + hintOffset, cursorY, 0);
			}
			if (cursorMode == 1 || cursorMode == 3)
			{
				if (cursorMode == 3)
				{
					g.drawImage(images[tilesStart + 13], (cursorX / BLOB_SIZE) * BLOB_SIZE, gridY - BLOB_SIZE, 0);
				}
				if (cursorMode == 1)
				{
					g.drawImage(images[tilesStart + 11], (cursorX / BLOB_SIZE) * BLOB_SIZE, borderMap.screenHeight, 0);
				}
				g.drawImage(images[pointersStart + cursorMode], cursorX, cursorY + hintOffset, 0);
			}
		}
		if (redrawScore)
		{
			g.setColor(0x56ACF9);
			g.fillRect(0, 0, 176, gridTop);
			g.drawImage(images[counterBoxImage], (176 - images[counterBoxImage].getWidth()) >> 1, 0, 0);
			// ':' minus '0' is 10, the colon image, so this loop needs no special case.
			for (int k = 0; k < scoreText.length(); k++)
			{
				g.drawImage(images[numbersStart + (scoreText.charAt(k) - '0')], ((176 - scoreTextWidth) >> 1) + k * (images[numbersStart].getWidth() + 1), (gridTop - images[numbersStart].getHeight()) >> 1, 0);
			}
		}
		// Shows the multiplier comboCount + 1 as digit image numbersStart + comboCount + 1,
		// followed by image 11.
		if (comboCount != 0 && showScorePopups)
		{
			g.drawImage(images[numbersStart + comboCount + 1], 4, (gridTop - images[numbersStart].getHeight()) >> 1, 0);
			g.drawImage(images[numbersStart + 12 - 1], 4 + images[numbersStart].getWidth() + 1, (gridTop - images[numbersStart].getHeight()) >> 1, 0);
		}
		// draw up-down hint pointer
		g.drawImage(hintImage, 176 - hintImage.getWidth() - 2, (208 - hintImage.getHeight() - 2), 0);
	}
	
	/**
	 * Handles any buttons that are pressed.
	 * 
	 * @param key
	 *            the key that was pressed
	 */
	public final void keyPressed(int key)
	{
		// Any key sets anyKeyPressed. Code -6 acts as fire and -7 as the soft key that opens the
		// in-game menu and backs out of screens; both return before the digit and game-action
		// mapping.
		anyKeyPressed = 1;
		if (key == -6)
		{
			firePressed = 1;
			return;
		}
		if (key == -7)
		{
			softKeyPressed = 1;
			return;
		}
		// keyMask is reset, so only the bit for the digit just pressed is set, bit n for key n.
		keyMask = 0;
		switch (key)
		{
			case Canvas.KEY_NUM0:
			keyMask |= 0x0001;
			break;
			case Canvas.KEY_NUM1:
			keyMask |= 0x0002;
			break;
			case Canvas.KEY_NUM2:
			keyMask |= 0x0004;
			break;
			case Canvas.KEY_NUM3:
			keyMask |= 0x0008;
			break;
			case Canvas.KEY_NUM4:
			keyMask |= 0x0010;
			break;
			case Canvas.KEY_NUM5:
			keyMask |= 0x0020;
			break;
			case Canvas.KEY_NUM6:
			keyMask |= 0x0040;
			break;
			case Canvas.KEY_NUM7:
			keyMask |= 0x0080;
			break;
			case Canvas.KEY_NUM8:
			keyMask |= 0x0100;
			break;
			case Canvas.KEY_NUM9:
			keyMask |= 0x0200;
			break;
		}
		// Key 5 always acts as fire, before getGameAction is consulted.
		if (key == Canvas.KEY_NUM5)
		{
			firePressed = 1;
			return;
		}
		// Other keys, such as the arrow keys, go through the platform's game-action mapping.
		switch (getGameAction(key))
		{
			case Canvas.DOWN:
			downPressed = 1;
			break;
			case Canvas.UP:
			upPressed = 1;
			break;
			case Canvas.LEFT:
			leftPressed = 1;
			break;
			case Canvas.RIGHT:
			rightPressed = 1;
			break;
			case Canvas.FIRE:
			firePressed = 1;
			break;
		}
	}
	
	public final void keyReleased(int key)
	{
		// Mirrors keyPressed. Releasing any key clears anyKeyPressed, so a press is only seen if
		// an update runs before the release.
		anyKeyPressed = 0;
		if (key == -6)
		{
			firePressed = 0;
			return;
		}
		if (key == -7)
		{
			softKeyPressed = 0;
			return;
		}
		switch (key)
		{
			case Canvas.KEY_NUM0:
			keyMask &= keyMaskTable[0];
			break;
			case Canvas.KEY_NUM1:
			keyMask &= keyMaskTable[1];
			break;
			case Canvas.KEY_NUM2:
			keyMask &= keyMaskTable[2];
			break;
			case Canvas.KEY_NUM3:
			keyMask &= keyMaskTable[3];
			break;
			case Canvas.KEY_NUM4:
			keyMask &= keyMaskTable[4];
			break;
			case Canvas.KEY_NUM5:
			keyMask &= keyMaskTable[5];
			break;
			case Canvas.KEY_NUM6:
			keyMask &= keyMaskTable[6];
			break;
			case Canvas.KEY_NUM7:
			keyMask &= keyMaskTable[7];
			break;
			case Canvas.KEY_NUM8:
			keyMask &= keyMaskTable[8];
			break;
			case Canvas.KEY_NUM9:
			keyMask &= keyMaskTable[9];
			break;
		}
		if (key == Canvas.KEY_NUM5)
		{
			firePressed = 0;
			return;
		}
		switch (getGameAction(key))
		{
			case Canvas.DOWN:
			downPressed = 0;
			break;
			case Canvas.UP:
			upPressed = 0;
			break;
			case Canvas.LEFT:
			leftPressed = 0;
			break;
			case Canvas.RIGHT:
			rightPressed = 0;
			break;
			case Canvas.FIRE:
			firePressed = 0;
			break;
		}
	}
	
	/**
	 * Loads a specific set of images to the array of Image objects.
	 * 
	 * @param name
	 *            base name of the group of images being loaded.
	 * @param start
	 *            first image number in the series to load in.
	 * @param count
	 *            number of images in the series to load in.
	 * @return index in images of the first loaded image
	 */
	public final static int loadImages(String name, int start, int count)
	{
		// allocate the PNG assembly buffers once
		if (ihdrBuffer == null)
		{
			// The buffer sizes bound the inputs: the IHDR chunk is at most 50 bytes, PLTE 256,
			// tRNS 128, and each assembled PNG 2000 bytes including the 12-byte end chunk.
			ihdrBuffer = new byte[50];
			plteBuffer = new byte[256];
			trnsBuffer = new byte[128];
			frameBuffer = new byte[2000];
		}
		int offset = 0;
		// The group's first image lands at the current imageCount, which is returned so callers
		// can index frames from it.
		int startImageCount = imageCount;
		boolean firstIdat = false;
		
		//the header part is read and seek chunk is set to read the header 
		resources.seekChunk(name + ".ihdr", (byte) 0, true);
		
		// The header chunks are read once per group and shared by all its frames. seekChunk leaves
		// the chunk in ResourceLoader.chunkBuffer and its length in chunkLength.
		BlobGameCanvas.ihdrLength = ResourceLoader.chunkLength;
		System.arraycopy(ResourceLoader.chunkBuffer, 0, ihdrBuffer, 0, ihdrLength);
		offset = 0;
		offset += ihdrLength;
		resources.seekChunk(name + ".plte", (byte) 1, false);
		BlobGameCanvas.plteLength = ResourceLoader.chunkLength;
		System.arraycopy(ResourceLoader.chunkBuffer, 0, plteBuffer, 0, plteLength);
		offset += plteLength;
		// A group without a transparency chunk gets -1 here and is assembled without one.
		int trnsResult = resources.seekChunk(name + ".trns", (byte) 3, false);
		trnsLength = 0;
		if (trnsResult != -1)
		{
			BlobGameCanvas.trnsLength = ResourceLoader.chunkLength;
			System.arraycopy(ResourceLoader.chunkBuffer, 0, trnsBuffer, 0, trnsLength);
			offset += trnsLength;
		}
		
		// additional idats
		firstIdat = true;
		for (int i = start; i < start + count; i++)
		{
			//the seek chunk for IDAT is done here
			resources.seekChunk(name + "_" + i, (byte) 2, firstIdat);
			if (count < 10 && start < 10 && start + count < 10)
			{
				firstIdat = false;
			}
			// The size covers the header chunks, the frame data and the 12 end bytes. For example,
			// 25 + 48 + 0 + 1200 + 12 = 1285.
			frameDataLength = offset + ResourceLoader.chunkLength + 4 + 8;
			// copy all the header data into the start of the array
			System.arraycopy(ihdrBuffer, 0, frameBuffer, 0, ihdrLength);
			System.arraycopy(plteBuffer, 0, frameBuffer, ihdrLength, plteLength);
			int offset2 = ihdrLength + plteLength;
			if (BlobGameCanvas.trnsLength != 0)
			{
				System.arraycopy(trnsBuffer, 0, frameBuffer, offset2, trnsLength);
				offset2 += trnsLength;
			}
			// copy the frame data into the array
			System.arraycopy(ResourceLoader.chunkBuffer, 0, frameBuffer, offset2, ResourceLoader.chunkLength);
			offset2 += ResourceLoader.chunkLength;
			// copy the end chunk data into the end of the array
			for (int j = 0; j < 12; j++)
			{
				frameBuffer[offset2 + j] = (byte) pngEndChunk[j];
			}
			// add the frame to the images array
			BlobGameCanvas.images[BlobGameCanvas.imageCount] = Image.createImage(frameBuffer, 0, BlobGameCanvas.frameDataLength);
			BlobGameCanvas.imageCount++;
		}
		System.gc();
		return startImageCount;
	}
	
	/**
	 * Opens the RMS RecordStore.
	 * 
	 * @param recordStoreName
	 * @return false if the store holds no records
	 */
	public static final boolean openRecordStore(String recordStoreName)
	{
		// Opens the named store into recordStore, creating it if needed. Returns false only when
		// the store opened and holds no records; returns true when it has records or when opening
		// failed.
		boolean dataStored = true;
		try
		{
			BlobGameCanvas.recordStore = RecordStore.openRecordStore(recordStoreName, true);
			if (recordStore.getNumRecords() == 0)
			{
				dataStored = false;
			}
		}
		catch (Exception ex)
		{
		}
		return dataStored;
	}
	
	/**
	 * Closes the RMS RecordStore.
	 */
	public static final void closeRecordStore()
	{
		// A failed close is ignored, so callers may close after a failed open.
		try
		{
			BlobGameCanvas.recordStore.closeRecordStore();
		}
		catch (Exception ex)
		{
		}
	}
	
	public final int saveRecord(String data)
	{
		// Returns the new record's id, or -1 when the write fails. The string is stored as its
		// bytes in the default encoding.
		int id = -1;
		byte[] b = data.getBytes();
		try
		{
			id = recordStore.addRecord(b, 0, b.length);
		}
		catch (Exception ex)
		{
		}
		return id;
	}
	
	public static final String readRecord(int id)
	{
		// Returns the record's bytes as a String in the default encoding. If the read fails, a
		// 128-byte buffer of zeros is used instead.
		byte[] b = new byte[128];
		try
		{
			b = recordStore.getRecord(id);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		String s = new String(b);
		return s;
	}
	
	/**
	 * Multiplies two fixed point numbers.
	 * 
	 * @param a
	 *            value A
	 * @param b
	 *            value B
	 * @return product
	 */
	final static int fixedMul(int a, int b)
	{
		// zerocheck
		if (a == 0 || b == 0)
		{
			return (0);
		}
		// multiply
		fixedA = a;
		fixedB = b;
		// The product is taken in long, then >> 13 drops the extra fraction: 3.0 (24576) times 2.0
		// (16384) gives 49152, which is 6.0.
		fixedResult = (int) ((fixedA * fixedB) >> 13);
		return (fixedResult);
	}
	
	/**
	 * Divides two fixed point numbers.
	 * 
	 * @param a
	 *            dividend
	 * @param b
	 *            divisor
	 * @return quotient
	 */
	final static int fixedDiv(int a, int b)
	{
		// zerocheck
		if (a == 0)
		{
			return (0);
		}
		// divisor 0
		if (b == 0)
		{
			// Division by zero saturates to ±0x7FFFFFFF, following the dividend's sign.
			if (a < 0)
			{
				return (-0x7FFFFFFF);
			}
			else
			{
				return (0x7FFFFFFF);
			}
		}
		// divide
		fixedA = a;
		fixedB = b;
		// The dividend is pre-shifted 13 bits in long so the quotient keeps its fraction: 1.0 /
		// 4.0 is (8192 << 13) / 32768 = 2048, which is 0.25.
		fixedResult = (int) ((fixedA << 13) / fixedB);
		return (fixedResult);
	}
	
	/**
	 * Used as π in the 13-bit fixed point (1.0 = 8192) that the sine code works in, about 3.140.
	 */
	static final int Pi = 25723;
	
	/**
	 * Sine function with fixed point arithmetics.
	 * 
	 * @param x
	 *            argument
	 * @return sine
	 */
	public static final int sinFixed(int x)
	{
		// Reduces x to 0..2 * Pi, folds it onto 0..Pi / 2 with a sign using sine symmetries, then
		// evaluates the polynomial below. At x = Pi >> 1 = 12861: xSq is 20191, 62 * xSq gives
		// 152, (152 - 1360) * xSq gives -2978, plus 8192 is 5214, and times x gives 8185, about
		// 0.999.
		int sign = 1;
		
		//reduce x range
		x %= Pi << 1;
		// Java's % keeps the dividend's sign, so a negative remainder is moved up by one full
		// turn.
		if (x < 0)
		{
			x += Pi << 1;
		}
		
		// fold x into [0, pi/2]
		if (x > (Pi >> 1) && x <= Pi)
		{
			x = Pi - x;
		}
		else if (x > Pi && x <= Pi + (Pi >> 1))
		{
			x = x - Pi;
			sign = -sign;
		}
		else if (x > Pi + (Pi >> 1))
		{
			x = (Pi << 1) - x;
			sign = -sign;
		}
		
		int xSq = fixedMul(x, x);
		
		//set result: x * (1 + xSq * (62 * xSq - 1360)) in 13-bit fixed point
		return sign * fixedMul(fixedMul(fixedMul(62, xSq) - 1360, xSq) + (1 << 13), x);
	}
	
	/**
	 * Cosine function with fixed point arithmetics.
	 * 
	 * @param x
	 * @return cosine function
	 */
	public static final int cosFixed(int x)
	{
		// cos x equals sin(Pi / 2 - x); a negative difference is handled by sinFixed's range
		// reduction.
		return (sinFixed((Pi >> 1) - x));
	}
	
}
