package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.ui.CommandUI;

/**
 * The real MIDlet, started in MicroEmulator's Headless host inside the test JVM and played with
 * key presses and the soft command, the way the host delivers them.
 */
final class Phone
{
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, KEY_1 = '1';

  final MIDlet midlet;
  final EscapeGameCanvas canvas;

  private Phone(MIDlet midlet) throws Exception
  {
    this.midlet = midlet;
    canvas = (EscapeGameCanvas) get(midlet, "canvas");
  }

  /** The Headless host with its default device, as Headless.main sets it up. */
  static Common host()
  {
    System.setProperty("java.awt.headless", "true");
    Common common = (Common) get(new Headless(), "emulator");
    common.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader",
        "system", "cn.TALLETIA.VengeanceMachine")), new DeviceEntry("Default device", null,
        "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
    return common;
  }

  /** Starts the game up to its title; records given are saved progress laid in the store first. */
  static Phone start(int... savedRecords) throws Exception
  {
    Phone phone = launch(savedRecords);
    phone.waitForState("the title", 0);
    return phone;
  }

  static Phone launch(int... savedRecords) throws Exception
  {
    final Common common = host();
    if (savedRecords.length > 0)
    {
      RecordStore store = common.getRecordStoreManager().openRecordStore("VMdatat-trial-en", true);
      for (int record : savedRecords)
        store.addRecord(new byte[] { (byte) record }, 0, 1);
    }
    MIDlet old = MIDletBridge.getCurrentMIDlet();
    new Thread(() -> common.initMIDlet(true)).start();
    waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != old
        && MIDletBridge.getCurrentMIDlet() instanceof cn.TALLETIA.VengeanceMachine);
    return new Phone(MIDletBridge.getCurrentMIDlet());
  }

  /** 1 on the title opens the menu. */
  void openMenu() throws Exception
  {
    press(KEY_1);
    waitForState("the menu", 1);
  }

  /** LoadGame from the title, up to the level select with Start highlighted. */
  void openLevelSelect() throws Exception
  {
    openMenu();
    press(DOWN);
    soft();
    waitForState("the level select", 7);
    waitFor("Start", () -> (Byte) field("menuIndex") == 11);
  }

  /** UP UP DOWN DOWN LEFT RIGHT LEFT RIGHT on the title. */
  void enterCheatCode() throws Exception
  {
    for (int key : new int[] { UP, UP, DOWN, DOWN, LEFT, RIGHT, LEFT, RIGHT })
      press(key);
    waitFor("DevilCode", () -> (Boolean) field("secretUnlocked"));
  }

  /** NewGame from the title: the story and the hint are skipped with 1. */
  void newGame() throws Exception
  {
    openMenu();
    soft();
    waitForState("the story", 6);
    press(KEY_1);
    skipHint();
  }

  /** LoadGame from the title, then Start on the given unlocked level. */
  void loadLevel(int level) throws Exception
  {
    openLevelSelect();
    while ((Integer) field("currentLevel") != level)
      press(RIGHT);
    soft();
    skipHint();
  }

  void skipHint() throws Exception
  {
    waitForState("the hint", 5);
    waitFor("the pan", () -> (Integer) field("hintTimer") > 6);
    press(KEY_1);
    waitForState("play", 2);
  }

  PlayerSprite player()
  {
    return (PlayerSprite) field("player");
  }

  /**
   * Walks with an arrow until the player's x (LEFT, RIGHT) or y (UP, DOWN) is on the target.
   * GameCanvas reports a release one frame late, so the key is let go one 5 px step early; a tap
   * (press and release between two frames) then mends a whole step that is left over.
   */
  void walk(int key, int target) throws Exception
  {
    hold(key, "the player at " + target + " from " + player().getX() + ", " + player().getY(),
        () -> Math.abs(target - at(key)) <= 5);
    waitFor("the player to stop", () -> player().state != 1);
    for (int step = 0; step < 3 && Math.abs(at(key) - target) >= 5; step++)
    {
      int from = at(key);
      int tap = (target > from) == (key == RIGHT || key == DOWN) ? key : opposite(key);
      display().keyPressed(tap);
      display().keyReleased(tap);
      waitFor("a step", () -> at(key) != from);
      waitFor("the player to stop", () -> player().state != 1);
    }
  }

  private int at(int key)
  {
    return key == LEFT || key == RIGHT ? player().getX() : player().getY();
  }

  private static int opposite(int key)
  {
    return key == UP ? DOWN : key == DOWN ? UP : key == LEFT ? RIGHT : LEFT;
  }

  /** The first box whose top-left corner is at x, y. */
  ActorSprite box(int x, int y)
  {
    for (ActorSprite box : (ActorSprite[]) field("pushBoxes"))
      if (box.getX() == x && box.getY() == y)
        return box;
    throw new AssertionError("no box at " + x + ", " + y);
  }

  String message()
  {
    return (String) get(field("messageBox"), "text");
  }

  /** Keeps a key down until the time that energy takes to drain by the amount has passed. */
  void holdWhileEnergyDrains(int key, int amount) throws Exception
  {
    int energy = player().energy;
    hold(key, "energy to drain", () -> player().energy <= energy - amount);
  }

  static DisplayAccess display()
  {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  /**
   * Presses a key until a frame has read it, and lets it go until a frame has read none (or the
   * key ended the game loop).
   */
  void press(int key) throws Exception
  {
    display().keyPressed(key);
    waitFor("the key read", () -> canvas.keyStates != 0);
    release(key);
  }

  private void release(int key) throws Exception
  {
    display().keyReleased(key);
    waitFor("the key let go", () -> canvas.keyStates == 0
        || ((cn.TALLETIA.VengeanceMachine) midlet).gameExit);
  }

  /** Holds a key until the condition holds. */
  void hold(int key, String what, BooleanSupplier until) throws Exception
  {
    display().keyPressed(key);
    try
    {
      waitFor(what, until);
    }
    finally
    {
      release(key);
    }
  }

  /** The right soft key: fires the canvas's one command, as a handset does. */
  void soft() throws Exception
  {
    Vector<?> commands = display().getCurrentUI().getCommandsUI();
    Command command = ((CommandUI) commands.get(0)).getCommand();
    display().commandAction(command, display().getCurrent());
    Thread.sleep(200);
  }

  int state()
  {
    return (Integer) get(canvas, "state");
  }

  void waitForState(String what, int state) throws Exception
  {
    waitFor(what + " (state " + state + ")", () -> state() == state);
  }

  Object field(String name)
  {
    return get(canvas, name);
  }

  static Object get(Object owner, String name)
  {
    for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass())
      try
      {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
      }
      catch (NoSuchFieldException e)
      {
        continue;
      }
      catch (IllegalAccessException e)
      {
        throw new IllegalStateException(e);
      }
    throw new IllegalArgumentException(name);
  }

  static void waitFor(String what, BooleanSupplier condition) throws Exception
  {
    waitFor(what, condition, 60000);
  }

  static void waitFor(String what, BooleanSupplier condition, long millis) throws Exception
  {
    long end = System.currentTimeMillis() + millis;
    while (!condition.getAsBoolean())
    {
      if (System.currentTimeMillis() > end)
        throw new AssertionError("timed out waiting for " + what);
      Thread.sleep(5);
    }
  }
}
