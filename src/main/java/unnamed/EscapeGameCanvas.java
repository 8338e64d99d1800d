package unnamed;

import cn.TALLETIA.VengeanceMachine;

import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class EscapeGameCanvas extends GameCanvas implements Runnable {
	private VengeanceMachine midlet = null;
	public int keyStates = -1;
	private Display display;

	private int offsetX, offsetY, scrollMargin = 50;
	private byte frameDelay = 60;
	private Thread gameThread = null;
	private int state = -555;
	public byte menuIndex = -1;

	private Image menuBackground = null, logoImage = null, bloodImage = null,
			gorjooImage = null, titleImage = null, companyLogoImage = null;

	private DialogBox messageBox = null;
	private Image hilightImage = null;
	private int[] hudRect = new int[4];

	private int screenWidth = 0, screenHeight = 0;

	// /////////////////////////////

	private int tileSize = 30, halfTile = tileSize / 2, padding = 4;
	private Font font = Font.getDefaultFont();

	private PlayerSprite player = null;

	/* Player Image and Sprites */

	private Image playerImage = null, playerBodyImage = null;
	private Sprite playerBodySprite = null;
	private int startEnergy = PlayerSprite.maxEnergy, startBonus = PlayerSprite.maxBonus;
	private int playerDir = 0, moveSpeed = 5, speedBonus = 0;

	/* Enemy Actor Images and Sprites */

	private LevelData levelData;
	private Image benjaminImage = null;
	private WaypointActor[] enemies; // enemy sprites

	private Image boxImage = null;
	private ActorSprite[] pushBoxes; // push boxes

	private Image doorImage = null;
	private SegmentChain[] gates = null;
	private int[] gateFrameA = { 0, 0, 1, 1, 2, 2 },
			gateFrameB = { 3, 3, 4, 4, 5, 5 };

	/* Props */

	private Image propsImage = null;
	private ChaserSprite[] pickups;
	private ChaserSprite hudMarker;
	private int[][] frameSequences = { 
			{ 0, 1, 2, 0, 1, 2 }, 
			{ 3, 4, 5, 3, 4, 5 },
			{ 6, 6, 6, 6, 7, 8, 8, 8 }, 
			{ 9, 10, 11 },
			{ 12, 12, 12, 12, 13, 14, 14, 14 }, 
			{ 15, 16, 16, 16, 17, 17, 17 },
			{ 18, 19 }, 
			{ 20 } };

	private boolean showDoor=false;

	/* Weapon Sprites */

	private Image bulletImage = null;
	private BoundedSprite[] bullets;

	/* Default Sprites used to build other sprites */
	private Sprite raySprite = null;
	private SpritePair[] beams = null;

	/* Ray image for the beams */
	private Image rayImage = null;

	/* Floor and Game Map */
	
	private Image floorTileImage = null;
	private TiledLayer floorLayer = null;

	private LayerManager layerManager = null;

	/* Menu Strings */
	private static final String[] menuItems = { "Continue", "Retry", "NewGame",
			"LoadGame", "Help", "About", "Exit", };
	private static final String[] randomHints = {
			"I believe I could get GM-2A by myself.",
			"Hum. It\u2019s really difficult, but only a piece of cake.",
	"GM-2A is my painstaking, how can I give it up!", };
	private static final String[] caughtMessages = {
			"I am caught inattentively, and lost my gun. But I will figure my way out!",
			"Damn, I am caught again. However it\u2019s easy to escape for me!",
			"I can escape along this way!",
	"Hah! it\u2019s soon to get out of the bloody jail.", };

	/* Strings for introduction story */
	private static final String[] introStory = {
		"12 years ago....",
		"I joined in a secret research project in Satan Z Chemic Cooperation as a senior technique researcher.",
		"This is a project about \u201ccellular regeneration\u201d and \u201c0 second self-destruction\u201d. If it\u2019s successful, human-beings will not be harassed by all kinds of virus, however\u2026\u2026",
		"If the product goes to terrorist, the entire world will be under the charge of them.",
		"The horrible thing happened finally when the experiment is just one step to be successful...",
		"Every one include me who is related to the project is segregated.",
		"I have predicted some thing bad will happen, so, before being segregated and contaminated,",
		"I ate the medicine that is not to be tested.",
		"Accompany with the effluvium of dead bodies and the sound of shouting.",
		"My body couldn\u2019t be this way for too long because of the instability of the medicine. ",
		"My body and cells could only survive by keeping supply medicine, otherwise it will be cankered.",
		"I MUST find out all the reagents of the formula of GM-2A,",
		"The time when I got all GM-2A is the time when my soul goes back to body, and it\u2019s also\u2026..",
		"also the end of evil SatanZ!",
	"I can only go on with supplying medicine to go through so many barriers and reach GM-2A. Nothing could stop me, because it\u2019s not the time to give up." };

	private static final String[] aboutItems = { "About", "The creators",
		"Company info" };
	private static final String[] creditLines = { "Northgate entertainment present",
		"Game design\uff1aChris Dale",
		"Program\uff1aAlex Reed , Sam Hill", "Art director\uff1aAlex Reed",
	"Market\uff1aSam Hill" };
	private static final String[] failMenuItems = { "Retry", "Exit" };
	private static final String[] missionResultLines = { "Mission completed\uff01",
	"Time used:", "00:00:00", };
	private static final String[] endMenuItems = { "Go on", "Exit" };
	private static final String[] levelMenuItems = { "Level:", "", "Start", "Exit" };
	private static final String[] gameHints = { "Gosh, nearly dead. I have to be careful of it!",
			"How to get through the towering Ionic gate?!", "I feel better.",
			"Hah,show time!", "I am weak, couldn\u2019t move the metallic box.", };
	private static final String[] endingLines = {
			"Thank you for palying our game!",
			"There are 20 levels in the final version of this game",
			"If you like to play all the levels,",
	"Please buy the last update version 1.1" };

	private int maxVisibleFrames = 68, fadeStep = maxVisibleFrames;
	private int maxUnlockedLevel = 1, currentLevel = 1;

	private int mapWidth = 0;
	private int mapHeight = 0;

	private boolean levelStarted = false;
	private int[] levelBounds = { 0, 0, 0, 0 };

	private long startTime = 0, elapsedSeconds = 0;

	private boolean initDone = false;
	private int resultTimer = 0;
	public boolean resultShown = false;

	private DialogBox dialogBox = null;
	public int[] playerGoal = { 0, 0 }, cameraPos = { 0, 0 };
	public boolean hintShown = false;
	public int hintTimer = 0;

	private int[] buttonPos = { 0, 0 };
	private static final int[] buttonSize = { 8, 8 };
	private boolean firstRun = false;

	private DialogBox storyBox = null;
	private int storyIndex = 0, storyShown = 0;
	private boolean dialogDone=false;

	private DialogBox creditBox = null;
	private int creditIndex = 0, creditShown = 0;
	private int endingIndex = 1, endingShown = 0;

	private int blinkTimer = 0, blinkLimit = endingLines.length, hintIndex = -555;
	private static final int[] hintLevels = { 8, 17, 18, 19 };
	private static final int[] secretCode = { 8, 8, 2, 2, 4, 6, 4, 6 };
	private int codeProgress = 0;

	private boolean secretUnlocked = false;
	private int initStep = 0;
	public boolean keyHeld = false, gameStarted = false;
	public int baseZOrderIndex = 0, zOrderIndex = 0, glowRed = 0, fadeAlpha = 0;
	
	public EscapeGameCanvas(Display display, VengeanceMachine midlet) {
		super(true);

		this.midlet = midlet;
		this.display = display;
		offsetX = offsetY = 0;

		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
	}

	/* Handle logic */
	private void updateState() {
		// poll the key states once per frame
		keyStates = getKeyStates();

		switch (state) {
		// ////////////////////////////////////////////////////////

		case -500: // credits state
			dialogDone = false;

			// start loading the next credit line into the text area
			if (creditIndex != creditShown) {
				// Credits, story and ending share one pattern: a differing index loads the line at
				// the shown position, then shown catches up. Example: showAbout sets index 1 and
				// shown 0, so line 0 loads and shown becomes 1. A key after the line finishes
				// raises index to 2, and line 1 loads. Once shown equals creditLines.length, the
				// next key leaves.
				creditBox.show(creditLines[creditShown], 0x00FFFFFF, 0, 20, 1);
				// update balloon index
				creditShown = creditIndex;
			}

			// advance amount of text shown on this tick
			dialogDone = creditBox.advance();

			boolean skip = false;

			if (keyStates != 0) {
				if ((keyStates & GameCanvas.GAME_A_PRESSED) != 0)
					skip = true;

				// if a key is pressed and the line is all shown
				else if (dialogDone) {
					// check if there are more strings in the creditLines
					// array to get
					if (creditShown < creditLines.length) {
						creditBox.reset();
						// update balloon index
						creditIndex++;
					} else
						skip = true;
				}
			}

			if (skip) {

				creditBox.reset();
				// Setting both to 0 leaves them equal, so nothing loads until showAbout sets the
				// index to 1 again.
				creditIndex = 0;
				creditShown = 0;
				if (!gameStarted) {
					menuIndex = 3;
				} else {
					menuIndex = 1;
				}
				state = 1;

			}

			break;

			// ///////////////////////////////////////////////////

		case 8: // ending state
			dialogDone = false;

			// start loading the next ending line into the text area
			if (endingIndex != endingShown) {
				storyBox.show(endingLines[endingShown], 0x00FFFFFF, 0, 20, 1);
				endingShown = endingIndex;
			}

			// advance amount of text shown on this tick
			dialogDone = storyBox.advance();

			if (keyStates != 0 & dialogDone) {
				// check if there are more strings in the endingLines
				// array to get
				if (endingShown < endingLines.length) {
					storyBox.reset();
					// update index of string from array to show next
					endingIndex++;
				}

				// leave the game after the array runs out of strings
				else {
					// Setting gameExit ends the loop in run.
					midlet.gameExit = true;
				}
			}
			break;

			// ///////////////////////////////////////

		case 7: // level select
			// if no key is held, make sure start or exit is highlighted
			if (keyStates == 0) {
				// Only 7 (Exit) and 11 (Start, with the level number) are valid here. Any other
				// value becomes 11 when keys are released.
				keyHeld = false;
				if (menuIndex != 7 & menuIndex != 11)
					menuIndex = 11;
			}

			if ((keyStates & GameCanvas.LEFT_PRESSED) != 0 && !keyHeld) {
				// With no saved unlocks (maxUnlockedLevel 0), LEFT at level 1 stays at level 1.
				if (currentLevel > 1)
					currentLevel--;
				else {
					if (maxUnlockedLevel > 0)
						currentLevel = maxUnlockedLevel;
				}
				keyHeld = true;
			}

			if ((keyStates & GameCanvas.RIGHT_PRESSED) != 0 && !keyHeld) {
				// cycle through the unlocked levels
				if (currentLevel < maxUnlockedLevel)
					currentLevel++;
				else
					currentLevel = 1;
				keyHeld = true;
			}

			if ((keyStates & GameCanvas.UP_PRESSED) != 0 && !keyHeld) {
				// switch selected menu option
				if (menuIndex == 7)
					menuIndex = 11;
				else if (menuIndex == 11)
					menuIndex = 7;
				keyHeld = true;
			}

			if ((keyStates & GameCanvas.DOWN_PRESSED) != 0 && !keyHeld) {
				// switch selected menu option
				if (menuIndex == 7)
					menuIndex = 11;
				else if (menuIndex == 11)
					menuIndex = 7;
				keyHeld = true;
			}

			break;

			// ///////////////////////////////////

		case 6: // story state
			dialogDone = false;

			// start showing the next story line in the balloon
			if (storyIndex != storyShown) {
				storyBox.show(introStory[storyShown], 0x00FFFFFF, 0, 20, 1);
				// update balloon index

				storyShown = storyIndex;
			}

			// advance amount of text shown on this tick
			dialogDone = storyBox.advance();

			boolean press = false, go = false;
			skip = false;
			if (keyStates != 0) {
				// the skip key leaves the story; any other key goes on
				if (((keyStates & GameCanvas.GAME_A_PRESSED) != 0)) {
					go = true;
				} else {
					press = true;
				}
			}

			if (go) {
				skip = true;
			} else if (press & dialogDone) {
				// check if there are more strings in the introStory
				// array to get
				if (storyShown < introStory.length) {
					storyBox.reset();
					// update index of string from array to show next
					storyIndex++;
				} else
					skip = true;
			}

			// The skip key leaves at once, even mid-line. The outer if governs the whole if/else.
			if (skip)
				if (firstRun & gameStarted) {
					// first run goes on to the level hint
					storyBox.reset();
					storyIndex = 0;
					storyShown = 0;
					menuIndex = 0;
					state = 2;
					firstRun = false;
				} else {

					storyBox.reset();
					storyIndex = 0;
					storyShown = 0;
					if (!gameStarted) {
						menuIndex = 3;
						state = 1;
					} else {
						menuIndex = 1;
						state = 1;
					}

				}
			break;

		case 5: // hint state
			dialogDone = false;

			skip = false;

			// The camera moves one pixel per axis per tick towards the exit. The hint text starts
			// only once it arrives.
			if (cameraPos[0] == playerGoal[0] & cameraPos[1] == playerGoal[1]) {
				// show the hint only once
				if (!hintShown) {
					String hintText;

					// levels without their own message get a random one
					if (hintIndex == -555) {
						Random random = new Random();
						// The absolute value of nextInt() % 3 is 0 to 2, a valid index whatever
						// the sign of nextInt.
						int index = Math.abs(random.nextInt()
								% randomHints.length);
						hintText = randomHints[index];
					} else
						hintText = caughtMessages[hintIndex];

					dialogBox.show(hintText, 0x00FFFFFF, 0, 40, 1);
					hintShown = true;
				}
			} else {
				// pan the camera one pixel per tick towards the goal

				if (cameraPos[0] > playerGoal[0])
					cameraPos[0]--;
				else if (cameraPos[0] < playerGoal[0])
					cameraPos[0]++;

				if (cameraPos[1] > playerGoal[1])
					cameraPos[1]--;
				else if (cameraPos[1] < playerGoal[1])
					cameraPos[1]++;

				// hintTimer counts panning ticks up to 10. Render accepts the skip key once it
				// exceeds 6.
				if (hintTimer < 10)
					hintTimer++;
			}

			dialogDone = dialogBox.advance();

			break;

			// //////////////////////////////////////////////

		case 4:
			// level result state
			resultShown = false;
			skip = false;
			// The result screen runs 100 ticks of animation. resultTimer stops at 100 because it
			// only grows in this branch. From then on, input moves the selection.
			if (resultTimer < 100) {
				if (!levelStarted) {

					// levelStarted makes the increment happen once per completion. Progress is
					// saved only when the level is new and still no higher than 3.
					currentLevel++;

					if (currentLevel > maxUnlockedLevel & currentLevel <= 3) {
						saveData();
					}

					levelStarted = true;
				}

				if (!initDone) {
					updateElapsedTime();

					// The next level loads while the result is shown. updateElapsedTime runs first
					// and restarts the clock for it.
					if (currentLevel <= 3)
						startLevel(currentLevel);

					initDone = true;
				}

				// select a menu option once the timer runs out
				if (resultTimer == 99) {
					// On the last animation tick, Go on (10) is preselected. Past level 3,
					// menuIndex 12 is used and only the thank-you line is drawn.
					if (currentLevel <= 3) {
						menuIndex = 10;
					} else {
						menuIndex = 12;
					}
				} else {
					menuIndex = -1;
				}

				resultTimer++;
			} else // handle selection of options
			{
				if (keyStates != 0) {
					// switch selected menu option
					if ((keyStates & GameCanvas.UP_PRESSED) != 0
							| (keyStates & GameCanvas.DOWN_PRESSED) != 0) {
						if (!keyHeld) {
							if (menuIndex != 10) {
								menuIndex = 10;
							} else {
								menuIndex = 7;
							}
							keyHeld = true;
						}
					}

				} else
					keyHeld = false;
			}
			break;

			// ////////////////////

		case 3: // player died state
			// fadeStep counts up to maxVisibleFrames (68) while blood is drawn; render sets it to
			// 0 on death. The fail menu takes input only after that.
			if (fadeStep < maxVisibleFrames)
				fadeStep++;
			else if (fadeStep == maxVisibleFrames) {

				if (menuIndex != 6)
					menuIndex = 2;

				if (keyStates == 0) {
					keyHeld = false;
				}

				if (((keyStates & GameCanvas.UP_PRESSED) != 0 | (keyStates & GameCanvas.DOWN_PRESSED) != 0)
						&& !keyHeld) {
					if (menuIndex != 2) {
						menuIndex = 2;
					} else {
						menuIndex = 6;
					}
					keyHeld = true;
				}
			}
			break;

			// ///////////////////////////////////////////

		case 2: // game state

			// Clearing these lets the result state run its one-time steps again at the next exit.
			if (initDone)
				initDone = false;
			if (levelStarted)
				levelStarted = false;

			// A first run diverts to the intro story, which then leads to the hint state before
			// play.
			if (firstRun) {
				storyIndex = 1;
				menuIndex = -1; // don't show menu items during story
				state = 6; // story state
			} else { // if not first run

				// resultShown is false after each level start, so every level opens with the hint
				// pan exactly once. The HUD marker stays hidden during the pan.
				if (!resultShown) {
					// show the level hint once
					menuIndex = -1;
					state = 5; // hint state
					resultShown = true;
					hudMarker.setVisible(false);
				} else
					hudMarker.setVisible(true);

			}

			// zOrderIndex restarts each tick from the layer count that setupLayers stored in
			// baseZOrderIndex.
			zOrderIndex = baseZOrderIndex;
			gameStarted = true;

			// reset the gate segments for this tick
			for (int i = 0; i < gates.length; i++) {
				gates[i].resetSegments();
			}

			for (int i = 0; i < beams.length; i++) {
				beams[i].deactivate();
			}

			// if any key is pressed
			if (keyStates != 0) {
				// if UP desired and not already moving UP
				if ((keyStates & GameCanvas.UP_PRESSED) != 0
						&& (player.state != 1 | playerDir != 0)) {
					// Direction codes in this state are 0 up, 1 down, 2 left and 3 right. State is
					// only rewritten when the direction changes. With several keys held, the last
					// matching test wins: RIGHT over LEFT over DOWN over UP.
					playerDir = 0;
					player.state = 1;
				}

				// if DOWN desired and not already moving DOWN
				if ((keyStates & GameCanvas.DOWN_PRESSED) != 0
						&& (player.state != 1 | playerDir != 1)) {
					playerDir = 1;
					player.state = 1;
				}

				// if LEFT desired and not already moving LEFT
				if ((keyStates & GameCanvas.LEFT_PRESSED) != 0
						&& (player.state != 1 | playerDir != 2)) {
					playerDir = 2;
					player.state = 1;
				}

				// ibid. RIGHT
				if ((keyStates & GameCanvas.RIGHT_PRESSED) != 0
						&& (player.state != 1 | playerDir != 3)) {
					playerDir = 3;
					player.state = 1;
				}

				if ((keyStates & GameCanvas.FIRE_PRESSED) != 0) {
					player.restartAttack();
				}
				// if the player is not pressing any keys
			} else {
				player.state = 0;
			}

			// number of boxes pushed by the player this tick
			int pushedCount = 0;

			for (int i = 0; i < pushBoxes.length; i++) {
				// skip hidden boxes
				if (!pushBoxes[i].isVisible())
					continue;
				if (player.collidesWith(pushBoxes[i], false)) {

					// check how collision occurred relative to player
					int status = getCollisionDirection(player, pushBoxes[i]);

					byte boxKind = pushBoxes[i].kind;

					// Boxes touched from above or from the left are flagged paused. Render
					// re-inserts paused boxes at the player's layer index every frame.
					if (status == 0 | status == 2)
						pushBoxes[i].setPaused(true);
					else
						pushBoxes[i].setPaused(false);

					if (boxKind == 1 | boxKind == 2) {

						// A kind 1 or 2 box that has ticked hurts instead of moving. It costs 3/7
						// of maximum energy on every tick of contact, and a kind 2 box also blocks
						// like a wall.
						if (pushBoxes[i].hasTicked) {

							if (boxKind == 2) {
								switch (status) {
								case 0:
									player.setDirectionEnabled(1, false);
									break;

								case 1:
									player.setDirectionEnabled(0, false);
									break;

								case 2:
									player.setDirectionEnabled(3, false);
									break;

								case 3:
									player.setDirectionEnabled(2, false);
									break;

								default:
									break;
								}
							}

							player.consumeEnergy((PlayerSprite.maxEnergy * 3) / 7);
						}
						else {
							boolean hitEdge = false, sideHit = false, canMove = true;
							int direction = -1;

							// center distance
							int[] playerCenter = player.getCenter(), boxCenter = pushBoxes[i]
							                                                                .getCenter();

							// measure collision amount
							int xCollide = Math.abs(playerCenter[0] - boxCenter[0]), yCollide = Math
							.abs(playerCenter[1] - boxCenter[1]);

							switch (status) {
							case 0:
								// A push needs the player within 5 px of the box centre across the
								// push axis. With an offset from 6 up to tileSize - moveSpeed - 1
								// (24 px), the move is only blocked. A larger offset is a graze
								// and does nothing. Kind 2 boxes also need at least one bonus
								// point.
								if (playerDir == 1) {
									// player is centered on the box: push it
									if (xCollide < 6) {
										// player is not strong enough
										if (boxKind == 2
												& player.bonus < 1)
											canMove = false;

										sideHit = true;
									}
									// not centered: block the move instead
									else if (xCollide < tileSize - moveSpeed)
										direction = 1;
								}

								break;

							case 1:
								if (playerDir == 0) {
									if (xCollide < 6) {
										if (boxKind == 2
												& player.bonus < 1)
											canMove = false;

										sideHit = true;
									} else if (xCollide < tileSize - moveSpeed)
										direction = 0;
								}

								break;

							case 2:
								if (playerDir == 3) {
									if (yCollide < 6) {
										if (boxKind == 2
												& player.bonus < 1)
											canMove = false;
										sideHit = true;
									} else if (yCollide < tileSize - moveSpeed)
										direction = 3;
								}

								break;

							case 3:
								if (playerDir == 2) {
									if (yCollide < 6) {
										if (boxKind == 2
												& player.bonus < 1)
											canMove = false;
										sideHit = true;
									} else if (yCollide < tileSize - moveSpeed)
										direction = 2;
								}

								break;

							default:
								break;
							}

							if (canMove) {
								if (sideHit) {
									pushBoxes[i].setMoving(true);
									pushedCount++;
								}
							}
							// player is too weak to push the box
							else {

								messageBox.show(gameHints[4], 0x00666666,
										0x00FFFFFF, 20, 1);

								player.setDirectionEnabled(playerDir, false);
							}

							if (direction != -1) {
								player.setDirectionEnabled(direction, false);
							}
						}
					}
					// normal boxes
					else {
						// The blocked direction is the opposite of status. Status 0 means the
						// player is above the box, so moving down (1) is disabled.
						switch (status) {
						case 0:
							player.setDirectionEnabled(1, false);
							break;
						case 1:
							player.setDirectionEnabled(0, false);
							break;
						case 2:
							player.setDirectionEnabled(3, false);
							break;
						case 3:
							player.setDirectionEnabled(2, false);
							break;

						default:
							break;
						}
					}
				}
			}

			for (int i = 0; i < bullets.length; i++) {
				bullets[i].tick();

				if (bullets[i].hitTarget(player)) {
					player.consumeEnergy((PlayerSprite.maxEnergy * 3) / 7);
				}

				for (int j = 0; j < enemies.length; j++) {
					if (bullets[i].hitTarget(enemies[j])) {
						enemies[j].consumeLife();
					}
				}
			}

			// number of beams touching the player
			int hitLasers = 0;

			for (int j = 0; j < beams.length; j++) {

				if (beams[j].checkCollision(player, false)) {

					hitLasers++;

					// push the player away from the beam
					int[] playerCenter = player.getCenter(), sensorCenter = beams[j]
					                                                                .getCenter();

					// The beam shoves the player 7 px towards whichever side of it the player's
					// centre is on, and disables moving back towards it.
					if (playerCenter[1] > sensorCenter[1]) {
						player.setDirectionEnabled(0, false);
						player.setCenter(playerCenter[0], playerCenter[1] + 7);

					} else {
						player.setDirectionEnabled(1, false);
						player.setCenter(playerCenter[0], playerCenter[1] - 7);

					}

					display.vibrate(1000);

					messageBox.show(gameHints[0], 0x00760000, 0x00FFFFFF, 20, 1);

				}

				byte sensorKind = beams[j].kind;

				for (int k = 0; k < pushBoxes.length; k++) {

					if (beams[j].checkCollision(pushBoxes[k], false)) {
						byte boxKind = pushBoxes[k].kind;

						if ((boxKind == 1 & sensorKind == 7)
								| (boxKind == 2 & sensorKind == 8)) {
							// Box kind 1 with beam kind 7, or box kind 2 with beam kind 8, sets
							// the box attacking. The crossed pairs block the beam instead.
							pushBoxes[k].setAttacking();
							display.vibrate(1000);

						} else if ((boxKind == 1 & sensorKind == 8)
								| (boxKind == 2 & sensorKind == 7)) {

							int[] sensorCenter = beams[j].getCenter(), boxCenter = pushBoxes[k]
							                                                                   .getCenter();

							int yCollide = Math.abs(boxCenter[1] - sensorCenter[1]);

							// the box lies across the beam: cut the beam at it
							if (yCollide <= tileSize / 4) {
								// Only a box lying across the beam cuts it, meaning its centre is
								// within tileSize/4 (7 px) of the beam centre vertically. Beams
								// are deactivated at the start of every tick, so the cut lasts
								// only while the box stays there.
								beams[j].setEdgeFrom(pushBoxes[k]);
								beams[j].active = true;

							}
						}
					}
				}

				for (int k = 0; k < enemies.length; k++) {
					if (beams[j].checkCollision(enemies[k], false)) {
						if (enemies[k].animState == 1) {
							enemies[k].consumeLife();
						} else if (enemies[k].animState > 1) {
							enemies[k].queueMove();
						}
					}

				}

			}

			for (int i = 0; i < pushBoxes.length; i++) {
				for (int j = 0; j < gates.length; j++) {

					if (pushBoxes[i].kind != 3
							& pushBoxes[i].kind != 4) {
						gates[j].checkSegments(pushBoxes[i]);

						// keep the box away from the gate head
						if (!gates[j].complete && gates[j].hitsSprite(pushBoxes[i], false)) {
							Sprite head = gates[j].head;
							int status;

							switch (status = getCollisionDirection(pushBoxes[i], head)) {
							case 0:
								pushBoxes[i].setCanMove(1, false);
								break;
							case 1:
								pushBoxes[i].setCanMove(0, false);
								break;
							case 2:
								pushBoxes[i].setCanMove(3, false);
								break;
							case 3:
								pushBoxes[i].setCanMove(2, false);
								break;

							default:
								break;
							}
						}
					}
				}

				for (int j = 0; j < enemies.length; j++) {
					// stop enemies if they collide with blocks
					if (enemies[j].collidesWith(pushBoxes[i], false)) {

						// determine in which direction they collided
						int status = getCollisionDirection(pushBoxes[i],
								enemies[j]);

						if (enemies[j].animState == 1) {

							switch (status) {
							case 0:
								pushBoxes[i].setCanMove(1, false);
								break;
							case 1:
								pushBoxes[i].setCanMove(0, false);
								break;
							case 2:
								pushBoxes[i].setCanMove(3, false);
								break;
							case 3:
								pushBoxes[i].setCanMove(2, false);
								break;

							default:
								break;
							}

							enemies[j].setDirEnabled(status, false);

						} else {

							if (status == enemies[j].direction)
								enemies[j].queueMove();

							switch (status) {
							case 0:
								pushBoxes[i].setCanMove(1, false);
								break;
							case 1:
								pushBoxes[i].setCanMove(0, false);
								break;
							case 2:
								pushBoxes[i].setCanMove(3, false);
								break;
							case 3:
								pushBoxes[i].setCanMove(2, false);
								break;

							default:
								break;
							}

						}

					}

				}
			}

			for (int i = 0; i < gates.length; i++) {
				gates[i].checkSegments(player);
			}

			int status;

			// check between every pair of enemies
			for (int j = 0; j < enemies.length; j++) {

				for (int k = j + 1; k < enemies.length; k++) {

					if (enemies[j].collidesWith(enemies[k], false)) {

						// note direction in which collision occurred
						status = getCollisionDirection(enemies[j], enemies[k]);

						if (enemies[j].animState == 1) {
							switch (status) {
							case 0:
								enemies[j].setDirEnabled(1, false);
								break;
							case 1:
								enemies[j].setDirEnabled(0, false);
								break;
							case 2:
								enemies[j].setDirEnabled(3, false);
								break;
							case 3:
								enemies[j].setDirEnabled(2, false);
								break;

							default:
								break;
							}
						} else {

							switch (status) {
							case 0:
								if (enemies[j].direction == 1)
									enemies[j].queueMove();
								break;
							case 1:
								if (enemies[j].direction == 0)
									enemies[j].queueMove();
								break;
							case 2:
								if (enemies[j].direction == 3)
									enemies[j].queueMove();
								break;
							case 3:
								if (enemies[j].direction == 2)
									enemies[j].queueMove();
								break;
							default:
								break;
							}

						}

						if (enemies[k].animState == 1)
							enemies[k].setDirEnabled(status, false);

						else if (status == enemies[k].direction)
							enemies[k].queueMove();
					}
				}

			}

			for (int j = 0; j < gates.length; j++) {
				if (!gates[j].complete) {
					// block the player from walking into the gate head
					if (gates[j].hitsSprite(player, false)) {
						boolean canMove = true;
						Sprite head = gates[j].head;

						switch (status = getCollisionDirection(player, head)) {

						case 0:
							player
							.setDirectionEnabled(1, false);
							canMove = false;
							break;
						case 1:
							player.setDirectionEnabled(0, false);
							canMove = false;
							break;
						case 2:
							player
							.setDirectionEnabled(3, false);
							canMove = false;
							break;
						case 3:
							player
							.setDirectionEnabled(2, false);
							canMove = false;
							break;
						default:
							break;
						}

						if (!canMove)
							messageBox.show(gameHints[1], 0x00666666,
									0x00FFFFFF, 20, 1);
					}

					// keep enemies from coming into heads
					for (int k = 0; k < enemies.length; k++) {

						if (gates[j].hitsSprite(enemies[k], false)) {
							if (enemies[k].animState > 1) {
								enemies[k].queueStep();
							}
							else if (enemies[k].animState == 1) {
								int dir = getCollisionDirection(gates[j].head,
										enemies[k]);
								enemies[k].setDirEnabled(dir, false);
							}

						}
					} // end for
				}
			}

			// Beam damage is a quarter of maximum energy per tick, no matter how many beams touch
			// the player.
			if (hitLasers > 0) {
				player.consumeEnergy(PlayerSprite.maxEnergy / 4);
			}

			for (int j = 0; j < pickups.length; j++) {
				if (player.collidesWith(pickups[j], false)) {

					// type of prop collected
					int pickupKind = pickups[j].kind;

					switch (pickupKind) {
					case 1:
						player.rechargeEnergy(PlayerSprite.maxEnergy / 4);
						pickups[j].play();
						break;
					case 2:
						player.rechargeEnergy(PlayerSprite.maxEnergy);
						pickups[j].play();
						messageBox.show(gameHints[2], 0x00888888, 0x00FFFFFF,
								20, 1);
						break;
					case 3:
						player.activateShield();

						pickups[j].play();
						messageBox.show(gameHints[3], 0x00888888, 0x00FFFFFF,
								20, 1);
						break;
					case 4:
						player.addCharge(4);
						pickups[j].play();
						break;
					case 5:
						player.addBonus(6);
						pickups[j].play();
						break;
					case 6: // end of level
						// The exit switches to the result state, but the rest of this tick still
						// runs.
						state = 4;
						break;
					default:
						break;

					}

					// move collected props to the front layer
					if (pickupKind != 5
							& pickupKind != 6) {

						// Index 0 is the front layer in LayerManager. Each pickup moved there
						// shifts the other layers back by one. zOrderIndex and baseZOrderIndex
						// therefore grow by one to keep the player's insert position behind it.
						// Kinds 5 and 6 stay where they are.
						layerManager.insert(pickups[j], 0);
						zOrderIndex++;
						baseZOrderIndex++;

					}
				} // end if for prop collision

				else if (pickups[j].kind == 5) {

					if (pickups[j].animating)
						pickups[j].stop();

				}

			}

			player.updateTimers();

			player.startAttack(playerDir);

			for (int i = 0; i < enemies.length; i++) {

				if (enemies[i].collidesWith(player, true)) {

					// note direction collision occurred
					status = getCollisionDirection(player, enemies[i]);

					if (enemies[i].animState == 1) {
						player.clearBlockedDirection(enemies[i], status,
								playerDir);

						// Enemies in mode 1 are pushed like boxes and count towards pushedCount.
						// Pushing a box and such an enemy together therefore blocks both.
						pushedCount += player.applyDirectionInput(status, enemies[i], playerDir);
					}

					else {
						if (enemies[i].animState != 5)
							enemies[i].setDirection(status);

						/* don't let player move into the enemy */
						switch (status) {

						case 0:
							player
							.setDirectionEnabled(1, false);
							break;
						case 1:
							player.setDirectionEnabled(0, false);
							break;
						case 2:
							player
							.setDirectionEnabled(3, false);
							break;
						case 3:
							player
							.setDirectionEnabled(2, false);
							break;

						default:
							break;
						}

						player.consumeEnergy(PlayerSprite.maxEnergy * 3 / 5);

					}
				}

				for (int k = 0; k < gates.length; k++) {
					gates[k].checkSegments(enemies[i]);
				}

				// findFreeBullet returns null when every bullet is active.
				enemies[i].update(player, findFreeBullet());

			}

			// only one selected block can be pushed for this tick
			int selectedBlock = -1;

			for (int i = 0; i < pushBoxes.length; i++) {

				switch (pushBoxes[i].moveState) {
				case 1:

					// as long as only one box is pushed
					if (pushedCount == 1) {
						// A box in moveState 1 is moved only when pushedCount is exactly one. With two
						// or more pushed at once, none moves and the player is stopped further
						// down.
						selectedBlock = i;
					}
					break;

				case 2:
					pushBoxes[i].animate();
					break;

				default:
					break;
				}
			}

			// The block travels the player's speed (moveSpeed + speedBonus) in playerDir unless a
			// neighbour closer than that shortens it. move is given levelBounds to keep it inside
			// the walls.
			if (selectedBlock != -1) {

				// distance the block moves on this tick
				int pushed = moveSpeed + speedBonus, safeDistance = tileSize
				+ moveSpeed;

				int[] blockCenter = pushBoxes[selectedBlock].getCenter();

				// look for other blocks in the way of the selected block
				for (int k = 0; k < pushBoxes.length; k++) {

					if (k == selectedBlock)
						continue;

					int[] testCenter = pushBoxes[k].getCenter();

					if (pushBoxes[k].moveState == 1)
						continue;

					if (!pushBoxes[k].isVisible())
						continue;

					// The four terms test whether the other block sits within safeDistance
					// (tileSize + moveSpeed, 35 px) below, above, left or right of the pushed
					// block, while overlapping it by less than a tile on the other axis. Hidden
					// blocks and blocks being pushed were skipped above.
					if ((blockCenter[1] >= (testCenter[1] - safeDistance) & 
							blockCenter[1] < testCenter[1] & 
							Math.abs(blockCenter[0] - testCenter[0]) < tileSize)

						|
						(blockCenter[1] > testCenter[1] & 
								blockCenter[1] <= (testCenter[1] + safeDistance) & 	
								Math.abs(blockCenter[0] - testCenter[0]) < tileSize)

							|
							(blockCenter[0] >= (testCenter[0] - safeDistance) & 
									blockCenter[0] < testCenter[0] & 
									Math.abs(blockCenter[1] - testCenter[1]) < tileSize)

								|
								(blockCenter[0] > testCenter[0] & 
										blockCenter[0] <= (testCenter[0] + safeDistance) & 
										Math.abs(blockCenter[1] - testCenter[1]) < tileSize)

							) {
						status = getCollisionDirection(pushBoxes[selectedBlock],
								pushBoxes[k]);

						int appliedSpeed = 0;

						// remaining gap between the two blocks
						int dx = Math.abs(blockCenter[0] - testCenter[0]) - tileSize, dy = Math
						.abs(blockCenter[1] - testCenter[1])
						- tileSize;

						switch (playerDir) {

						case 0:
							if (status == 1) {
								// pushed shrinks to the remaining gap so the block stops flush.
								// Example: centres 33 px apart vertically give dy = 33 - 30 = 3,
								// so the block moves 3 px instead of 5. Both blocks and the player
								// are then blocked on that side.
								pushed = dy;
								pushBoxes[selectedBlock].setCanMove(
										1, false);
								pushBoxes[k].setCanMove(0, false);

								player.setDirectionEnabled(0, false);
							}
							break;

						case 1:
							if (status == 0) {
								pushed = dy;
								pushBoxes[selectedBlock].setCanMove(
										0, false);
								pushBoxes[k].setCanMove(1,
										false);

								player.setDirectionEnabled(1,
										false);
							}
							break;

						case 2:
							if (status == 3) {
								pushed = dx;
								pushBoxes[selectedBlock].setCanMove(
										3, false);
								pushBoxes[k].setCanMove(2,
										false);

								player.setDirectionEnabled(2,
										false);
							}
							break;

						case 3:

							if (status == 2) {
								pushed = dx;
								pushBoxes[selectedBlock].setCanMove(
										2, false);
								pushBoxes[k].setCanMove(3,
										false);

								player.setDirectionEnabled(3,
										false);
							}
							break;

						default:
							break;
						}

					}
				}

				pushBoxes[selectedBlock].move(playerDir, pushed, levelBounds);

				// stop player if the block can't move

				if (!pushBoxes[selectedBlock].canMove(playerDir)) {
					// A block that could not move also stops the player walking into it.
					player.setDirectionEnabled(playerDir, false);
				}
			}

			for (int k = 0; k < enemies.length; k++) {
				if (enemies[k].animState == 1) {

					if (pushedCount == 1
							& enemies[k].isActive()) {
						// Mode 1 enemies move with the player's step only while exactly one thing
						// is being pushed.
						enemies[k].moveClamped(playerDir, moveSpeed
								+ speedBonus, levelBounds);
					}

				}
				else if (enemies[k].hasPendingMoves()) {
					enemies[k].cyclePath();
				}

			}

			// if more than one box is pushed, disable movement
			if (pushedCount > 1) {
				player.setDirectionEnabled(playerDir, false);
			}

			messageBox.advance();

			if (pushedCount > 0) {
				for (int i = 0; i < pushBoxes.length; i++) {
					pushBoxes[i].clearBlocks();
				}

			}

			break;

			// ////////////////////////////////////////////////////////////

		case 1:
			if (keyStates == 0)
				keyHeld = false;

			// first selectable entry
			int firstEntry = 1;
			// menuIndex is 1-based here. Without a running game, Continue and Retry (items 1 and
			// 2) are skipped, because navigation wraps between firstEntry and menuItems.length.
			if (!gameStarted) {

				firstEntry = 3;
			}

			if ((keyStates & GameCanvas.UP_PRESSED) != 0 && !keyHeld) {
				menuIndex--;

				if (menuIndex < firstEntry)
					menuIndex = (byte) menuItems.length;

				keyHeld = true;
			}

			if ((keyStates & GameCanvas.DOWN_PRESSED) != 0 && !keyHeld) {
				menuIndex++;

				if (menuIndex > menuItems.length)
					menuIndex = (byte) firstEntry;

				keyHeld = true;
			}
			break;

		case -555:

			menuIndex = -1;

			loadResources();

			menuIndex = -1;
			break;

		case 0:
			// title screen: watch for the cheat code and the start key

			menuIndex = -1;

			// The code is UP UP DOWN DOWN LEFT RIGHT LEFT RIGHT, with 8, 2, 4 and 6 standing for
			// the directions. Any wrong direction resets progress. Once the code is complete, one
			// more direction press clears it again.
			if (codeProgress == secretCode.length)
				secretUnlocked = true;
			else
				secretUnlocked = false;

			// keyHeld makes each press count once. Returning early skips the rest of this state.
			if (keyStates == 0) {
				keyHeld = false;
				return;
			}

			if (!keyHeld) {
				int pressed = -10;

				if ((keyStates & GameCanvas.UP_PRESSED) != 0) {
					pressed = 8;
				} else if ((keyStates & GameCanvas.DOWN_PRESSED) != 0) {
					pressed = 2;
				} else if ((keyStates & GameCanvas.LEFT_PRESSED) != 0) {
					pressed = 4;
				} else if ((keyStates & GameCanvas.RIGHT_PRESSED) != 0) {
					pressed = 6;
				}

				if (pressed != -10) {
					if (codeProgress < secretCode.length) {
						if (pressed == secretCode[codeProgress])
							codeProgress++;
						else
							codeProgress = 0; // reset from incorrect entry
					} else
						codeProgress = 0;
				}

				if ((keyStates & GameCanvas.GAME_A_PRESSED) != 0) {
					menuIndex = 3;
					state = 1;
				} else
					menuIndex = -1;
				keyHeld = true;
			}
			break;

			// /////////////////////////////////////////

		}
	}

	/* Render current state */
	private void render(Graphics graphics) {
		int len;
		int progressX,  progressBarY;

		switch (state) {

		case -555:

			// The bar grows one twelfth of the width per init step. On a 240 px screen it grows 20
			// px a step and is full at step 11.
			progressX = (screenWidth / 12) * (initStep + 1);

			// small bar that shows progress
			progressBarY = screenHeight - padding * 4;

			fillScreen(graphics, 0x00FFFFFF);

			graphics.drawImage(logoImage,
					(screenWidth - logoImage.getWidth()) / 2,
					(screenHeight - logoImage.getHeight()) / 2,
					Graphics.TOP | Graphics.LEFT);

			// bar background
			graphics.setColor(0x670000);
			graphics.fillRect(0, progressBarY, screenWidth, padding);

			// progress
			graphics.setColor(0x00FF0000);
			graphics.fillRect(0, progressBarY, progressX, padding);

			graphics.drawString("InitGAME", progressX, progressBarY,
					Graphics.TOP | Graphics.RIGHT);

			break;

		case 0: // title screen

			int titleHeight = gorjooImage.getHeight();
			int pressWidth = font.stringWidth("Press 1 to start");
			int logoX = (screenWidth - font.stringWidth(" www.northgate.example")
					- companyLogoImage.getWidth()) / 2;
			int bottomY = screenHeight - padding;

			// pulse the red of the prompt
			if (glowRed < 256)
				glowRed += 10;
			// glowRed takes the values 0 to 250 in steps of 10. The value 260 is reset to 0 before
			// setColor, which rejects components above 255.
			if (glowRed > 256)
				glowRed = 0;

			if (codeProgress == secretCode.length)
				fillScreen(graphics, 0x00760000);
			else
				fillScreen(graphics, 0x00FFFFFF);

			graphics.setColor(glowRed, 0, 0);
			graphics.drawImage(gorjooImage, screenWidth / 2, screenHeight,
					Graphics.BOTTOM | Graphics.HCENTER);
			graphics.drawImage(titleImage, (screenWidth - titleImage.getWidth()) / 2,
					bottomY - titleHeight / 5, Graphics.BOTTOM | Graphics.LEFT);
			graphics.drawString("Press 1 to start", (screenWidth - pressWidth) / 2,
					bottomY - titleHeight / 5 - 2 * padding, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(companyLogoImage, logoX, bottomY,
					Graphics.BOTTOM | Graphics.LEFT);
			graphics.setColor(0x00FFFFFF);
			graphics.drawString(" www.northgate.example", logoX + companyLogoImage.getWidth(),
					bottomY, Graphics.BOTTOM | Graphics.LEFT);

			// the cheat code was entered
			if (secretUnlocked) {
				graphics.setColor(0x00FFFFFF);
				graphics.drawString("DevilCode", 0, 20, Graphics.TOP | Graphics.LEFT);
			}

			break;

		case -500: // credits screen

			fillScreen(graphics, 0x00760000);

			graphics.drawImage(menuBackground, (screenWidth - menuBackground
					.getWidth()) / 2, (screenHeight - menuBackground
							.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);

			graphics.setColor(0xFF0000);

			for (int i = 0; i < aboutItems.length; i++) {
				graphics.drawString(aboutItems[i], (screenWidth - menuBackground
						.getWidth()) / 2, (screenHeight + menuBackground
								.getHeight()) / 2
								+ 18 * i, Graphics.TOP | Graphics.LEFT);
			}

			creditBox.paint(graphics);

			if (dialogDone)
				drawArrow(graphics, 0, buttonPos, buttonSize, false);

			drawSkipHint(graphics);

			break;

			// //////////////////////////////////////////////////

		case 8: // ending screen

			int[] arrowPos = { screenWidth - halfTile, screenHeight - halfTile };
			int[] arrowSize = { 8, 8 };

			if (endingShown == blinkLimit) {

				// flash between white and black
				if (blinkTimer % 2 == 0)
					fillScreen(graphics, 0x00FFFFFF);
				else
					fillScreen(graphics, 0x0);

				if (blinkTimer <= 100)
					blinkTimer++;
				else
					blinkTimer = 0;
			} else
				fillScreen(graphics, 0x0);

			storyBox.paint(graphics);

			if (dialogDone)
				drawArrow(graphics, 0, arrowPos, arrowSize, false);

			break;
			// ///////////////////////////////////////////////

		case 7:

			String[] itemStrings = new String[levelMenuItems.length];

			// prepare menu items
			for (int i = 0; i < itemStrings.length; i++) {
				if (i != 1)
					itemStrings[i] = levelMenuItems[i];
				// second entry shows the level number
				else
					itemStrings[i] = "" + currentLevel;

			}

			int[] menuX = new int[len = itemStrings.length], menuY = new int[len];

			// determine menu item positions
			for (int i = 0; i < len; i++) {
				menuX[i] = (screenWidth - font.stringWidth(itemStrings[i])) / 2;
				menuY[i] = (screenHeight) / 2 + 18 * i;
			}

			fillScreen(graphics, 0x00760000);

			// draw menu items
			graphics.setColor(0xFF0000);
			// menuIndex 11 highlights the level number and Start; 7 highlights Exit.
			for (int i = 0; i < len; i++) {

				// highlight the level number and start, or exit
				if (((i == 1) & menuIndex == 11)
						| (menuIndex == 11) & (i == 2) | menuIndex == 7 & i == 3)
					graphics.setColor(0x00FFFFFF);
				else
					graphics.setColor(0x00FF0000);

				graphics.drawString(itemStrings[i], menuX[i], menuY[i],
						Graphics.TOP | Graphics.LEFT);

			}

			int off = font.charWidth('C');

			int[][] selectionArrowSizes = { { 6, 6 }, { 6, 6 } };
			int[] selectionArrowColors = { 0x00FF0000, 0x00FF0000 };

			// enlarged arrow for the direction being pressed
			int[][] smallLeftArrows = { { 10, 10 }, { 6, 6 } }, smallRightArrows = { { 6, 6 }, { 10, 10 } };

			int[] sArrowLeftColor = { 0x00FFFFFF, 0x00FF0000 },
			sArrowRightColor = { 0x00FF0000, 0x00FFFFFF };

			if ((keyStates & GameCanvas.LEFT_PRESSED) != 0) {
				selectionArrowSizes = smallLeftArrows;
				if (menuIndex == 11)
					selectionArrowColors = sArrowLeftColor;
			} else if ((keyStates & GameCanvas.RIGHT_PRESSED) != 0) {
				selectionArrowSizes = smallRightArrows;
				if (menuIndex == 11)
					selectionArrowColors = sArrowRightColor;
			}

			// arrows on both sides of the level number
			int[][] selectionArrowPos = {
					{ menuX[1] - selectionArrowSizes[0][0] / 2,
						menuY[1] + off },
						{
							menuX[1] + font.stringWidth("" + currentLevel)
							+ selectionArrowSizes[1][0],
							menuY[1] + off } };

			for (int i = 0; i < selectionArrowPos.length; i++) {
				drawArrow(graphics, selectionArrowColors[i],
						selectionArrowPos[i], selectionArrowSizes[i], i % 2 == 0);
			}

			break;

			// //////////////////////////////////////////////

		case 6:

			fillScreen(graphics, 0x0);

			graphics.drawImage(gorjooImage, screenWidth / 2, screenHeight,
					Graphics.BOTTOM | Graphics.HCENTER);

			storyBox.paint(graphics);

			if (dialogDone)
				drawArrow(graphics, 0, buttonPos, buttonSize, false);

			drawSkipHint(graphics);

			break;

			// /////////////////////////////////////////////////////////////////

		case 5:

			fillScreen(graphics, 0x00888888);

			int halfWidth = screenWidth / 2, halfHeight = screenHeight / 2;

			// view window centered on the camera position
			int viewX = cameraPos[0] - halfWidth, viewY = cameraPos[1] - halfHeight;

			// get the dimensions of the highlight image
			int boxW = hilightImage.getWidth(), boxH = hilightImage
			.getHeight();

			// centered on the screen
			int corner0 = (screenWidth - boxW) / 2, corner1 = (screenHeight - boxH) / 2;

			layerManager.setViewWindow(viewX, viewY, screenWidth, screenHeight);
			layerManager.paint(graphics, 0, 0);
			dialogBox.paint(graphics);

			// fadeAlpha falls by 15 from 255 and jumps back to 255 instead of reaching 0. That
			// gives 17 frames per cycle, of which 12 (255 down to 90) pass the > 88 test, so the
			// highlight blinks.
			if (fadeAlpha - 15 > 0)
				fadeAlpha -= 15;
			else
				fadeAlpha = 255;

			// blinking highlight over the goal

			if (hintShown & fadeAlpha > 88) {
				graphics.drawImage(hilightImage, corner0, corner1,
						Graphics.TOP | Graphics.LEFT);
				graphics.setColor(fadeAlpha, 0, 0);
				graphics.drawArc(corner0, corner1, boxW, boxH, 0, 360);

				// cross
				graphics.drawLine(screenWidth / 2 - 3, (screenHeight) / 2,
						screenWidth / 2 + 3, (screenHeight) / 2);
				graphics.drawLine(screenWidth / 2, (screenHeight) / 2 - 3,
						screenWidth / 2, (screenHeight) / 2 + 3);

			}

			drawSkipHint(graphics);

			boolean skipHint = false;

			// if hint is done showing and a key is pressed
			if (dialogDone) {
				drawArrow(graphics, 0, buttonPos, buttonSize, false);
				if (keyStates != 0)
					skipHint = true;
			}

			// skip key after the camera has moved a while
			if (((keyStates & GameCanvas.GAME_A_PRESSED) != 0) & hintTimer > 6)
				skipHint = true;

			// Leaving the hint is handled here in render, not in updateState.
			if (skipHint) {
				// change the state to game

				dialogBox.reset();
				menuIndex = 0;
				state = 2;

				hintShown = false;
				dialogDone = false;

				hudMarker.setVisible(true);

				hintTimer = 0;

			}

			break;

			// ////////////////////////

		case 4: // level completion state

			fillScreen(graphics, 0x00760000);

			// Only the background is drawn for the first 9 ticks.
			if (resultTimer > 8) {

				int[] x = { 0, 0, 0 };
				for (int i = 0; i < x.length; i++) {
					// get widths of each string to use in centering the text
					x[i] = font.stringWidth(missionResultLines[i]);
				}

				graphics.setColor(0x00FF0000);

				graphics.drawString(missionResultLines[0],
						(screenWidth - x[0]) / 2, screenHeight / 3, Graphics.BOTTOM
						| Graphics.LEFT);

				graphics.drawString(missionResultLines[1],
						(screenWidth - x[1]) / 2, screenHeight / 3 + 20,
						Graphics.BOTTOM | Graphics.LEFT);

				int hours = 0, minutes = 0, seconds = 0;

				// Each field shows resultTimer % 10 until its real value is revealed: hours after
				// tick 50, minutes after tick 75, and seconds only at 100. Example: elapsedSeconds
				// 3725 ends as 1:2:5.
				if (resultTimer <= 50) {
					/*
					 * Cycling digits before the real time is shown.
					 */

					hours = resultTimer % 10;
					minutes = resultTimer % 10;
					seconds = resultTimer % 10;
				} else if (resultTimer > 50) {
					hours = (int) elapsedSeconds / 3600;
					minutes = resultTimer % 10;
					seconds = resultTimer % 10;
				}
				if (resultTimer > 75) {
					hours = (int) elapsedSeconds / 3600;
					minutes = (int) (elapsedSeconds % 3600) / 60;
					seconds = resultTimer % 10;
				}

				// the final time result
				if (resultTimer == 100) {
					hours = (int) elapsedSeconds / 3600;
					minutes = (int) (elapsedSeconds % 3600) / 60;
					seconds = (int) elapsedSeconds % 60;
				}

				// the timer under mission completed
				graphics.setColor(0x00FFFFFF);
				// Fields are not zero-padded. missionResultLines[2] is only used to measure the
				// centring width.
				graphics.drawString(" "
				                                       + hours
				                                       + ":"
				                                       + minutes
				                                       + ":"
				                                       + seconds, (screenWidth - x[2]) / 2, screenHeight / 3
				                                       + 28, Graphics.TOP | Graphics.LEFT);

				// show options at 100

				if (resultTimer >= 100) {
					if (currentLevel <= 3) {
						String hilightItem = "";
						String unhilightItem = "";

						int[][] menuPos = {
								{ (screenWidth - font.stringWidth(endMenuItems[0])) / 2,
									(screenHeight * 2) / 3 },
									{ (screenWidth - font.stringWidth(endMenuItems[1])) / 2,
										(screenHeight * 2) / 3 + 15 } };

										int[] hilightPos = { 0, 0 };
										int[] unhilightPos = { 0, 0 }; // it is not highlighted

										switch (menuIndex) {
										case 10:
											hilightItem = endMenuItems[0];
											unhilightItem = endMenuItems[1];

											// x & y values for the highlighted item
											hilightPos = menuPos[0];
											// x & y values for the other item
											unhilightPos = menuPos[1];
											break;
										case 7:
											hilightItem = endMenuItems[1];
											unhilightItem = endMenuItems[0];

											// x & y values for the highlighted item
											hilightPos = menuPos[1];
											// x & y values for the other item
											unhilightPos = menuPos[0];
											break;
										}

										graphics.setColor(0x00FFFFFF);
										graphics.drawString(hilightItem, hilightPos[0],
												hilightPos[1], Graphics.TOP | Graphics.LEFT);

										graphics.setColor(0x00FF0000);

										graphics.drawString(unhilightItem, unhilightPos[0],
												unhilightPos[1], Graphics.TOP | Graphics.LEFT);
					} else {
						String thankYou = "Thank you very much!";
						int[] thankPos = {
								(screenWidth - font.stringWidth(thankYou)) / 2,
							(screenHeight * 2) / 3 };

						graphics.setColor(0x00FFFFFF);
						graphics.drawString(thankYou, thankPos[0], thankPos[1],
								Graphics.TOP | Graphics.LEFT);

					}
				}
			}
			break;

			// ///////////////////////////

		case 1: // menu state
			int xCenter = (screenWidth - font.stringWidth(menuItems[3]))
			/ 2;

			// menu items are 12 pixels apart
			int yCenter = (screenHeight - menuItems.length * 12) / 2;

			fillScreen(graphics, 0x00760000);

			for (int i = 0; i < menuItems.length; i++) {

				// Item i is highlighted when menuIndex is i + 1. Unavailable entries are drawn in
				// the background colour.
				if (menuIndex == i + 1)
					graphics.setColor(0x00FFFFFF);
				else if (!gameStarted) {
					// entries that need a running game are dimmed
					if (i < 2)
						graphics.setColor(0x00760000);
					else
						graphics.setColor(0x00FF0000);
				} else
					graphics.setColor(0x00FF0000);

				graphics.drawString(menuItems[i], xCenter, yCenter + i * 12,
						Graphics.TOP | Graphics.LEFT);
			}

			break;

			// /////////////////////////

		case 3: // game over state

			int[] p = new int[2];
			Random random = new Random();

			// random.nextInt() % n can be negative, so spots fall on either side of the base
			// point. size ranges from -11 to 11.
			if (fadeStep < maxVisibleFrames) {
				// random spot around the middle of the screen
				p[0] = screenWidth * 2 / 5 + random.nextInt()
				% (screenWidth / 2);
				p[1] = screenHeight / 5 + random.nextInt()
				% ((screenHeight * 3) / 5);

				if (fadeStep % 7 == 0)
					graphics.drawImage(bloodImage, p[0], p[1],
							Graphics.VCENTER | Graphics.HCENTER);

				if (fadeStep % 2 == 0) {
					int size = random.nextInt() % 12;
					graphics.setColor(0x00FF0000);
					graphics.fillArc(p[0], p[1], size, size, 0, 360);
				}

				break;

			} else if (fadeStep >= maxVisibleFrames) {

				fillScreen(graphics, 0x00550000);

				flashBlood(graphics);

				graphics.setColor(0x00FF0000);
				int x = font.stringWidth("Mission failed!");
				graphics.drawString("Mission failed!", (screenWidth - x) / 2,
						screenHeight / 2, Graphics.TOP | Graphics.LEFT);

				// options to replay or end
				for (int i = 0; i < failMenuItems.length; i++) {

					// Maps the fail menu to its indices: (0*2+1)*2 = 2 for Retry and (1*2+1)*2 = 6
					// for Exit.
					if ((i * 2 + 1) * 2 == menuIndex) {
						graphics.setColor(0x00FFFFFF);
					} else
						graphics.setColor(0x00FF0000);

					x = font.stringWidth(failMenuItems[i]);
					graphics.drawString(failMenuItems[i], (screenWidth - x) / 2,
							screenHeight / 2 + i * 15 + 30,
							Graphics.TOP | Graphics.LEFT);

				}

			}
			break;

			// //////////////////////////////////////////////////

		case 2: // game state

			// erase the previous frame
			fillScreen(graphics, 0x00888888);

			centerCamera(player);

			player.updateBodyLayers();

			// Bullets are updated against the visible area grown by one tile on every side.
			int[] bulletArea = {
					offsetX - tileSize,
					offsetY - tileSize,
					offsetX
					// right side of screen
					+ screenWidth + tileSize,
					offsetY
					// bottom of screen
					+ screenHeight + tileSize };

			for (int i = 0; i < bullets.length; i++) {
				bullets[i].update(bulletArea);
			}

			// position the hud marker in the top right corner
			hudMarker.setPosition(offsetX + screenWidth - tileSize / 2
					- padding, offsetY + tileSize / 2 + padding);

			hudMarker.advanceFrame();

			// number of props still flying towards the hud marker
			int attractionCount = 0;

			for (int j = 0; j < pickups.length; j++) {

				if (pickups[j].animating) {
					attractionCount += pickups[j].moveTowards(player, offsetX
							+ screenWidth - tileSize / 2 - padding, offsetY
							+ padding + tileSize / 2,
							20
							);
				}

				pickups[j].advanceFrame();

			}

			if (attractionCount > 0) {
				// While any pickup is still flying to the marker, its animation loops. Otherwise
				// framesPlayed is parked at the end of the sequence.
				if (hudMarker.framesPlayed == frameSequences[0].length)
					hudMarker.framesPlayed = 0;
			} else {
				if (hudMarker.framesPlayed == 0) {
					hudMarker.framesPlayed = frameSequences[0].length;
				}
			}

			layerManager.paint(graphics, 0, 0);

			int hp = player.energy, bonus = player.bonus;
			// Example: a 240 px screen gives (240 - 8 - 30) * 7/8 = 176 px for energy and 176 *
			// 3/5 = 105 px for bonus.
			int barWidth = ((screenWidth - (padding * 2)) - tileSize) * 7 / 8;

			int red = 255;

			// below a third of the energy the bar fades towards green only
			if (hp < startEnergy / 3) {
				// Above a third of the start energy, red stays at 255; below it, red scales down.
				// Example: a start value of 90 and hp 15 give 15 * 255 / 30 = 127.
				red =   hp * 255 / (startEnergy / 3);

			}
			int blue = 0;
			int green = 178;

			drawProgressBar(graphics, PlayerSprite.maxEnergy, hp, barWidth, red,
					green, blue, 0x00555555, 10, 10);

			int bonusWidth = (barWidth * 3) / 5;

			red = 0;
			green = 158;
			blue = 255;
			drawProgressBar(graphics, PlayerSprite.maxBonus, bonus, bonusWidth, red,
					green, blue, 0x00555555, 10, 18);

			int propX = screenWidth - tileSize / 2 - padding, propY = tileSize
			/ 2 + padding;

			// showDoor mirrors the shield and is set in startLevel.
			if(showDoor)
			graphics.drawRegion(propsImage, 0, 90, 30, 30, 0, propX, propY,
					Graphics.VCENTER | Graphics.HCENTER);

			hudMarker.updateMarker();

			int charges = player.charge;
			// warn when few charges are left
			if (charges <= 3)
				graphics.setColor(0x00FF0000);
			else
				graphics.setColor(0x00FFFFFF);

			graphics.drawString(charges + "", screenWidth - tileSize,
					tileSize + padding, Graphics.BOTTOM | Graphics.LEFT);

			for (int j = 0; j < gates.length; j++) {
				gates[j].update();
			}

			int inactiveBeams = 0;

			for (int j = 0; j < beams.length; j++) {

				if (beams[j].active) {
					beams[j].showEdge(layerManager);

				} else {
					beams[j].restore(layerManager.getSize() - 2,
							layerManager);

					inactiveBeams++;
				}

				beams[j].animate();
			}

			// Each active beam adds layers in front, so zOrderIndex grows by one per active beam.
			zOrderIndex += (beams.length - inactiveBeams);

			BoundedSprite bullet = findFreeBullet();

			// the player died
			if (player.update(playerDir, moveSpeed, speedBonus,
					bullet, levelBounds))
			{
				// player.update returns true on death. Setting fadeStep to 0 starts the blood
				// animation.
				state = 3; // game over state
				fadeStep = 0;
			}

			for (int i = 0; i < enemies.length; i++) {
				enemies[i].animate(boxImage, tileSize, tileSize, graphics);
			}

			messageBox.paint(graphics);

			// The player is re-inserted at zOrderIndex every frame. LayerManager removes a layer
			// before inserting it again.
			layerManager.insert(player, zOrderIndex);

			for (int i = 0; i < pushBoxes.length; i++) {
				if (pushBoxes[i].paused)
					layerManager.insert(pushBoxes[i], zOrderIndex);
			}

			break;

			// /////////////////////////////////////////////////////

		}

		flushGraphics();
	}

	/* Perform init work, one step per frame */

	private void loadResources() {

		// One step runs per frame so the loading bar advances. Order matters: the images come
		// first, case 9 builds sprites from them, case 10 loads the level using those sprites, and
		// case 11 adds the layers. Step 6 does nothing. After 12 steps the title state starts.
		if (initStep < 12) {

			switch (initStep) {

			case 0:

				hudRect[0] = padding;
				// 87.5 percent of screen toward bottom
				hudRect[1] = screenHeight * 7 / 8;
				hudRect[2] = screenWidth - padding * 2;
				hudRect[3] = screenHeight / 8 - padding;

				buttonPos[0] = screenWidth - halfTile;
				buttonPos[1] = screenHeight - halfTile / 2 - padding;
				// A failed image load is ignored and leaves the field null.
				try {
					// menu
					menuBackground = Image.createImage("/venM.png");
					logoImage = Image.createImage("/companyLogoBig.png");
				} catch (Exception e) {
					;
				}

				break;

			case 1:
				try {

					gorjooImage = Image.createImage("/gorjoo.png");
					titleImage = Image.createImage("/title.png");
					companyLogoImage = Image.createImage("/companyLogo.png");

				} catch (Exception e) {
					;
				}

				break;

			case 2:

				try {
					// player sprites
					playerImage = Image.createImage("/p1.png");
					playerBodyImage = Image.createImage("/PBodyFX.png");
				} catch (Exception e) {
					;
				}

				break;
			case 3:

				try {
					// enemies
					benjaminImage = Image.createImage("/benjamin.png"); // enemy image

					boxImage = Image.createImage("/boxs.png");
				} catch (Exception e) {
					;
				}
				break;

			case 4:
				try {
					floorTileImage = Image.createImage("/floorTile.png");
					rayImage = Image.createImage("/ray.png");
					doorImage = Image.createImage("/door.png");
				} catch (Exception e) {
					;
				}
				break;

			case 5:

				try {
					/* props */
					propsImage = Image.createImage("/props.png");
					bulletImage = Image.createImage("/bullet.png");

					bloodImage = Image.createImage("/blood.png");
					hilightImage = Image.createImage("/hilight.png");
				} catch (Exception e) {
					;
				}
				break;

			case 7:
				levelData = new LevelData();

				break;
			case 8:
				messageBox = new DialogBox(screenWidth, screenHeight, true);
				dialogBox = new DialogBox(screenWidth, screenHeight, false);
				storyBox = new DialogBox(screenWidth, screenHeight, false);
				creditBox = new DialogBox(screenWidth, screenHeight, false);

				break;

			case 9:

				hudMarker = new ChaserSprite(propsImage, tileSize, tileSize, (byte) 0,
						frameSequences, 0);
				hudMarker.setVisible(false);

				// default sprites
				raySprite = new Sprite(rayImage, tileSize, tileSize);
				playerBodySprite = new Sprite(playerBodyImage, tileSize, tileSize);

				break;

			case 10:

				startLevel(currentLevel);

				break;

			case 11:

				setupLayers();

				// The play timer starts after loading, not at launch.
				startTime = new Date().getTime();
				break;

			}

			initStep++;
		} else
			state = 0;
	}

	/*
	 * Returns the side of main on which test lies, compared by the centers of
	 * both sprites: 0 above, 1 below, 2 left, 3 right, -1 undecided.
	 */
	private int getCollisionDirection(Sprite test, Sprite main) {
		// Compares centres, taking both sprites as tileSize squares because halfTile is added to
		// each corner. Exact diagonals and identical centres leave -1, which every caller's switch
		// ignores. Example: test at (40,10) and main at (10,10) give an offset of (30,0), so 3.
		// Test at (20,-10) gives (10,-20), and dw 10 < dh 20, so 0.
		int direction = -1;

		int[] testBoxPoint = { test.getX(), test.getY() },
		mainBoxPoint = { main.getX(), main.getY() };

		// shift both to their centers
		testBoxPoint[0] += halfTile;
		testBoxPoint[1] += halfTile;

		mainBoxPoint[0] += halfTile;
		mainBoxPoint[1] += halfTile;

		// offset of the test box relative to the main box
		testBoxPoint[0] -= mainBoxPoint[0];
		testBoxPoint[1] -= mainBoxPoint[1];

		int dw = Math.abs(testBoxPoint[0]), dh = Math.abs(testBoxPoint[1]);

		// if test box is to the right of main box
		if (testBoxPoint[0] > 0) {
			// if test box is above main box
			if (testBoxPoint[1] < 0) {
				if (dw < dh)
					direction = 0;
				else if (dw > dh)
					direction = 3;
			}

			// if centers are at same height
			else if (testBoxPoint[1] == 0)
				direction = 3;

			// if test box is below main box
			else if (testBoxPoint[1] > 0) {
				if (dw < dh)
					direction = 1;
				else if (dw > dh)
					direction = 3;
			}
		}

		if (testBoxPoint[0] == 0) {
			// test box is above
			if (testBoxPoint[1] < 0) {
				direction = 0;
			}

			else if (testBoxPoint[1] > 0) {
				direction = 1;
			}
		}

		if (testBoxPoint[0] < 0) {
			if (testBoxPoint[1] < 0) {
				if (dw < dh)
					direction = 0;
				else if (dw > dh)
					direction = 2;
			}

			else if (testBoxPoint[1] == 0) {
				direction = 2;
			}

			else if (testBoxPoint[1] > 0) {
				if (dw < dh)
					direction = 1;
				else if (dw > dh)
					direction = 2;
			}
		}

		return direction;
	}

	/**
	 * Returns the first inactive bullet, or null when all are in flight.
	 */
	private BoundedSprite findFreeBullet() {
		BoundedSprite bullet = null;

		for (int i = 0; i < bullets.length; i++) {

			// if not active, return it for assignment
			if (!(bullets[i].active)) {
				bullet = bullets[i];
				break;
			}
		}

		return bullet;
	}

	// builds all sprites of a level from its data
	private int applyLevelData(int levelID) {

		int row = 0;

		int[][] currentLevelData = levelData.loadLevel(levelID);

		// levels with their own hint message
		hintIndex = -555;
		// Levels 8, 17, 18 and 19 get caughtMessages 0 to 3. Other levels get -555 and a random
		// hint.
		for (int i = 0; i < hintLevels.length; i++) {
			if (levelID == hintLevels[i])
				hintIndex = i;
		}

		// The floor is built first because it sets mapWidth, which the box and pickup grids need.
		// Row layout: 0 enemies, 1 boxes, 2 pickups, 3 gates, 4 beams, 5 floor, 6 player centre.
		createFloor(currentLevelData[5]);

		createEnemies(currentLevelData[row++]); // enemies

		createPushBoxes(currentLevelData[row++]); // boxes

		createPickups(currentLevelData[row++]); // pickups

		createGates(currentLevelData[row++]); // gates

		createBeams(currentLevelData[row++]); // beams

		setPlayerPosition(currentLevelData[6]); // player

		// There are two bullets per enemy, plus two more, so 3 enemies give 8.
		int bulletCount = (enemies.length + 1) * 2;

		createBullets(bulletCount);

		return 0;
	}

	private void createEnemies(int[] enemyArray) {
		// Each enemy takes four ints. Integer division drops a trailing partial record.
		int enemyCount = enemyArray.length / 4, cellData[] = new int[4];

		enemies = new WaypointActor[enemyCount];

		for (int i = 0; i < enemyCount; i++) {
			for (int j = 0; j < 4; j++) {
				cellData[j] = enemyArray[i * 4 + j];
			}

			enemies[i] = new WaypointActor(benjaminImage, tileSize, tileSize, cellData);

		}

	}

	private void createBullets(int count) {
		bullets = new BoundedSprite[count];

		// bullet is a single image square
		int height = bulletImage.getHeight();

		for (int i = 0; i < bullets.length; i++) {

			bullets[i] = new BoundedSprite(bulletImage, height, height, 8);

			bullets[i].setVisible(false);
		}

	}

	private void createPushBoxes(int[] cellData) {
		int pushBoxCount = 0;

		int length = cellData.length, baseSpeed = moveSpeed
		+ speedBonus;

		// count the boxes in the map
		for (int i = 0; i < length; i++)
			if (cellData[i] != 0)
				pushBoxCount++;

		int index = 0;

		pushBoxes = new ActorSprite[pushBoxCount];

		// Grid index to pixel centre: with mapWidth 10, cell 23 is column 3, row 2, at (105,75).
		// Zero cells are empty.
		for (int i = 0; i < length; i++) {

			if (cellData[i] != 0) {

				// x&y is a pixel coordinate
				int x = (i % mapWidth) * tileSize + halfTile;
				int y = (i / mapWidth) * tileSize + halfTile;

				pushBoxes[index] = new ActorSprite(boxImage, tileSize,
						tileSize, (byte) cellData[i], baseSpeed);

				pushBoxes[index].centerAt(x, y);

				index++;
			}
		}
	}

	private void createPickups(int[] cellData) {
		int count = 0;

		int length = cellData.length, index = 0;

		for (int i = 0; i < length; i++) {
			if (cellData[i] != 0)
				count++;
		}

		pickups = new ChaserSprite[count];

		for (int i = 0; i < length; i++) {

			if (cellData[i] != 0) {

				// x&y is a pixel coordinate
				int x = (i % mapWidth) * tileSize + halfTile;
				int y = (i / mapWidth) * tileSize + halfTile;

				pickups[index] = new ChaserSprite(propsImage, tileSize, tileSize,
						(byte) cellData[i], frameSequences, 20);
				// the exit uses the last frame sequence on hint levels
				if (cellData[i] == 6
						& hintIndex != -555)
					pickups[index]
					        .setFrameSequence(frameSequences[frameSequences.length - 1]);

				// A 2x2 collision box at (14,14) inside a 30x30 frame means pickups are collected
				// at their centre.
				pickups[index].defineCollisionRectangle(14, 14, 2, 2);

				pickups[index].setPosition(x, y);

				index++;

				// the exit is where the hint camera goes
				if (cellData[i] == 6) {
					playerGoal[0] = x;
					playerGoal[1] = y;
				}
			}
		}
	}

	/**
	 * Groups end with -555. Example: {a, b, -555, c, -555} gives {a, b} and {c}. At least one
	 * terminator is required, since referenceArray[0] is read unconditionally.
	 */
	private void createGates(int[] locationArray) {

		// groups are terminated by -555
		int arrayCount = 0;

		for (int i = 0; i < locationArray.length; i++) {
			if (locationArray[i] == -555)
				arrayCount++;
		}

		int[][] groupArray = new int[arrayCount][];

		// element count of each group
		int[] referenceArray = new int[arrayCount];

		int start = 0, groupCount, end = 0;

		groupCount = 0;
		for (int i = 0; i < locationArray.length; i++) {
			if (locationArray[i] == -555) {
				referenceArray[groupCount] = end - start;
				start = end;
				groupCount++;
			} else
				end++;
		}

		int[] currentBlock = new int[referenceArray[0]];

		groupCount = 0;
		// copy the values of each group
		int j = 0;
		for (int i = 0; i < locationArray.length; i++) {
			if (locationArray[i] != -555) {
				currentBlock[j++] = locationArray[i];
			}

			else {
				groupArray[groupCount++] = currentBlock;

				// no new array after the last group
				if (groupCount < referenceArray.length)
					currentBlock = new int[referenceArray[groupCount]];

				j = 0;
			}
		}

		gates = new SegmentChain[groupArray.length];

		for (int i = 0; i < groupArray.length; i++) {

			gates[i] = new SegmentChain(groupArray[i],
					doorImage, tileSize, tileSize, gateFrameA, gateFrameB);

		}
	}

	private void createBeams(int[] data) {
		// Each beam takes three ints: its kind, then two values passed to SpritePair.
		int count = data.length / 3;

		beams = new SpritePair[count];

		for (int i = 0; i < count; i++) {

			// kind followed by the two end values
			int j = i * 3;
			beams[i] = new SpritePair(raySprite, data[j + 1], data[j + 2], (byte) data[j]);

		}

	}

	private void createFloor(int[] floorData) {
		// floorData[0] is the width and the rest are row-major cells. Example: 81 entries with
		// width 10 give 80 cells and a height of 8. levelBounds is then (30, 30, 240, 180), the
		// area inside a one-tile wall.
		int levelWidth, levelHeight, length = floorData.length - 1;

		// width
		mapWidth = levelWidth = floorData[0];

		// height from the number of cells
		mapHeight = levelHeight = length / levelWidth;

		int[] levelMap = new int[length];

		// upper left position of playable area
		levelBounds[0] = tileSize;
		levelBounds[1] = tileSize;

		// size of the area inside the outer walls
		levelBounds[2] = (levelWidth - 2) * tileSize;
		levelBounds[3] = (levelHeight - 2) * tileSize;

		for (int i = 0; i < length; i++) {
			levelMap[i] = floorData[i + 1];
		}

		floorLayer = new TiledLayer(levelWidth, levelHeight, floorTileImage,
				tileSize, tileSize);

		for (int i = 0; i < length; i++) {
			int x = i % levelWidth, y = i / levelWidth;

			floorLayer.setCell(x, y, levelMap[i]);
		}
	}

	public final void setPlayerPosition(int[] pos) {
		player.setCenter(pos[0], pos[1]);

		// cameraPos starts at the player's top-left, and the hint state pans from there to the
		// exit.
		cameraPos[0] = pos[0] - halfTile;
		cameraPos[1] = pos[1] - halfTile;

	}

	/**
	 * LayerManager draws index 0 in front, so append order is drawing order, from the HUD marker
	 * in front to the floor at the back. baseZOrderIndex records how many layers were counted here:
	 * the marker, the bullets, the player parts and the enemies.
	 */
	private void setupLayers() {
		int layerCount = 0;

		layerManager.append(hudMarker);
		layerCount++;

		for (int i = 0; i < bullets.length; i++) {
			layerManager.append(bullets[i]);
			layerCount++;
		}

		// add the player's part layers
		layerCount +=  player.appendLayers(layerManager);
		
		layerManager.append(player);
		for (int i = 0; i < enemies.length; i++) {
			layerManager.append(enemies[i]);
			layerCount++;
		}

		for (int i = 0; i < pushBoxes.length; i++) {

			layerManager.append(pushBoxes[i]);
		}

		for (int i = 0; i < pickups.length; i++) {
			layerManager.append(pickups[i]);
		}

		for (int i = 0; i < beams.length; i++) {
			beams[i].addToLayers(layerManager);
		}

		for (int i = 0; i < gates.length; i++) {
			gates[i].addToLayer(layerManager);
		}

		layerManager.append(floorLayer);

		// make our camera put player in the center
		offsetX = player.getX() - (screenWidth / 2);
		offsetY = player.getY() - (screenHeight / 2);

		baseZOrderIndex = layerCount;

	}

	private void resetPlayer() {

		playerDir = 1;

		moveSpeed = 5;

		speedBonus = 0;

		endingIndex = 1;

		endingShown = 0;
		blinkTimer = 0;

		currentLevel = 1;
		menuIndex = 0;

		// A new LayerManager drops every layer of the previous level.
		layerManager = new LayerManager();

		player = new PlayerSprite("player1",
				startEnergy, startBonus, playerImage,
				tileSize, tileSize, playerBodySprite, moveSpeed + speedBonus);

		player.defineCollisionRectangle(padding, 0, tileSize - padding
				* 2, tileSize);

	}

	// scroll the view when the player nears the screen edge
	private void centerCamera(PlayerSprite targetSprite) {
		// The view scrolls by the player's speed whenever the player's centre comes within
		// scrollMargin (50 px) of an edge. The right and bottom checks add a tile.
		int[] center;

		center = targetSprite.getCenter();

		if (center[0] < offsetX + scrollMargin)
			offsetX -= moveSpeed + speedBonus;
		if (center[0] + tileSize > offsetX + screenWidth - scrollMargin)
			offsetX += moveSpeed + speedBonus;

		if (center[1] < offsetY + scrollMargin)
			offsetY -= moveSpeed + speedBonus;
		if (center[1] + tileSize > offsetY + screenHeight - scrollMargin)
			offsetY += moveSpeed + speedBonus;

		layerManager.setViewWindow(offsetX, offsetY, screenWidth, screenHeight);
	}

	/* utilities for game and app states */

	private void fillScreen(Graphics g, int c) {
		g.setColor(c);
		g.fillRect(0, 0, getWidth(), getHeight());
	}

	private void drawSkipHint(Graphics g) {
		g.setColor(0x00FFFFFF);
		g.fillRect(5, 5, 10, 10);

		g.drawString("press 1 to skip", 20, 0, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Example: p (100,50) and s (8,8) give the points (96,46), (96,54) and (100,50), an arrow
	 * pointing right. Inverted puts the tip at (92,50).
	 */
	private void drawArrow(Graphics g, int c, int[] p, int[] s, boolean inverted) {
		// three points of the triangle
		int x0, y0, x1, y1, x2, y2;

		int dir = 1;

		x0 = p[0] - s[0] / 2;
		y0 = p[1] - s[1] / 2;

		x1 = x0;
		y1 = p[1] + s[1] - s[1] / 2;

		// inverted arrows point to the left
		if (inverted)
			dir = -1;

		x2 = x0 + (s[0] / 2 * dir);
		y2 = p[1];

		g.setColor(c);

		g.fillTriangle(x0, y0, x1, y1, x2, y2);
	}

	/**
	 * total must not be 0. Example: width 176 with done 45 of 90 fills 88 px, inside a frame 4 px
	 * wider and 7 px high.
	 */
	private void drawProgressBar(Graphics g, int total, int done, int width, int r,
			int green, int b, int border, int x, int y) {

		int progressLength = width * done / total;

		g.setColor(border);
		g.fillRoundRect(x, y, width + 4, 7, 4, 4);
		g.setColor(r, green, b);
		g.fillRoundRect(x + 2, y + 2, progressLength, 3, 2, 2);

	}

	// draws the blood image at a random x position
	private boolean flashBlood(Graphics g) {
		int x;
		Random random = new Random();

		x = Math.abs(random.nextInt() % screenWidth);

		g.drawImage(bloodImage, x, 100, Graphics.VCENTER | Graphics.HCENTER);

		return true;
	}

	/**
	 * The store holds six one-byte records, ids 1 to 6: level, firing, boosting, shield, charges
	 * and highest unlocked level. With the cheat code entered, the stored flags are bypassed and
	 * index never advances, because the else branches never run. A missing store sets firstRun and
	 * writes defaults. Other store errors leave the player as resetPlayer made it.
	 */
	private void loadSaveData() {
		RecordStore store = null;

		int records = 6;
		int[] save, defaultChoice;
		byte[][] data = new byte[records][1];

		save = new int[records];

		try {
			store = RecordStore.openRecordStore("VMdatat-trial-en", false);

			int index = 0;
			for (; index < records; index++) {
				data[index] = store.getRecord(index + 1);

				save[index] = data[index][0];
			}

			store.closeRecordStore();

			currentLevel = save[index = 0];

			// translate saved data into flags; the cheat unlocks everything
			if (secretUnlocked)
				player.startFiring();
			else if (save[++index] == 1) {
				player.startFiring();
			} else {
				player.stopFiring();
			}

			if (secretUnlocked)
				player.startBoosting();
			else if (save[++index] == 1) {

				player.startBoosting();
			} else {
				player.stopBoosting();
			}

			if (secretUnlocked)
				player.activateShield();
			else if (save[++index] == 1) {
				player.activateShield();
			} else {
				player.deactivateShield();
			}

			if (secretUnlocked)
				player.addCharge(999);
			else
				player.addCharge(save[++index]);

			if (secretUnlocked)
				maxUnlockedLevel = 3;
			else
				maxUnlockedLevel = save[++index];

		} catch (RecordStoreNotFoundException e) {

			// no saved game yet
			firstRun = true;
		} catch (RecordStoreException e) {
		}

		// if the game was started for the first time
		if (firstRun & store == null) {

			// default records
			defaultChoice = new int[] { 1, 0, 0, 0, 0, 0 };

			for (int i = 0; i < data.length; i++) {

				data[i][0] = (byte) defaultChoice[i];

			}

			try {
				store = RecordStore.openRecordStore("VMdatat-trial-en", true);

				int i = 0;

				for (; i < data.length; i++) {
					store.addRecord(data[i], 0, data[i].length);
				}

				store.closeRecordStore();
			} catch (RecordStoreException e) {
			}
		}
	}

	private void saveData() {
		RecordStore records = null;

		int i = 0;

		byte[][] data = new byte[6][1];

		// information from the player state that will be saved
		int[] progress = new int[6];

		progress[i] = currentLevel;

		// store 1 for on, 0 for off

		if (player.firing)
			progress[++i] = 1;
		else
			progress[++i] = 0;

		if (player.boosting)
			progress[++i] = 1;
		else
			progress[++i] = 0;

		if (player.shielded)
			progress[++i] = 1;
		else
			progress[++i] = 0;

		progress[++i] = player.charge;

		// remember the highest level reached
		if (currentLevel > maxUnlockedLevel)
			maxUnlockedLevel = currentLevel;

		progress[++i] = maxUnlockedLevel;

		// translate our list of values into bytes
		for (i = 0; i < data.length; i++) {
			// Each value is stored in one byte, and loading reads it back signed, so only 0 to 127
			// come back unchanged. Example: 200 is read back as -56.
			data[i][0] = (byte) (progress[i] & 0xFF);
		}

		try {
			records = RecordStore.openRecordStore("VMdatat-trial-en", true);

			for (i = 0; i < data.length; i++) {

				// record ids start at 1
				records.setRecord(i + 1, data[i], 0, data[i].length);
			}

			records.closeRecordStore();

		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	// start the thread manually, once: startApp calls this again on every resume
	public final void startThread() {
		if (gameThread == null) {
			gameThread = new Thread(this);
			gameThread.start();
		}
	}

	/* Worker thread method, paces the game */
	public final void run() {
		Graphics g = getGraphics();
		while (!midlet.gameExit) {
			updateState();

			render(g);

			try {
				// Each frame does one update and one render, then waits frameDelay (60 ms). Frames
				// therefore come at most about 16 times a second.
				Thread.sleep(frameDelay);
			} catch (java.lang.InterruptedException e) {
				;
			}
		}

		midlet.destroyApp(false);
	}

	/* Lifecycle */
	public final void hideNotify() {
		// Losing the screen drops to the menu with Continue (1) selected, once loading is done.
		if (state != -555)
			pauseGame();
	}

	/* Handle menu events */
	public final void continueGame() {
		startLevel(currentLevel);
		menuIndex = 0;
		state = 2;
	}
public final void pauseGame() {
	state = 1;
	menuIndex = 1;
}
public final void showGameMenu() {
	menuIndex = 0;
	state = 2;
}
	public final void showAbout() {
		// Index 1 with shown 0 makes the first credit line load on the next tick.
		creditIndex = 1;
		creditShown = 0;
		menuIndex = -1;
		state = -500;
	}
public final void restartLevel() {
		currentLevel = 1;

		startLevel(currentLevel);

		// Setting firstRun replays the intro story before level 1. The cheat is applied again
		// after resetState.
		firstRun = true;

		// show the level hint again
		resultShown = false;

		// reset the player's stats
		player.resetState();

		if (secretUnlocked) {
			player.startFiring();

			player.startBoosting();

			player.activateShield();

			player.addCharge(999);
			maxUnlockedLevel = 3;

		}

		menuIndex = 0;
		state = 2;
	}
public final void showStory() {
	storyIndex = 1;
	storyShown = 0;
	menuIndex = -1;
	state = 6;
}
public final void returnToLevel() {
	startLevel(currentLevel);
	menuIndex = 0;
	state = 2;
}
public final void resumeAfterResult() {
	menuIndex = 0;
	state = 2;
	levelStarted = false;
	// Zeroing resultTimer lets the next completion run the full result animation.
	resultTimer = 0;
}
/**
 * Measures from the previous start and restarts the clock at the same moment. Example: 125000 ms
 * gives 125 s, shown as 0:2:5.
 */
public final void updateElapsedTime() {
	Date d = new Date();
	long old = startTime;
	startTime = d.getTime();
	elapsedSeconds = startTime - old;

	// convert to seconds
	elapsedSeconds /= 1000;
}
public final void showLevelSelect() {
	state = 7;
}

	public final void showEnding(){
		endingIndex = 1;
		
		endingShown = 0;
		blinkTimer = 0;
		menuIndex = -1;
		state = 8;
	}

	/**
	 * Order matters. resetPlayer makes a fresh player and layer manager. loadSaveData then applies
	 * the stored flags to that player and creates the store on a first run, so setRecord(1) below
	 * finds the record.
	 */
	private void startLevel(int level) {

		resetPlayer();

		loadSaveData();

		// store the chosen level in the first record
		RecordStore store = null;

		int records = 1;

		byte[] levelBytes = new byte[records];

		levelBytes[0] = (byte) (level & 0xFF);

		try {
			store = RecordStore.openRecordStore("VMdatat-trial-en", false);

			store.setRecord(1, levelBytes, 0, levelBytes.length);

			store.closeRecordStore();

		} catch (RecordStoreException e) {
		}

		currentLevel = level;

		applyLevelData(currentLevel);

		setupLayers();

		// hint levels start without the shield
		if (hintIndex != -555)
			player.deactivateShield();

		// Hint levels start without the shield, and the HUD door icon follows the shield.
		showDoor = false;

		if (player.shielded)
			showDoor = true;

		hudMarker.setVisible(false);

	}
	
}
