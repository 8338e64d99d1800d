/*
 * Plays whole levels in the emulated game and checks what follows an exit. That covers the result
 * menu and its timer, the progress written to the record store, the next level, the trial's end
 * with its ending lines, and the restoring of saved progress at a level start. Progress is read
 * back straight from the store as six one-byte records.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import cn.TALLETIA.VengeanceMachine;

/** Finishing levels and the trial, and the progress saved between them. */
public class LevelJobsTest
{
  @Test
  public void completingALevelShowsTheTimeSavesProgressAndGoOnPlaysTheNext() throws Exception
  {
    Phone phone = Phone.start();
    phone.newGame();
    playLevelOne(phone);
    // Waits for menu index 10, the Go on entry shown after the exit, whose timer reads 100 when it
    // appears.
    Phone.waitFor("Go on", () -> (Byte) phone.field("menuIndex") == 10);
    assertEquals(100, phone.field("resultTimer"));
    assertTrue((Long) phone.field("elapsedSeconds") > 0);
    // Finishing level 1 writes 2 into the first and last records, while the middle four stay 0.
    assertEquals("[2, 0, 0, 0, 0, 2]", saved());
    phone.soft();
    phone.skipHint();
    assertEquals(2, phone.field("currentLevel"));
    // Beam kind 7 appears only in level 2's data, so it shows that the level data switched as
    // well.
    assertEquals(7, ((SpritePair[]) phone.field("beams"))[0].kind);
  }

  @Test
  public void exitOnTheResultEndsTheGame() throws Exception
  {
    Phone phone = Phone.start();
    phone.newGame();
    playLevelOne(phone);
    Phone.waitFor("Go on", () -> (Byte) phone.field("menuIndex") == 10);
    // DOWN moves from Go on (10) to the Exit entry (7) of the same menu.
    phone.press(Phone.DOWN);
    assertEquals((byte) 7, phone.field("menuIndex"));
    phone.soft();
    assertTrue(((VengeanceMachine) phone.midlet).gameExit);
  }

  @Test
  public void completingLevelThreeThanksEndsTheTrialUnsavedAndCloses() throws Exception
  {
    // Progress records saying level 3 is unlocked let the level select reach it.
    Phone phone = Phone.start(3, 0, 0, 0, 0, 3);
    phone.loadLevel(3);
    // The box at 60,120 is pushed down into beam 8 at y 150 to cut it. The one at 60,240 is pushed
    // left to 30,240, onto the gate's segment centred at 45,255.
    ActorSprite cutter = phone.box(60, 120), onSegment = phone.box(60, 240);
    phone.walk(Phone.DOWN, 90);
    phone.walk(Phone.RIGHT, 60);
    phone.hold(Phone.DOWN, "the box in the beam", () -> cutter.getY() == 150);
    phone.walk(Phone.UP, 90);
    phone.walk(Phone.RIGHT, 90);
    phone.walk(Phone.DOWN, 240);
    phone.hold(Phone.LEFT, "the box on the segment", () -> onSegment.getX() == 30);
    SegmentChain gate = ((SegmentChain[]) phone.field("gates"))[0];
    Phone.waitFor("the gate open", () -> gate.complete);
    phone.walk(Phone.RIGHT, 90);
    phone.walk(Phone.UP, 90);
    phone.walk(Phone.RIGHT, 150);
    phone.walk(Phone.DOWN, 150);
    phone.walk(Phone.RIGHT, 240);
    phone.hold(Phone.DOWN, "the exit", () -> phone.state() == 4);

    // Menu index 12 is the thanks after level 3. The current level has moved on to 4, but the
    // store still holds 3, so the trial's end is not saved.
    Phone.waitFor("the thanks", () -> (Byte) phone.field("menuIndex") == 12);
    assertEquals(4, phone.field("currentLevel"));
    assertEquals("[3, 0, 0, 0, 0, 3]", saved());
    phone.soft();
    phone.waitForState("the ending", 8);
    // Each of the four ending lines must be fully typed before FIRE moves on, and after the last
    // one the MIDlet's canvas field becomes null.
    for (int line = 1; line <= 4; line++)
    {
      int shown = line;
      Phone.waitFor("ending line " + line, () -> (Integer) phone.field("endingShown") == shown
          && (Boolean) phone.field("dialogDone"));
      phone.press(Phone.FIRE);
    }
    Phone.waitFor("the MIDlet destroyed", () -> Phone.get(phone.midlet, "canvas") == null);
  }

  @Test
  public void aFirstLaunchWritesDefaultProgressAndSavedProgressComesBackAtTheLevelStart()
      throws Exception
  {
    // A launch with an empty store writes these default records.
    Phone.start();
    assertEquals("[1, 0, 0, 0, 0, 0]", saved());

    Phone phone = Phone.start(2, 1, 1, 1, 7, 2);
    // Preloaded records mark the launch as not the first, and at the level start the player
    // receives the three flags and a charge of 7 from them.
    assertFalse((Boolean) phone.field("firstRun"));
    phone.loadLevel(2);
    PlayerSprite player = phone.player();
    assertTrue(player.firing && player.boosting && player.shielded);
    assertEquals(7, player.charge);
    assertEquals(2, phone.field("maxUnlockedLevel"));
    assertEquals("[2, 1, 1, 1, 7, 2]", saved());
  }

  /** Walks level 1 from its start to its exit. */
  private static void playLevelOne(Phone phone) throws Exception
  {
    PlayJobsTest.openGate(phone);
    phone.walk(Phone.RIGHT, 180);
    phone.walk(Phone.UP, 30);
    phone.hold(Phone.RIGHT, "the exit", () -> phone.state() == 4);
  }

  /** The six one-byte records of the saved progress. */
  private static String saved() throws Exception
  {
    // Opens the store without creating it and reads each record's single byte; record ids start at
    // 1.
    RecordStore store = MIDletBridge.getRecordStoreManager().openRecordStore("VMdatat-trial-en",
        false);
    int[] records = new int[store.getNumRecords()];
    for (int i = 0; i < records.length; i++)
      records[i] = store.getRecord(i + 1)[0];
    return java.util.Arrays.toString(records);
  }
}
