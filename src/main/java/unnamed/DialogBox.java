/*
 * Shows text in a rounded box that types itself out one character every charTicks calls to advance
 * and then stays for showTicks more calls. show measures the text and sizes the box, advance
 * rebuilds the visible lines and the cursor position each tick, and paint draws whatever advance
 * last built. Running out of ticks while showing is true clears the per-text state, and reset
 * clears everything and sets showing to false.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DialogBox
{
  private String text = "";
  private String[] lines;
  private char[] chars;
  
  private int boxWidth, boxHeight; //entire box
  private int boxBottom; //Y co-ord of box bottom edge
  private int fillColor, borderColor; //color of box background/border
  
  private int textShownAmount = 0;
  private int textLength = 0;
  private int lineCount = 0;
  private int lineWidth = 0;
  private int lastLine = 0;
  
  private int cursorX = 0;
  private int cursorY = 0;
  private boolean cursorShowing = true;
  
  private int textY; //Y co-ord of text top edge
  private Font font;
  private final int margin;
  private final int wrapWidth;
  private int totalTicks, remainingTicks, charTicks;
  private boolean initialShowing = true;
  private boolean showing = true;
  private boolean showText = false;
  
  public DialogBox(int boxWidth, int boxBottom, boolean initialShowing)
  {
    font = Font.getDefaultFont();
    boxHeight = font.getHeight();
    
    this.boxWidth = boxWidth;
    this.boxBottom = boxBottom;
    
    fillColor = 0x000000;
    borderColor = 0x000000;
    
    margin = 10;
    // This is a one-line placement until show sizes the box for the real text.
    textY = (this.boxBottom - boxHeight) - margin;
    wrapWidth = boxWidth - 2 * margin;
    
    totalTicks = 0;
    remainingTicks = 0;
    charTicks = 0;
    
    this.initialShowing = initialShowing;
    showing = this.initialShowing;
    
    text = "";
  }
  
  public final void show
    (String text, int fillColor, int borderColor, int showTicks, int charTicks)
  {
    showing = initialShowing;
    // Passing the empty text when it is already empty only restores showing and keeps the old
    // settings.
    if (text.equals(this.text) & text.equals("")) return;
    
    this.fillColor = fillColor;
    this.borderColor = borderColor;
    // A new text types out from its start; the same text again keeps what is shown.
    if (!text.equals(this.text)) textShownAmount = 0;
    this.text = text;
    textLength = this.text.length();
    this.chars = new char [textLength];
    
    int textWidth = 0;
    for (int c = 0; c < textLength; c++)
    {
      chars[c] = this.text.charAt(c);
      textWidth += font.charWidth(chars[c]);
    }
    // The line count comes from the total pixel width. With boxWidth 240, wrapWidth is 220, so 500
    // pixels of text gives 500/220+1 = 3 lines.
    lineCount = (textWidth / wrapWidth) + 1;
    
    lines = new String [lineCount];
    for (int i = 0; i < lines.length; i++)
      lines[i] = "XXX";
    
    int lineHeight = font.getHeight();
    boxHeight = lineCount * lineHeight + margin;
    
    textY = this.boxBottom - boxHeight;
    
    // A charTicks or showTicks of zero or less keeps the previous value. totalTicks is the number
    // of advance calls needed to reveal the whole text, for example 2*10 = 20.
    if (charTicks > 0) this.charTicks = charTicks;
    totalTicks = this.charTicks * textLength;
    
    if (showTicks > 0) this.remainingTicks = showTicks;
  }
  
  public final boolean advance()
  {
    boolean ended = false;
    
    if (text != "")
    {
      if ((totalTicks + remainingTicks > 0) | !showing)
      {
        // ended can only be true when showing is false, because a non-positive total with showing
        // true takes the clearing branch instead.
        if (totalTicks + remainingTicks <= 0) ended = true;
        
        if (textShownAmount < totalTicks) textShownAmount++;
        
        //split the shown characters into lines
        int currentLineWidth = 0;
        int line = 0;
        int x = margin;
        int lineHeight = font.getHeight();
        
        //StringBuffers for current line text
        StringBuffer[] lineBuffers = new StringBuffer [lineCount];
        for (int i = 0; i < lineBuffers.length; i++)
          lineBuffers [i] = new StringBuffer();
        
        for (int c = 0; c < textLength; c++)
        {
          // A character is revealed once c*charTicks is below the count. With charTicks 2 and a
          // count of 5, characters 0, 1 and 2 are shown.
          if (c * charTicks < textShownAmount)
          {
            currentLineWidth = font.charWidth(chars[c]);
            lineWidth += currentLineWidth;
            
            // The line index is the cumulative pixel width divided by wrapWidth. It stays below
            // lineCount because the sum never exceeds the width measured in show.
            line = lineWidth / wrapWidth;
            lineBuffers[line].append(chars[c]);
            
            x += currentLineWidth;
            // When the text wraps, the cursor restarts at the margin, just past the first
            // character of the new line.
            if (lastLine != line)
            {
              x = margin + currentLineWidth;
              lastLine = line;
            }
            
            cursorY = textY + 5 + lineHeight*line;
          }
        }
        
        cursorX = x;
        
        // lineWidth adds up across the loop, so it must start at zero on the next call.
        lineWidth = 0;
        for (int i = 0; i < lineCount; i++)
          if (lineBuffers [i] != null)
            lines[i] = lineBuffers[i].toString();
        
        showText = true;
        remainingTicks--;
      }
      else
      {
        showText = false;
        lineCount = 0;
        boxHeight = 0;
        
        chars = null;
        
        textLength = 0;
        textShownAmount = 0;
        
        fillColor = 0x000000;
        borderColor = 0x000000;
        totalTicks = 0;
        remainingTicks = 0;
        charTicks = 0;
        
        lineWidth = 0;
        
        cursorX = 0;
        cursorY = 0;
      }
    }
    
    return ended;
  }
  
  public final void paint(Graphics g)
  {
    if (showText)
    {
      //RoundRect background
      final int gutterLeft = 5;
      final int gutterUp   = 5;
      final int gutterSide = 5;
      int boxX      = gutterLeft;
      // The box is inset by 5 pixels on each side and raised 5 pixels above boxBottom.
      int boxY      = (boxBottom - boxHeight) - gutterUp;
      int boxWidth  = this.boxWidth - (gutterSide << 1);
      
      int arcWidth = 8;
      int arcHeight = 8;
      
      //draw background
      g.setColor(fillColor);
      g.fillRoundRect(boxX, boxY, boxWidth, boxHeight, arcWidth, arcHeight);
      //draw border
      g.setColor(borderColor);
      g.drawRoundRect(boxX, boxY, boxWidth, boxHeight, arcWidth, arcHeight);
      
      //drawing lines
      int height = font.getHeight();
      for (int l = 0; l < lines.length; l++)
        g.drawString(lines[l], margin, textY+(l*height), Graphics.TOP|Graphics.LEFT);
      
      //cursor display
      if (textShownAmount >= totalTicks) cursorShowing = !cursorShowing;
      else cursorShowing = true;
      
      if (cursorShowing)
      {
        int w = 3;
        int h = 8;
        g.fillRect(cursorX, cursorY, w, h);
      }
    }
  }
  
  public final void reset()
  {
    text = "";
    lines = null;
    chars = null;
    
    // With showing false, the next show restores initialShowing.
    showing = false;
    showText = false;
    
    lineCount = 0;
    boxHeight = 0;
    
    textLength = 0;
    textShownAmount = 0;
    
    fillColor = 0x000000;
    borderColor = 0x000000;
    totalTicks = 0;
    remainingTicks = 0;
    charTicks = 0;
    
    lineWidth = 0;
    
    cursorX = 0;
    cursorY = 0;
  }
}
