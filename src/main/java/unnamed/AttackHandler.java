package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * Takes an attack launched from the attacker's center in a direction (0 up, 1 down, 2 left,
 * 3 right) for timer ticks.
 */
public interface AttackHandler
{
  public void attachTo(Sprite target, int direction, int timer);
}
