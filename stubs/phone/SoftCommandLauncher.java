/*
 * Stand-in for the part of a handset that MicroEmulator 2.0.4 lacks. On a full-screen canvas the
 * host hands the soft keys to the canvas as key codes and never fires the screen's Command, where
 * a handset fires it. This launcher starts MicroEmulator's own window (org.microemu.app.Main) with
 * the MIDlet and, when the right soft key is pressed (F2, or a click on the skin's right soft
 * button) while a full-screen canvas holds a command, fires that command through the host's
 * DisplayAccess.commandAction.
 */
package phone;

import java.awt.AWTEvent;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Main;
import org.microemu.app.ui.swing.SwingDeviceComponent;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.ButtonName;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.ui.CommandUI;

public final class SoftCommandLauncher
{
  public static void main(String[] args)
  {
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(e -> {
      if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_F2)
        fireSoftCommand();
      return false;
    });
    Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
      MouseEvent m = (MouseEvent) e;
      if (m.getID() == MouseEvent.MOUSE_PRESSED && m.getSource() instanceof SwingDeviceComponent)
        for (Object b : DeviceFactory.getDevice().getButtons())
          if (((J2SEButton) b).getFunctionalName() == ButtonName.SOFT2
              && ((J2SEButton) b).getShape().contains(m.getX(), m.getY()))
            fireSoftCommand();
    }, AWTEvent.MOUSE_EVENT_MASK);
    Main.main(args);
  }

  /** Fires the current full-screen canvas's command, as a handset's right soft key does. */
  private static void fireSoftCommand()
  {
    MIDletAccess access = MIDletBridge.getMIDletAccess();
    DisplayAccess display = access == null ? null : access.getDisplayAccess();
    if (display == null || !display.isFullScreenMode())
      return;
    Vector commands = display.getCurrentUI().getCommandsUI();
    if (!commands.isEmpty())
      display.commandAction(((CommandUI) commands.get(0)).getCommand(), display.getCurrent());
  }
}
