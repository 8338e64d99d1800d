package unnamed;

import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/**
 * Two sprites placed 30 px apart. The second can be moved to the top layer by showEdge() and put
 * back by restore().
 */
public final class SpritePair
{
  private Sprite[] sprites;
  
  private int[] origin;
  private int[] size = new int[] { 15, 15 };
  public boolean active = true;
  private boolean pendingInsert = true;
  
  /** Kind of SpritePair; 7 and 8 select the frame sequences. */
  public byte kind;
  
  /** Frame sequences for kinds */
  private int[] seqKindSeven = {0, 1};
  private int[] seqKindEight = {2, 3};
  
  private int[] seqStateTwo = {4,5};
  private int[] seqStateOne = {6,7};
  
  /** X position and state used by showEdge() */
  private int edgeX = -1, edgeState = -1;
  
  //Constructors
  public SpritePair(Sprite imageSource, int x, int y, byte kind)
  {
    origin = new int[] { x, y };
    this.kind = kind;
    active = true;
    
    //Create Sprite array
    sprites = new Sprite[2];
    for (int i = 0; i < sprites.length; i++)
      sprites[i] = new Sprite(imageSource);
    
    for (int i = 0; i < sprites.length; i++)
      sprites[i].defineCollisionRectangle(3, 14, 24, 2);
    
    //Set size
    size[0] = sprites[0].getWidth();
    // Full width but half height. With 30 px sprites, getCenter's x lands on the join between the
    // two sprites.
    size[1] = sprites[1].getHeight() / 2;
    
    //Setup each Sprite depending on kind
    for (int i = 0; i < sprites.length; i++)
    {
      if (this.kind == 7) sprites[i].setFrameSequence(seqKindSeven);
      else if (this.kind == 8) sprites[i].setFrameSequence(seqKindEight);
      
      sprites[i].defineCollisionRectangle(3, 14, 24, 2);
      
      sprites[i].setPosition(origin[0]+(i*30), origin[1]);
    }
  }
  
  //Methods
  /**@return An int[] of two ints, x and y, center-point of this pair's Sprites.*/
  public final int[] getCenter()
  {
    return new int[] { origin[0]+size[0], origin[1]+size[1] };}
  
  /**Add both sprites to the LayerManager.
   * @param layers The LayerManager to add the sprites to.*/
  public final void addToLayers(LayerManager layers)
  {
    // LayerManager draws lower indices on top, so sprites[1] appended first is drawn above
    // sprites[0].
    layers.append(sprites[1]);
    layers.append(sprites[0]);
  }
  
  /** @return True if either sprite collides with the given sprite. */
  public final boolean checkCollision(Sprite sprite, boolean accurate)
  {
    boolean collision = false;
    for (int i = 0; i < sprites.length; i++)
      if (sprites[i].collidesWith(sprite, accurate)) collision = true;
    
    return collision;
  }
  
  /**Increment frames.*/
  public final void animate()
  {
    sprites[0].nextFrame();
    sprites[1].nextFrame();
  }
  
  /**Take the edge X position and state from an ActorSprite.*/
  public final void setEdgeFrom(ActorSprite sprite)
  {
    // The edge sits 31 px left of the actor's x, and the actor's kind becomes the edge state.
    edgeX = sprite.getX() - 31;
    edgeState = sprite.kind;
  }
  
  /**@return True if the second sprite was inserted into the layers.*/
  public final boolean showEdge(LayerManager layers)
  {
    boolean inserted = false;
    
    // Only the first call after construction or restore() changes the sequence and layer order.
    // Later calls just reposition.
    if (pendingInsert)
    {
      if (edgeState == 2) //state is 2
        sprites[1].setFrameSequence(seqStateTwo);
      else if (edgeState == 1) //state is 1
        sprites[1].setFrameSequence(seqStateOne);
      
      // Index 0 is the topmost layer. insert() first removes the sprite from its current slot.
      layers.insert(sprites[1], 0);
      // A 0x0 rectangle at (30,15) replaces the 24x2 strip while the edge is shown.
      sprites[1].defineCollisionRectangle(30, 15, 0, 0);
      
      pendingInsert = false;
      inserted = true;
    }
    
    //update position
    sprites[1].setPosition(edgeX, origin[1]);
    
    return inserted;
  }
  
  /**Undo actions performed after showEdge().
   * @param layerIndex layer index to reinsert at.*/
  public final void restore(int layerIndex, LayerManager layers)
  {
    // A no-op unless showEdge() has inserted the sprite since the last restore.
    if (!pendingInsert)
    {
      reinsert(layerIndex, layers);
      pendingInsert = true;
    }
  }
  
  /**Restore the original state of the Sprites.*/
  private void reinsert(int layerIndex, LayerManager layers)
  {
    for (int i = 0; i < sprites.length; i++)
    {
      if (this.kind == 7) sprites[i].setFrameSequence(seqKindSeven);
      else if (this.kind == 8) sprites[i].setFrameSequence(seqKindEight);
      
      sprites[i].defineCollisionRectangle(3, 14, 24, 2);
      
      sprites[i].setPosition(origin[0]+(i*30), origin[1]);
    }
    // The second sprite goes back at layerIndex. sprites[0] keeps its slot.
    layers.insert(sprites[sprites.length-1], layerIndex);
  }
  
  /**Keep settings, only change active.*/
  public final void deactivate()
  {
    active = false;
  }
}
