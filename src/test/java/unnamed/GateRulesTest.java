/*
 * Builds SegmentChain gates straight from head and segment centres and runs them in the per-tick
 * order reset, check, update. It then checks when complete turns on and off as boxes cover or
 * leave the segments.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.Test;

/** A gate opens once boxes hold every segment, and closes again once one is left. */
public class GateRulesTest
{
  @BeforeClass
  public static void device()
  {
    Phone.host();
  }

  private static SegmentChain gate(int... points)
  {
    return new SegmentChain(points, SpriteRulesTest.image(90, 60), 30, 30,
        new int[] { 0, 0, 1, 1, 2, 2 }, new int[] { 3, 3, 4, 4, 5, 5 });
  }

  private static Sprite boxAt(int x, int y)
  {
    Sprite box = new Sprite(SpriteRulesTest.image(30, 30));
    box.setPosition(x, y);
    return box;
  }

  /** One tick of the game: segments are reset, checked against the boxes, then animated. */
  private static void tick(SegmentChain gate, Sprite... boxes)
  {
    // Because reset runs first, a tick called without boxes leaves every segment uncovered.
    gate.resetSegments();
    for (Sprite box : boxes)
      gate.checkSegments(box);
    gate.update();
  }

  @Test
  public void theHeadOpensAfterEverySegmentHasPlayedAndClosesWhenOneIsLeft()
  {
    SegmentChain gate = gate(165, 105, 45, 105);
    Sprite box = boxAt(30, 90);
    // Nine ticks with the box on the only segment are not enough, and the head still blocks a
    // sprite at 150,90. It opens on the tenth tick.
    for (int tick = 0; tick < 9; tick++)
      tick(gate, box);
    assertFalse(gate.complete);
    assertTrue(gate.hitsSprite(boxAt(150, 90), false));
    tick(gate, box);
    assertTrue(gate.complete);

    // Once the box is gone, the gate stays complete for four more ticks and closes on the fifth.
    for (int tick = 0; tick < 4; tick++)
      tick(gate);
    assertTrue(gate.complete);
    tick(gate);
    assertFalse(gate.complete);
  }

  @Test
  public void aGateWithAnUncoveredSegmentStaysShut()
  {
    SegmentChain gate = gate(195, 195, 75, 165, 135, 165);
    // The second box sits 20 px above its segment centred at 135,165, so that segment stays
    // uncovered until the box is moved to row 150.
    Sprite box = boxAt(60, 150), beside = boxAt(120, 130);
    for (int tick = 0; tick < 20; tick++)
      tick(gate, box, beside);
    assertFalse(gate.complete);
    beside.setPosition(120, 150);
    for (int tick = 0; tick < 10; tick++)
      tick(gate, box, beside);
    assertTrue(gate.complete);
  }
}
