/*
 * MIDlet that shows one EscapeGameCanvas and turns each soft-key press into a call on it. startApp
 * starts the canvas thread, puts Okay on the canvas, registers this object as listener and makes
 * the canvas current. commandAction reads the canvas's public menuIndex, calls the matching canvas
 * method and swaps the soft key between Okay and Menu, so one of the two sits on the canvas at a
 * time.
 */
package cn.TALLETIA;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.EscapeGameCanvas;

public class VengeanceMachine extends MIDlet implements CommandListener
{
  private Display display = null;
  private EscapeGameCanvas canvas = null;
  
  /**
   * Set only for menuIndex 7, which calls no canvas method and leaves the soft key as it is.
   */
  public boolean gameExit = false;



  private Command okayCommand;
  private Command menuCommand;

  public VengeanceMachine() 
  {
    display = Display.getDisplay(this);
    canvas = new EscapeGameCanvas(display, this);

    okayCommand = new Command("Okay", Command.OK, 1);
    menuCommand = new Command("Menu", Command.OK, 1);
} 

  public void startApp() 
  {
    canvas.startThread();
    canvas.addCommand(okayCommand);
    canvas.setCommandListener(this);
    display.setCurrent(canvas);
  } 
  
  public void pauseApp() { } 

  public void destroyApp(boolean unconditional) 
  {
    canvas = null;
    System.gc();
    notifyDestroyed();
  } 

 
  public void commandAction(Command c, Displayable s)
  {
    // Both commands share type and priority, so only identity tells them apart; a menuIndex with
    // no case, such as 8 or 9, falls through and changes nothing.
    if (c == okayCommand | c == menuCommand)
    {
      switch (canvas.menuIndex)
      {
        case 1:
          canvas.showGameMenu();
          swapToMenuCommand();
          break;
        case 2:
          canvas.continueGame();
          swapToMenuCommand();
          break;
        case 3:
          canvas.restartLevel();
          swapToMenuCommand();
          break;
        case 4:
          canvas.showLevelSelect();
          swapToOkayCommand();
          break;
        case 5:
          canvas.showStory();
          swapToOkayCommand();
          break;
        case 6:
          canvas.showAbout();
          swapToOkayCommand();
          break;
        case 7:
          gameExit = true;
          break;
        case 10:
          canvas.updateElapsedTime();
          canvas.resumeAfterResult();
          swapToMenuCommand();
          break;
        case 11:
          canvas.returnToLevel();
          swapToMenuCommand();
          break;
        case 12:
          canvas.showEnding();
          swapToMenuCommand();
          break;
        case 0:
          canvas.pauseGame();
          swapToOkayCommand();
          break;
      }
    }
  }


  /**
   * MIDP ignores removing a command that is absent and adding one already present, so a swap
   * repeated twice in a row leaves the same single command.
   */
  private void swapToMenuCommand()
  {
    canvas.removeCommand(okayCommand);
    canvas.addCommand(menuCommand);
  }

  private void swapToOkayCommand()
  {
    canvas.removeCommand(menuCommand);
    canvas.addCommand(okayCommand);
  }
}
