/*
 * Launches the game on the emulated device and works the title, menu, story, hint, level select,
 * credits and pause screens with keys and the soft command. Canvas state numbers and menu indices
 * are read by reflection. The states used are -555 loading, 0 title, 1 menu, 2 play, 5 hint, 6
 * story, 7 level select and -500 credits. Each test starts its own MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

import cn.TALLETIA.VengeanceMachine;

/** The jobs of the title, the menus and the screens around play, each through the running game. */
public class MenuJobsTest
{
  @Test
  public void launchShowsTheLoadingBarThenTheTitleWithEveryImage() throws Exception
  {
    Phone phone = Phone.launch();
    // After a loading step has run, the state is still -555. By the title the step counter has
    // reached 12 and every listed image is loaded.
    Phone.waitFor("a loading step", () -> (Integer) phone.field("initStep") > 0);
    assertEquals(-555, phone.state());
    phone.waitForState("the title", 0);
    assertEquals(12, phone.field("initStep"));
    for (String image : new String[] { "menuBackground", "logoImage", "bloodImage", "gorjooImage",
        "titleImage", "companyLogoImage", "hilightImage", "playerImage", "playerBodyImage",
        "benjaminImage", "boxImage", "doorImage", "propsImage", "bulletImage", "rayImage",
        "floorTileImage" })
      assertNotNull(image, phone.field(image));
  }

  @Test
  public void cheatCodeTurnsTheTitleRedAndArmsTheNextLevelStart() throws Exception
  {
    Phone phone = Phone.start();
    // With the secret code entered on the title, the next level start gives the player the three
    // flags and a charge of 999, and unlocks level 3.
    phone.enterCheatCode();
    phone.newGame();
    PlayerSprite player = phone.player();
    assertTrue(player.shielded && player.firing && player.boosting);
    assertEquals(999, player.charge);
    assertEquals(3, phone.field("maxUnlockedLevel"));
  }

  @Test
  public void menuMovesAndWrapsAndSkipsContinueAndRetryBeforeAGame() throws Exception
  {
    Phone phone = Phone.start();
    phone.openMenu();
    // The menu opens at 3. UP goes to 7 rather than to 2 or 1, the indices pause uses for Retry
    // and Continue.
    assertEquals((byte) 3, phone.field("menuIndex"));
    phone.press(Phone.UP);
    assertEquals((byte) 7, phone.field("menuIndex"));
    phone.press(Phone.DOWN);
    assertEquals((byte) 3, phone.field("menuIndex"));
    phone.press(Phone.DOWN);
    assertEquals((byte) 4, phone.field("menuIndex"));
  }

  @Test
  public void newGameTellsTheStoryPansToTheExitOnceThenPlaysLevelOne() throws Exception
  {
    Phone phone = Phone.start();
    phone.openMenu();
    phone.soft();
    phone.waitForState("the story", 6);
    // KEY_1 skips the story to the hint. The camera is sampled before the pan and compared once
    // the hint timer passes 6.
    phone.press(Phone.KEY_1);
    phone.waitForState("the hint", 5);
    int[] camera = ((int[]) phone.field("cameraPos")).clone();
    Phone.waitFor("the pan", () -> (Integer) phone.field("hintTimer") > 6);
    assertFalse(java.util.Arrays.equals(camera, (int[]) phone.field("cameraPos")));
    phone.press(Phone.KEY_1);
    phone.waitForState("play", 2);
    // Walking right keeps state 2, so the hint does not return once play has begun.
    phone.walk(Phone.RIGHT, 60);
    assertEquals(2, phone.state());
    assertEquals(1, phone.field("currentLevel"));
  }

  @Test
  public void pauseThenContinueResumesTheSameLevelAsItWas() throws Exception
  {
    Phone phone = Phone.start();
    phone.newGame();
    phone.walk(Phone.RIGHT, 90);
    PlayerSprite player = phone.player();
    // The soft key in play opens the menu at Continue (1). A second soft key resumes, and the same
    // player object still at x 90 shows the level was not rebuilt.
    phone.soft();
    assertEquals(1, phone.state());
    assertEquals((byte) 1, phone.field("menuIndex"));
    phone.soft();
    phone.waitForState("play", 2);
    assertSame(player, phone.player());
    assertEquals(90, player.getX());
  }

  @Test
  public void retryStartsTheCurrentLevelAgain() throws Exception
  {
    Phone phone = Phone.start();
    phone.newGame();
    phone.walk(Phone.RIGHT, 90);
    PlayerSprite player = phone.player();
    phone.soft();
    // DOWN from Continue selects Retry (2). A new player object back at x 30 shows the level was
    // loaded again.
    phone.press(Phone.DOWN);
    assertEquals((byte) 2, phone.field("menuIndex"));
    phone.soft();
    phone.waitForState("play", 2);
    assertNotSame(player, phone.player());
    assertEquals(30, phone.player().getX());
    assertEquals(1, phone.field("currentLevel"));
  }

