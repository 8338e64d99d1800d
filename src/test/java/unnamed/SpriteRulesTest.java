/*
 * Checks how boxes move, block and break, how bullets fly and arm, how pickups approach and hold,
 * and how a box cuts a beam. Every sprite is cut from blank images made by image, which the player
 * and enemy tests reuse, after Phone.host has run once for the class.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of the boxes, bullets, pickups and beams. */
public class SpriteRulesTest
{
  private static final int[] BOUNDS = { 30, 30, 240, 240 };

  @BeforeClass
  public static void device()
  {
    Phone.host();
  }

  /**
   * Blank mutable image of the given size, used where only frame sizes matter.
   */
  static Image image(int width, int height)
  {
    return Image.createImage(width, height);
  }

  @Test
  public void aBoxStopsExactlyOnTheBoundAndStaysBlockedThere()
  {
    ActorSprite box = new ActorSprite(image(120, 90), 30, 30, (byte) 1, 5);
    // Centre x 252 puts the 30-pixel frame's left edge at 237. A 5-pixel step to 242 is clamped to
    // 240, and a second step cannot pass it.
    box.centerAt(252, 45);
    box.move(3, 5, BOUNDS);
    assertEquals(240, box.getX());
    box.move(3, 5, BOUNDS);
    assertEquals(240, box.getX());
    // Direction 3 stays closed while the box sits on the bound.
    assertFalse(box.canMove(3));
    // clearBlocks lifts the block set on direction 0 but leaves direction 3 closed. Direction 2
    // then moves the box 5 to the left, from 240 to 235.
    box.setCanMove(0, false);
    box.clearBlocks();
    assertFalse(box.canMove(3));
    assertTrue(box.canMove(0));
    box.move(2, 5, BOUNDS);
    assertEquals(235, box.getX());
  }

  @Test
  public void wallBoxesNeverMoveAndADestroyedBoxHidesAfterItsSequence()
  {
    // Type 3 acts as a wall. Centred at 105, its corner is (90, 90), and no direction opens or
    // moves it, even after clearBlocks.
    ActorSprite wall = new ActorSprite(image(120, 90), 30, 30, (byte) 3, 5);
    wall.centerAt(105, 105);
    wall.clearBlocks();
    for (int direction = 0; direction < 4; direction++)
    {
      assertFalse(wall.canMove(direction));
      wall.move(direction, 5, BOUNDS);
    }
    assertEquals(90, wall.getX());
    assertEquals(90, wall.getY());

    ActorSprite box = new ActorSprite(image(120, 90), 30, 30, (byte) 1, 5);
    // After setAttacking, 27 animate calls leave the box shown and ticked, and the 28th hides it.
    box.setAttacking();
    for (int call = 0; call < 27; call++)
      box.animate();
    assertTrue(box.hasTicked && box.isVisible());
    box.animate();
    assertFalse(box.isVisible());
  }

  @Test
  public void aBulletCentresOnItsShooterHitsOnlyOnceArmedAndDiesOutOfBounds()
  {
    Sprite shooter = new Sprite(image(30, 30));
    shooter.setPosition(100, 100);
    Sprite target = new Sprite(image(300, 300));
    BoundedSprite bullet = new BoundedSprite(image(10, 10), 10, 10, 8);
    bullet.setVisible(false);
    // Attaching centres the 10-pixel bullet on the 30-pixel shooter at (115, 115), so its corner
    // is (110, 110). Each update then moves it 8 along direction 3.
    bullet.attachTo(shooter, 3, 25);
    int[] area = { 0, 0, 300, 300 };
    // For the first three ticks the bullet cannot hit even a target covering it. The fourth tick
    // hits and hides it, and the next tick deactivates it.
    for (int tick = 0; tick < 3; tick++)
    {
      bullet.tick();
      assertFalse(bullet.hitTarget(target));
      bullet.update(area);
    }
    assertEquals(110 + 3 * 8, bullet.getX());
    assertEquals(110, bullet.getY());
    bullet.tick();
    assertTrue(bullet.hitTarget(target));
    assertFalse(bullet.isVisible());
    bullet.tick();
    assertFalse(bullet.active);

    // Reattached with its corner at y 110, the bullet is already past the area's limit of 100, so
    // one update deactivates it.
    bullet.attachTo(shooter, 0, 25);
    bullet.update(new int[] { 0, 0, 300, 100 });
    assertFalse(bullet.active);
  }

  @Test
  public void aPickupFliesToItsTargetWithoutOvershootHoldsThenHides()
  {
    int[][] frames = { { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 } };
    ChaserSprite energy = new ChaserSprite(image(30, 30), 30, 30, (byte) 1, frames, 2);
    // The asserts take (100, 100) as the starting centre. Stepping 20 towards (105, 60), x closes
    // its 5-pixel gap and y goes to 80, with result 0. The next call lands exactly on 60 and
    // returns 1.
    energy.setPosition(100, 100);
    assertEquals(0, energy.moveTowards(null, 105, 60, 20));
    assertEquals(105, energy.getCenter()[0]);
    assertEquals(80, energy.getCenter()[1]);
    assertEquals(1, energy.moveTowards(null, 105, 60, 20));
    assertEquals(60, energy.getCenter()[1]);
    // Once arrived, it returns 1 for one more call, then 0 on the call that hides it.
    assertEquals(1, energy.moveTowards(null, 105, 60, 20));
    assertEquals(0, energy.moveTowards(null, 105, 60, 20));
    assertFalse(energy.isVisible());

    // Type 3, with 0 as the last argument, stays shown after two calls.
    ChaserSprite shield = new ChaserSprite(image(30, 30), 30, 30, (byte) 3, frames, 0);
    shield.moveTowards(null, 0, 0, 100);
    shield.moveTowards(null, 0, 0, 100);
    assertTrue(shield.isVisible());

    // Type 5 keeps its x at 100 while moving towards x 0.
    ChaserSprite bonus = new ChaserSprite(image(30, 30), 30, 30, (byte) 5, frames, 0);
    bonus.setPosition(100, 100);
    bonus.moveTowards(null, 0, 0, 20);
    assertEquals(100, bonus.getCenter()[0]);
  }

  @Test
  public void aCrossedBoxCutsTheBeamUntilItIsRestored()
  {
    // At first, a sprite at (90, 150) collides with the beam placed at (60, 150).
    SpritePair beam = new SpritePair(new Sprite(image(120, 60), 30, 30), 60, 150, (byte) 8);
    LayerManager layers = new LayerManager();
    beam.addToLayers(layers);
    Sprite right = new Sprite(image(30, 30));
    right.setPosition(90, 150);
    assertTrue(beam.checkCollision(right, false));

    ActorSprite box = new ActorSprite(image(120, 90), 30, 30, (byte) 1, 5);
    // Centred at (75, 165), the box's corner is (60, 150). showEdge reports true only the first
    // time. After that, the sprite beyond the box no longer collides, while the box still does.
    box.centerAt(75, 165);
    beam.setEdgeFrom(box);
    assertTrue(beam.showEdge(layers));
    assertFalse(beam.showEdge(layers));
    assertFalse(beam.checkCollision(right, false));
    assertTrue(beam.checkCollision(box, false));

    // restore with 0 brings back the full beam.
    beam.restore(0, layers);
    assertTrue(beam.checkCollision(right, false));
  }
}
