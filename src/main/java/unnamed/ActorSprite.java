package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Sprite whose kind sets the starting frame and the allowed directions. Movement is clamped to a
 * boundary box.
 */
public final class ActorSprite extends Sprite
{
  private boolean canUp   = true;
  private boolean canDown = true;
  private boolean canLeft = true;
  private boolean canRight= true;
  
  /**Kind of ActorSprite, set in the constructor.*/
  public byte kind = 1;
  /** x and y coordinates of the top-left corner of Sprite*/
  private int x = 0, y = 0;
  /** Half width and height, for getCenter()*/
  private int[] halfSize = new int[] { 15, 15 };
  
  public byte moveState = 0;
  private boolean sequenceSet = false;
  private int[] walkFrames       = new int[] { 4, 5, 6, 7, 4, 7, 8  };
  private int[] attackFrames     = new int[] { 9,10,11,9,10,11,9,10,11,9,10,11,9,10,11,10 };
  /** Number of animate() calls so far. */
  private int frameCounter       = 0;
  
  /** Speed in pixels per move */
  private int speed = 0;
  private byte lastDirection = 0;
  private boolean[] restorable = new boolean[]{true,true,true,true};
  
  public boolean paused = false;
  public boolean hasTicked = false;
  
  //Constructor
  public ActorSprite(Image image, int frameWidth, int frameHeight, byte spriteKind, int speed)
  {
    super(image, frameWidth, frameHeight);
    
    // For example, a 30x30 frame gives a half size of 15.
    halfSize[0] = frameWidth  / 2;
    halfSize[1] = frameHeight / 2;
    
    // Kinds 1 and 2 start free to move, while 3 and 4 start locked. Any other kind keeps frame 0
    // and all directions open.
    switch (spriteKind)
    {
      case 1:
        setFrame(0);
        canUp    = true;
        canDown  = true;
        canLeft  = true;
        canRight = true;
        break;
      
      case 2:
        setFrame(1);
        canUp    = true;
        canDown  = true;
        canLeft  = true;
        canRight = true;
        break;
      
      case 3:
        setFrame(2);
        canUp    = false;
        canDown  = false;
        canLeft  = false;
        canRight = false;
        break;
      
      case 4:
        setFrame(3);
        canUp    = false;
        canDown  = false;
        canLeft  = false;
        canRight = false;
        break;
    }
    
    this.kind = spriteKind;
    this.speed = speed;
  }
  
  //Methods
  public final boolean canMove(int direction)
  {
    boolean canDirection = false;
    if (direction == 0) canDirection = canUp;
    if (direction == 1) canDirection = canDown;
    if (direction == 2) canDirection = canLeft;
    if (direction == 3) canDirection = canRight;
    
    return canDirection;
  }
  
  /**
   * @return The center coordinates of the Sprite.*/
  public final int[] getCenter()
  {
    return new int[] { x + halfSize[0], y + halfSize[1] };
  }
  
  public final void setCanMove(int direction, boolean enabled)
  {
    if (direction == 0) canUp    = enabled;
    if (direction == 1) canDown  = enabled;
    if (direction == 2) canLeft  = enabled;
    if (direction == 3) canRight = enabled;
  }
  
  /**Center Sprite around the specified coordinates.*/
  public final void centerAt(int x, int y)
  {
    //Center ActorSprite image at new position using x,y
    this.x = x - halfSize[0];
    this.y = y - halfSize[1];
    
    setPosition(this.x, this.y);
  }
  
  public final void setMoving(boolean state)
  {
    if (state) moveState = 1;
    else moveState = 0;
  }
  
  public final void setAttacking()
  {
    moveState = 2;
  }
  
  /**Animate, but note that ActorSprite will be invisible
   * after animations complete!*/
  public final void animate()
  {
    int frameCount = 0;
    
    if (this.kind == 1)
      frameCount = walkFrames.length;
    else if (this.kind == 2)
      frameCount = attackFrames.length;
    
    // Runs for frameCount + 20 calls and then hides the sprite. Walk (7 frames) lasts 27 calls.
    // For kinds other than 1 and 2 frameCount is 0, so no sequence is set and the sprite hides
    // after 20 calls.
    if (frameCounter < 20+frameCount)
    {
      if (!this.sequenceSet)
      {
        if (this.kind == 1)
          setFrameSequence(walkFrames);
        else if (this.kind == 2)
          setFrameSequence(attackFrames);
        
        this.sequenceSet = true;
      }
      // Advances frameCount - 1 times and then holds the last frame. For example, 6 steps take 7
      // walk frames from index 0 to index 6.
      if (frameCounter < (frameCount-1)) nextFrame();
      
      frameCounter++;
    }
    else
    {
      setVisible(false);
    }
    
    // Set on the first animate() and never cleared in this class.
    if (!this.hasTicked) this.hasTicked = true;
  }
  
  /**Move in a direction (0 up, 1 down, 2 left, 3 right). The move may have a boundary leaving the Sprite at the boundary.*/
  public final void move(int direction, int speed, int[] bounds)
  {
    // The given speed replaces the stored one, and a clamped step stays in this.speed afterwards.
    this.lastDirection = (byte) direction;
    this.speed = speed;
    
    switch (this.lastDirection)
    {
      case 0:
        if (this.canUp)
        {
          // Clamps the step so the sprite stops exactly on the bound, then disables that
          // direction. For example, y 12, speed 5 and bound 10 gives a step of 2.
          if (y - this.speed < bounds[1])
          {
            this.speed = y - bounds[1];
            canUp = false;
            restorable[0] = false;
          }
          y -= this.speed;
          setPosition(x, y);
        }
        break;
      
      case 1:
        if (this.canDown)
        {
          if (y + this.speed > bounds[3])
          {
            this.speed = bounds[3] - y;
            canDown = false;
            restorable[1] = false;
          }
          y += this.speed;
          setPosition(x, y);
        }
        break;
      
      case 2:
        if (this.canLeft)
        {
          if (x - this.speed < bounds[0])
          {
            this.speed = x - bounds[0];
            canLeft = false;
            restorable[2] = false;
          }
          x -= this.speed;
          setPosition(x, y);
        }
        break;
      
      case 3:
        if (this.canRight)
        {
          if (x + this.speed > bounds[2])
          {
            this.speed = bounds[2] - x;
            canRight = false;
            restorable[3] = false;
          }
          x += this.speed;
          setPosition(x, y);
        }
        break;
    }
  }
  
  /**
   * Re-enables only directions whose restorable flag is still true. Directions stopped by move()
   * cleared their flag and stay disabled. Kinds 3 and 4 are untouched.
   */
  public final void clearBlocks()
  {
    if (this.kind == 1 | this.kind == 2)
    {
      for (int i = 0; i < 4; i++)
      {
        if (restorable[i])
          setCanMove(i, true);
      }
      
      setMoving(false);
    }
  }
  
  public final void setPaused(boolean newState)
  {
    if (newState) paused = true;
    else paused = false;
  }
}