  @Test
  public void loadGameStartsTheChosenUnlockedLevel() throws Exception
  {
    Phone phone = Phone.start(1, 0, 0, 0, 0, 3);
    phone.openLevelSelect();
    // Each RIGHT steps the chosen level, wrapping from 3 back to 1. LEFT then returns to 3 before
    // Start, which the beam kind 8 of level 3 confirms.
    int[] levels = new int[3];
    for (int i = 0; i < levels.length; i++)
    {
      phone.press(Phone.RIGHT);
      levels[i] = (Integer) phone.field("currentLevel");
    }
    assertEquals("[2, 3, 1]", java.util.Arrays.toString(levels));
    phone.press(Phone.LEFT);
    phone.soft();
    phone.skipHint();
    assertEquals(3, phone.field("currentLevel"));
    assertEquals(8, ((SpritePair[]) phone.field("beams"))[0].kind);
  }

  @Test
  public void exitOnTheLevelSelectEndsTheGame() throws Exception
  {
    Phone phone = Phone.start(1, 0, 0, 0, 0, 2);
    phone.openLevelSelect();
    phone.press(Phone.DOWN);
    phone.soft();
    assertTrue(((VengeanceMachine) phone.midlet).gameExit);
  }

  @Test
  public void helpTellsTheStoryLineByLineAndOneGoesBack() throws Exception
  {
    Phone phone = Phone.start();
    phone.openMenu();
    // Two DOWN presses from 3 reach the entry that shows the story. FIRE advances only after a
    // line has fully appeared, and 1 returns to the menu at 3.
    phone.press(Phone.DOWN);
    phone.press(Phone.DOWN);
    phone.soft();
    phone.waitForState("the story", 6);
    Phone.waitFor("the first line", () -> (Boolean) phone.field("dialogDone"));
    phone.press(Phone.FIRE);
    Phone.waitFor("the second line", () -> (Integer) phone.field("storyShown") == 2);
    phone.openMenu();
    assertEquals((byte) 3, phone.field("menuIndex"));
  }

  @Test
  public void aboutShowsEveryCreditLineThenGoesBackToTheMenu() throws Exception
  {
    Phone phone = Phone.start();
    phone.openMenu();
    // The two UP presses wrap from 3 to 7 and then reach 6, the entry that opens the credits.
    phone.press(Phone.UP);
    phone.press(Phone.UP);
    phone.soft();
    phone.waitForState("the credits", -500);
    // Each of the five credit lines is waited out in full before FIRE, and the last one leads back
    // to the menu.
    for (int line = 1; line <= 5; line++)
    {
      int shown = line;
      Phone.waitFor("credit line " + line, () -> (Integer) phone.field("creditShown") == shown
          && (Boolean) phone.field("dialogDone"));
      phone.press(Phone.FIRE);
    }
    phone.waitForState("the menu", 1);
  }

  @Test
  public void exitInTheMenuEndsTheLoopAndDestroysTheMidlet() throws Exception
  {
    Phone phone = Phone.start();
    phone.openMenu();
    phone.press(Phone.UP);
    phone.soft();
    // A null canvas field on the MIDlet is taken as the sign that it was destroyed.
    Phone.waitFor("the MIDlet destroyed", () -> Phone.get(phone.midlet, "canvas") == null);
  }

  @Test
  public void hidingTheGameShowsTheMenuWithContinue() throws Exception
  {
    Phone phone = Phone.launch();
    // Hiding the canvas during loading and showing it again must still reach the title.
    Phone.waitFor("the loading screen", () -> phone.canvas.isShown());
    Phone.display().setCurrent(new Form("Incoming call"));
    Phone.display().setCurrent(phone.canvas);
    phone.waitForState("the title", 0);
    phone.newGame();
    // Hiding the canvas in play moves it to the menu at Continue.
    Phone.display().setCurrent(new Form("Incoming call"));
    phone.waitForState("the menu", 1);
    assertEquals((byte) 1, phone.field("menuIndex"));
    // The host pauses and resumes a hidden MIDlet; the resume keeps the one game loop.
    long loops = gameLoops();
    // The loop threads are counted before the host's pause and start calls and again 300 ms after.
    // An equal count means startApp did not start a second loop.
    MIDletBridge.getMIDletAccess().pauseApp();
    MIDletBridge.getMIDletAccess().startApp();
    Thread.sleep(300);
    assertEquals(loops, gameLoops());
  }

  /** Threads in a canvas's game loop, this game's and those of games started before it. */
  private static long gameLoops()
  {
    // Scans each live thread's stack for a frame of the canvas's run method, so only a change in
    // this count means anything.
    return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
        .anyMatch(frame -> frame.getClassName().equals(EscapeGameCanvas.class.getName())
            && frame.getMethodName().equals("run"))).count();
  }
}
