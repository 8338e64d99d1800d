/*
 * Drives a DialogBox tick by tick through advance() and reads its private lines and showText
 * fields to see how text is typed out and when it ends.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The dialog's reveal. */
public class DialogBoxTest
{
  @BeforeClass
  public static void device()
  {
    Phone.host();
  }

  @Test
  public void textIsRevealedOneCharacterATickAndEndsAfterItsShowingTicks()
  {
    DialogBox box = new DialogBox(176, 220, false);
    box.show("Hello", 0xFFFFFF, 0, 3, 1);
    // Two ticks reveal two characters, so the first line reads He.
    box.advance();
    box.advance();
    assertEquals("He", ((String[]) Phone.get(box, "lines"))[0]);
    // advance() keeps returning false while the text is still typing or showing, and first returns
    // true on the ninth tick.
    for (int tick = 3; tick <= 8; tick++)
      assertFalse(box.advance());
    assertEquals("Hello", ((String[]) Phone.get(box, "lines"))[0]);
    assertTrue(box.advance());

    // With the constructor's flag true, the last tick returns false and hides the text instead of
    // reporting an end.
    DialogBox message = new DialogBox(176, 220, true);
    message.show("Hi", 0xFFFFFF, 0, 1, 1);
    for (int tick = 0; tick < 3; tick++)
      message.advance();
    assertTrue((Boolean) Phone.get(message, "showText"));
    assertFalse(message.advance());
    assertFalse((Boolean) Phone.get(message, "showText"));
  }

  @Test
  public void aNewTextTypesOutFromItsStartWhileTheOldOneShows()
  {
    DialogBox message = new DialogBox(176, 220, true);
    message.show("Hello", 0xFFFFFF, 0, 20, 1);
    for (int tick = 0; tick < 5; tick++)
      message.advance();
    message.show("Bye", 0xFFFFFF, 0, 20, 1);
    message.advance();
    assertEquals("B", ((String[]) Phone.get(message, "lines"))[0]);
  }
}
