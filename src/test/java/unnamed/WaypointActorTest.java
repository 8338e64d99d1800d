/*
 * Runs a WaypointActor around the rectangle from (60, 30) to (120, 90) one frame at a time, each
 * frame being update then animate as in frame. It checks the patrol route, reversals, sight-based
 * attacks and the reaction to successive hits. Targets are plain 30-pixel sprites placed by at,
 * with (500, 500) used as a distant target.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.Test;

/** An enemy's patrol, sight, attack and life. */
public class WaypointActorTest
{
  /**
   * Shared 120 by 90 image passed to animate on every frame.
   */
  private static Image boxes;

  @BeforeClass
  public static void device()
  {
    Phone.host();
    boxes = SpriteRulesTest.image(120, 90);
  }

  private static WaypointActor enemy()
  {
    // The array holds the patrol's left, top, right and bottom edges, as the corner asserts show.
    return new WaypointActor(SpriteRulesTest.image(150, 150), 30, 30,
        new int[] { 60, 30, 120, 90 });
  }

  private static Sprite at(int x, int y)
  {
    Sprite sprite = new Sprite(SpriteRulesTest.image(30, 30));
    sprite.setPosition(x, y);
    return sprite;
  }

  /** One frame: the game's update, then the render's animate. */
  private static void frame(WaypointActor enemy, Sprite target, AttackHandler handler)
  {
    enemy.update(target, handler);
    enemy.animate(boxes, 30, 30, null);
  }

  private static BoundedSprite bullet()
  {
    return new BoundedSprite(SpriteRulesTest.image(10, 10), 10, 10, 8);
  }

  @Test
  public void itWalksTheCornersClockwiseAlongTheEdgesAndTurnsBackWhenBlocked()
  {
    WaypointActor enemy = enemy();
    Sprite far = at(500, 500);
    List<String> corners = new ArrayList<String>();
    // A corner is recorded only when it differs from the last one recorded, so a pause on a corner
    // counts once. The 400-frame cap ends the loop if the route breaks.
    for (int frame = 0; frame < 400 && corners.size() < 5; frame++)
    {
      frame(enemy, far, null);
      int x = enemy.getX(), y = enemy.getY();
      // On every frame the actor's corner lies on one edge of the rectangle.
      assertTrue(x == 60 || x == 120 || y == 30 || y == 90);
      String corner = x + "," + y;
      if ((x == 60 || x == 120) && (y == 30 || y == 90)
          && !corner.equals(corners.isEmpty() ? "" : corners.get(corners.size() - 1)))
        corners.add(corner);
    }
    assertEquals("[60,30, 120,30, 120,90, 60,90, 60,30]", corners.toString());

    // Waits until it is on the top edge at x 90 or more, heading right. queueMove then sends it
    // back to 60.
    for (int frame = 0; frame < 400 && (enemy.getY() != 30 || enemy.getX() < 90); frame++)
      frame(enemy, far, null);
    enemy.queueMove();
    for (int frame = 0; frame < 100 && enemy.getX() != 60; frame++)
      frame(enemy, far, null);
    assertEquals(60, enemy.getX());

    enemy = enemy();
    for (int frame = 0; frame < 400 && (enemy.getY() != 30 || enemy.getX() < 90); frame++)
      frame(enemy, far, null);
    // Two queueMove calls a frame apart turn it twice, so it ends heading to 120 again.
    enemy.queueMove();
    frame(enemy, far, null);
    enemy.queueMove();
    for (int frame = 0; frame < 100 && enemy.getX() != 120; frame++)
      frame(enemy, far, null);
    assertEquals(120, enemy.getX());
  }

  @Test
  public void itAttacksOnlyWhatItSeesAheadOncePerAttack()
  {
    WaypointActor enemy = enemy();
    BoundedSprite bullet = bullet();
    // A target on the top edge gets no bullet after one frame.
    frame(enemy, at(90, 30), bullet);
    assertFalse(bullet.active);

    enemy = enemy();
    // With a target at (60, 80), nine frames reach animState 5 without firing. The tenth frame
    // launches the bullet, and the next frame does not fire a second one.
    for (int frame = 0; frame < 9; frame++)
      frame(enemy, at(60, 80), bullet);
    assertEquals(5, enemy.animState);
    assertFalse(bullet.active);
    frame(enemy, at(60, 80), bullet);
    assertTrue(bullet.active);
    BoundedSprite second = bullet();
    frame(enemy, at(60, 80), second);
    assertFalse(second.active);
  }

  @Test
  public void hitsHurtTwiceThenStunThenKill()
  {
    WaypointActor enemy = enemy();
    Sprite far = at(500, 500);
    // One hit gives animState 6 on the next frame.
    enemy.consumeLife();
    frame(enemy, far, null);
    assertEquals(6, enemy.animState);
    // Three hits in all stun it. After 30 frames with the target in place, it sits in animState 1,
    // stays shown and fires nothing.
    enemy.consumeLife();
    enemy.consumeLife();
    BoundedSprite bullet = bullet();
    for (int frame = 0; frame < 30; frame++)
      frame(enemy, at(60, 80), bullet);
    assertEquals(1, enemy.animState);
    assertFalse(bullet.active);
    assertTrue(enemy.isVisible());

    // A 50-pixel move left is clamped to the bound at 30.
    enemy.moveClamped(2, 50, new int[] { 30, 30, 240, 240 });
    frame(enemy, far, null);
    assertEquals(30, enemy.getX());

    // A fourth hit kills it: animState stays 0 for nine frames, and it is hidden on the tenth.
    enemy.consumeLife();
    for (int frame = 0; frame < 9; frame++)
    {
      frame(enemy, far, null);
      assertEquals(0, enemy.animState);
    }
    frame(enemy, far, null);
    assertFalse(enemy.isVisible());
  }
}
