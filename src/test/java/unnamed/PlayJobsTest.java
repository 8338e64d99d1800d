/*
 * Plays the trial levels through the emulated device with walks, held keys and FIRE, then reads
 * the player, boxes, pickups, enemies, beams and gates by reflection. It checks movement, pushing,
 * pickups, shooting, patrols, beams, gates and death. Positions are top-left corners in pixels on
 * the 30 px grid, so x 30 is the first floor column inside the wall. openGate is also used by the
 * level tests, toTheRound places the player in the enemy's path, and die leads to the fail menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The jobs of play on the trial levels, each through the running game. */
public class PlayJobsTest
{
  @Test
  public void walkingMovesWithinTheBoundsScrollsAndDrainsEnergy() throws Exception
  {
    Phone phone = Phone.start();
    phone.newGame();
    int energy = phone.player().energy, offsetX = (Integer) phone.field("offsetX");
    // Holding UP at the start only drains energy, because y 30 is the top floor row against the
    // wall.
    phone.holdWhileEnergyDrains(Phone.UP, 5);
    assertEquals(30, phone.player().getY());
    phone.walk(Phone.RIGHT, 120);
    // Walking to x 120 scrolls the view, which shows as a change in offsetX.
    assertNotEquals(offsetX, phone.field("offsetX"));
    phone.walk(Phone.LEFT, 30);
    phone.holdWhileEnergyDrains(Phone.LEFT, 5);
    assertEquals(30, phone.player().getX());
    assertTrue(phone.player().energy < energy);
  }

  @Test
  public void boxesArePushedByKindAndStopAtWallsAndBoxes() throws Exception
  {
    Phone phone = Phone.start();
    phone.newGame();
    // Level 1 boxes by tile are kind 1 at column 3 row 3, kind 2 at column 3 row 5, and one kind 3
    // box at column 5 row 4.
    ActorSprite light = phone.box(90, 90), heavy = phone.box(90, 150), wall = phone.box(150, 120);
    phone.walk(Phone.RIGHT, 120);
    phone.walk(Phone.DOWN, 90);
    phone.hold(Phone.LEFT, "the box at the wall", () -> light.getX() == 30);
    phone.holdWhileEnergyDrains(Phone.LEFT, 5);
    assertEquals(30, light.getX());

    phone.walk(Phone.DOWN, 120);
    phone.walk(Phone.RIGHT, 120);
    // The kind 3 box does not move, and it holds the player at x 125 or less.
    phone.holdWhileEnergyDrains(Phone.RIGHT, 5);
    assertEquals(150, wall.getX());
    assertTrue(phone.player().getX() <= 125);

    phone.walk(Phone.LEFT, 60);
    phone.walk(Phone.DOWN, 150);
    // With bonus at 0, the kind 2 box refuses to move and the player says so. After bonus is
    // picked up at the bottom of the left column, the same push moves it.
    Phone.waitFor("the bonus to run out", () -> phone.player().bonus == 0);
    phone.holdWhileEnergyDrains(Phone.RIGHT, 5);
    assertEquals(90, heavy.getX());
    assertEquals("I am weak, couldn\u2019t move the metallic box.", phone.message());

    phone.walk(Phone.LEFT, 30);
    phone.walk(Phone.DOWN, 240);
    Phone.waitFor("bonus", () -> phone.player().bonus > 50);
    phone.walk(Phone.UP, 150);
    // It stops at x 120, against the kind 4 box at 150,150.
    phone.hold(Phone.RIGHT, "the heavy box at the wall", () -> heavy.getX() == 120);
    phone.holdWhileEnergyDrains(Phone.RIGHT, 5);
    assertEquals(120, heavy.getX());
  }

  @Test
  public void pickupsGiveTheirGoodsAndFlyToTheHudMarker() throws Exception
  {
    Phone phone = Phone.start();
    phone.newGame();
    ChaserSprite[] pickups = (ChaserSprite[]) phone.field("pickups");
    PlayerSprite player = phone.player();
    // Pickups of kinds 1 to 5 lie down the left column at y 120 to 240, and each walk onto the
    // next tile collects one.
    phone.walk(Phone.DOWN, 90);
    int energy = player.energy;
    phone.walk(Phone.DOWN, 120);
    assertTrue(player.energy > energy);
    assertTrue(pickups[1].animating);
    phone.walk(Phone.DOWN, 150);
    assertTrue(player.energy > PlayerSprite.maxEnergy - 10);
    assertEquals("I feel better.", phone.message());
    phone.walk(Phone.DOWN, 180);
    assertTrue(player.shielded);
    assertEquals("Hah,show time!", phone.message());
    phone.walk(Phone.DOWN, 210);
    assertEquals(4, player.charge);
    int bonus = player.bonus;
    phone.walk(Phone.DOWN, 240);
    Phone.waitFor("bonus", () -> player.bonus > bonus);

    // Collected pickups fly to the HUD marker. The energy one vanishes there while the shield
    // stays visible at the marker's position, and the marker comes to rest at frame 0 after six
    // frames.
    ChaserSprite marker = (ChaserSprite) phone.field("hudMarker");
    Phone.waitFor("the energy pickup at the marker", () -> !pickups[1].isVisible());
    Phone.waitFor("the shield at the marker", () -> pickups[3].getX() == marker.getX()
        && pickups[3].getY() == marker.getY());
    assertTrue(pickups[3].isVisible());
    Phone.waitFor("the marker at rest", () -> marker.getFrame() == 0
        && marker.framesPlayed == 6);
  }

