/*
 * Reaches the canvas's private collision-side method by reflection and checks the code it returns
 * for one sprite against another: 0 up, 1 down, 2 left, 3 right, and -1 when neither axis decides.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

/** The side on which the canvas finds one sprite against another, for every push and block. */
public class CanvasRulesTest
{
  @Test
  public void theCollisionSideComparesCentresAndLeavesDiagonalsUndecided() throws Exception
  {
    Phone phone = Phone.start();
    java.lang.reflect.Method side = EscapeGameCanvas.class.getDeclaredMethod(
        "getCollisionDirection", Sprite.class, Sprite.class);
    side.setAccessible(true);
    Sprite main = sprite(10, 10);
    // These are top-left corners checked against main at 10,10. The corner 40,10 lies 30 px to the
    // right and gives 3, while 30,30 is off equally on both axes and 10,10 coincides, so both give
    // -1.
    int[][] tests = { { 40, 10 }, { 20, -10 }, { 10, 40 }, { -20, 5 }, { 30, 30 }, { 10, 10 } };
    int[] sides = new int[tests.length];
    for (int i = 0; i < tests.length; i++)
      sides[i] = (Integer) side.invoke(phone.canvas, sprite(tests[i][0], tests[i][1]), main);
    assertArrayEquals(new int[] { 3, 0, 1, 2, -1, -1 }, sides);
  }

  private static Sprite sprite(int x, int y)
  {
    Sprite sprite = new Sprite(SpriteRulesTest.image(30, 30));
    sprite.setPosition(x, y);
    return sprite;
  }
}
