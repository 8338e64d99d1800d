/*
 * Moves a sprite in one of four directions from the center of a target sprite for a limited number
 * of ticks. attachTo places and starts it, tick counts the timer down and arms it once age passes
 * 2, and update moves it each call while active and shuts it down outside the bounds. hitTarget
 * reports a bounding-box hit only while armed. Setting timer to zero, as a hit or a bounds exit
 * does, makes the next tick clear active and armed.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BoundedSprite extends Sprite implements AttackHandler
{
  public boolean active = false;
  
  private int speed;
  
  /** 0 - up, 1 - down, 2 - left, 3 - right */
  private int direction; //0 = up, 1 = down, 2 = left, 3 = right
  private int[] position = new int[]{-10, -10};
  private int timer, age = 0;
  private boolean armed = false;
  
  public BoundedSprite(Image image, int frameWidth, int frameHeight, int speed)
  {
    super(image, frameWidth, frameHeight);
    
    this.speed = speed;
    
    timer = 0;
  }
  
  public final void attachTo(Sprite target, int direction, int timer)
  {
    // These offsets center this frame on the target's frame. For example, a 30-wide target and a
    // 10-wide sprite give offsetX 10.
    int offsetX = (target.getWidth()  / 2) - (getWidth()  / 2);
    int offsetY = (target.getHeight() / 2) - (getHeight() / 2);
    
    int centerX   = offsetX + target.getX();
    int centerY   = offsetY + target.getY();
    
    position[0] = centerX;
    position[1] = centerY;
    
    this.direction = direction;
    this.timer = timer;
    
    active = true;
  }
  
  public final boolean hitTarget(Sprite target)
  {
    boolean result = false;
    if (armed)
    {
      boolean collision = collidesWith(target, false);
      if (collision)
      {
        setVisible(false);
        result = true;
        
        timer = 0;
      }
    }
    
    return result;
  }
  
  public final void tick()
  {
    if (timer > 0)
    {
      if (!active) active = true;
      
      // Age starts at 0, so the fourth tick with time left arms the sprite, after update has shown
      // it at age 2.
      if (age > 2)
        if (!armed) armed = true;
      
      timer--;
      age++;
    }
    else
    {
      age = 0;
      if (armed) armed = false;
      if (active) active = false;
    }
  }
  
  public final void update(int[] bounds)
  {
    if (active)
    {
      switch (direction)
      {
        case 0: position[1] -= speed; break;
        case 1: position[1] += speed; break;
        case 2: position[0] -= speed; break;
        case 3: position[0] += speed; break;
      }
      
      // It stays hidden for the first two ticks after launch so it does not appear on top of the
      // target.
      if (age == 2 && !isVisible()) setVisible(true);
      
      setPosition(position[0], position[1]);
      nextFrame();
    }
    else if (isVisible())
    {
      setVisible(false);
      // Hiding an inactive but still armed sprite disarms it and restarts its age.
      if (armed)
      {
        age = 0;
        armed = false;
      }
    }
    
    // bounds is {left, top, right, bottom}, compared strictly. This check also runs while
    // inactive, and leaving the area resets everything.
    if (!(
      (position[0] > bounds[0]) &
      (position[0] < bounds[2]) &
      (position[1] > bounds[1]) &
      (position[1] < bounds[3])
    ))
    {
      setVisible(false);
      if (armed) armed = false;
      active = false;
      
      timer = 0;
      age = 0;
    }
  }
}