  @Test
  public void shotsHurtThenStunThenKillAndAStunnedEnemyIsPushed() throws Exception
  {
    Phone phone = Phone.start();
    phone.enterCheatCode();
    phone.newGame();
    WaypointActor enemy = ((WaypointActor[]) phone.field("enemies"))[0];
    openGate(phone);
    phone.walk(Phone.RIGHT, 180);
    phone.walk(Phone.UP, 30);
    // Tapping DOWN points the player at the enemy's round below.
    phone.press(Phone.DOWN);
    List<Object> health = new ArrayList<Object>();
    health.add(Phone.get(enemy, "health"));
    // Shots continue until the enemy is stunned (animState 1), recording each new health value.
    // Three hits take it from 4 to 1.
    for (int shot = 0; shot < 60 && enemy.animState != 1; shot++)
      shoot(phone, enemy, health);
    assertEquals("[4, 3, 2, 1]", health.toString());

    int y = enemy.getY();
    phone.walk(Phone.UP, 30);
    phone.walk(enemy.getX() > phone.player().getX() ? Phone.RIGHT : Phone.LEFT, enemy.getX());
    // A stunned enemy can be pushed, so walking down into it moves it at least 10 px. A further
    // shot brings its health to 0 and hides it.
    phone.hold(Phone.DOWN, "the stunned enemy pushed", () -> enemy.getY() >= y + 10);
    for (int shot = 0; shot < 10 && enemy.isVisible(); shot++)
      shoot(phone, enemy, health);
    assertEquals("[4, 3, 2, 1, 0]", health.toString());
  }

  private static void shoot(Phone phone, WaypointActor enemy, List<Object> health)
      throws Exception
  {
    // Each shot waits for the reload, then for a bullet to turn active and inactive again, and
    // records the health only when it has changed.
    Phone.waitFor("the gun reloaded", () -> !(Boolean) Phone.get(phone.player(), "reloading"));
    phone.press(Phone.FIRE);
    Phone.waitFor("the shot", () -> bulletFlying(phone));
    Phone.waitFor("the shot to land", () -> !bulletFlying(phone));
    Object now = Phone.get(enemy, "health");
    if (!now.equals(health.get(health.size() - 1)))
      health.add(now);
  }

  private static boolean bulletFlying(Phone phone)
  {
    for (BoundedSprite bullet : (BoundedSprite[]) phone.field("bullets"))
      if (bullet.active)
        return true;
    return false;
  }

  @Test
  public void anEnemyPatrolsLooksAroundAndAttacksWhatItMeets() throws Exception
  {
    Phone phone = Phone.start();
    phone.newGame();
    WaypointActor enemy = ((WaypointActor[]) phone.field("enemies"))[0];
    List<String> corners = new ArrayList<String>();
    // Every sample must lie on the edge of the patrol rectangle, 180 to 240 by 150 to 240. A
    // corner counts once the enemy is seen there in animState 2 or 3.
    Phone.waitFor("a round of the rectangle", () -> {
      int x = enemy.getX(), y = enemy.getY();
      assertTrue(x + "," + y, (x == 180 || x == 240) && y >= 150 && y <= 240
          || (y == 150 || y == 240) && x >= 180 && x <= 240);
      if ((x == 180 || x == 240) && (y == 150 || y == 240) && !corners.contains(x + "," + y)
          && (enemy.animState == 2 || enemy.animState == 3))
        corners.add(x + "," + y);
      return corners.size() == 4;
    });

    toTheRound(phone);
    int[] energy = { phone.player().energy };
    // Contact must cost at least 600 energy between two samples, or all of it when less is left.
    Phone.waitFor("contact", () -> {
      int now = phone.player().energy, before = energy[0];
      energy[0] = now;
      // energy keeps draining while the enemy walks round, so the hit may take less than 600
      return now < before && now <= Math.max(0, before - 600)
          && enemy.collidesWith(phone.player(), true);
    });
    // After contact the enemy also fires at the player.
    Phone.waitFor("a shot at the player", () -> bulletFlying(phone));
  }

  /** Pushes the box onto the segment of level 1, which opens the gate. */
  static void openGate(Phone phone) throws Exception
  {
    // The box at 90,90 is pushed left to x 30, the tile over the gate's segment centred at 45,105.
    ActorSprite box = phone.box(90, 90);
    phone.walk(Phone.RIGHT, 120);
    phone.walk(Phone.DOWN, 90);
    phone.hold(Phone.LEFT, "the box on the segment", () -> box.getX() == 30);
    SegmentChain gate = ((SegmentChain[]) phone.field("gates"))[0];
    Phone.waitFor("the gate open", () -> gate.complete);
  }

  /** Stands on the top of the enemy's round, out of its sight until it walks into the player. */
  private static void toTheRound(Phone phone) throws Exception
  {
    openGate(phone);
    // Ends at 210,125, inside the patrol's x range and just above its top edge at y 150.
    phone.walk(Phone.RIGHT, 210);
    phone.walk(Phone.DOWN, 125);
  }

  @Test
  public void beamsPushBackDestroyTheirKindAndAreCutByTheOther() throws Exception
  {
    Phone phone = Phone.start(2, 0, 0, 0, 0, 2);
    phone.loadLevel(2);
    // In level 2, kind 1 is at 240,120 and kind 2 at 210,120, both in row 4 below the pocket
    // guarded by beam 7 at 210,60.
    SpritePair beam = ((SpritePair[]) phone.field("beams"))[0];
    ActorSprite destroyed = phone.box(240, 120), cutter = phone.box(210, 120);
    phone.walk(Phone.DOWN, 90);
    phone.walk(Phone.RIGHT, 240);
    int energy = phone.player().energy;
    // Walking up into the beam costs 250 or more energy, throws the player back below y 75 and
    // prompts a warning.
    phone.hold(Phone.UP, "the beam", () -> phone.player().energy <= energy - 250);
    assertTrue(phone.player().getY() > 75);
    assertEquals("Gosh, nearly dead. I have to be careful of it!", phone.message());

    phone.walk(Phone.DOWN, 85);
    phone.walk(Phone.LEFT, 180);
    phone.walk(Phone.DOWN, 150);
    phone.walk(Phone.RIGHT, 240);
    // The kind 1 box pushed into the beam is destroyed. The kind 2 box pushed up to y 60 cuts it,
    // so the player can pass to y 30 while that box stays.
    phone.hold(Phone.UP, "the box destroyed", () -> !destroyed.isVisible());
    phone.walk(Phone.DOWN, 150);
    phone.walk(Phone.LEFT, 210);
    phone.hold(Phone.UP, "the box in the beam", () -> cutter.getY() == 60);
    Phone.waitFor("the beam cut", () -> beam.active);
    phone.walk(Phone.RIGHT, 240);
    phone.walk(Phone.UP, 30);
    assertTrue(cutter.isVisible());
  }

  @Test
  public void aGateBlocksUntilBoxesCoverItsSegmentsThenLetsThePlayerThrough() throws Exception
  {
    Phone phone = Phone.start();
    phone.newGame();
    SegmentChain gate = ((SegmentChain[]) phone.field("gates"))[0];
    phone.walk(Phone.RIGHT, 120);
    phone.walk(Phone.DOWN, 90);
    // Before the gate opens, the head stops the player at x 130 or less and the player says so.
    phone.holdWhileEnergyDrains(Phone.RIGHT, 5);
    assertTrue(phone.player().getX() <= 130);
    assertFalse(gate.complete);
    assertEquals("How to get through the towering Ionic gate?!", phone.message());
    ActorSprite box = phone.box(90, 90);
    phone.hold(Phone.LEFT, "the box on the segment", () -> box.getX() == 30);
    Phone.waitFor("the gate open", () -> gate.complete);
    phone.walk(Phone.RIGHT, 180);
  }

  @Test
  public void runningOutOfEnergyEndsInMissionFailedAndRetryRestarts() throws Exception
  {
    // After death the soft key on the fail menu retries, putting the player back at x 30 with
    // energy near full.
    Phone phone = die();
    phone.soft();
    phone.waitForState("play", 2);
    assertTrue(phone.player().energy > PlayerSprite.maxEnergy - 10);
    assertEquals(30, phone.player().getX());
  }

  @Test
  public void theOtherEntryAfterDeathLeadsToTheCredits() throws Exception
  {
    Phone phone = die();
    // DOWN moves from Retry (2) to entry 6, which opens the credits.
    phone.press(Phone.DOWN);
    assertEquals((byte) 6, phone.field("menuIndex"));
    phone.soft();
    phone.waitForState("the credits", -500);
  }

  /** Stands in the enemy's round until the energy runs out, then waits for the fail menu. */
  private static Phone die() throws Exception
  {
    Phone phone = Phone.start();
    phone.newGame();
    toTheRound(phone);
    // Standing in the patrol can take up to two minutes before the player's state reaches -1.
    // State 3 then fades, and the fail menu appears at fade step 68 with index 2 selected.
    Phone.waitFor("the death animation", () -> phone.player().state == -1, 120000);
    phone.waitForState("death", 3);
    assertTrue((Integer) phone.field("fadeStep") < 68);
    Phone.waitFor("Mission failed!", () -> (Integer) phone.field("fadeStep") == 68
        && (Byte) phone.field("menuIndex") == 2);
    return phone;
  }
}
