/*
 * Drives PlayerSprite through energy loss and recharge, the bonus cap, a shielded attack with its
 * reload, bounded moves and the death sequence. It checks public fields directly and reads
 * internal values by name through Phone.get. Each test builds a fresh player with the helper
 * below, after Phone.host has run once for the class.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.Test;

/** The player's energy, bonus, attack and effect layers. */
public class PlayerSpriteTest
{
  /**
   * The asserts here and in the box test show 30 as the lowest and 240 as the highest left edge a
   * sprite may reach.
   */
  private static final int[] BOUNDS = { 30, 30, 240, 240 };

  @BeforeClass
  public static void device()
  {
    Phone.host();
  }

  private static PlayerSprite player(int energy, int bonus)
  {
    PlayerSprite player = new PlayerSprite("player1", energy, bonus,
        SpriteRulesTest.image(180, 120), 30, 30,
        new Sprite(SpriteRulesTest.image(90, 90), 30, 30), 5);
    // Centring the 30-pixel frame at (45, 45) puts its top-left on (30, 30), the corner of BOUNDS.
    player.setCenter(45, 45);
    return player;
  }

  @Test
  public void damageComesOncePerSixtyTicksShowsItsLayerAndStopsAtZero()
  {
    PlayerSprite player = player(1000, 0);
    // From 1000, a hit of 600 leaves 400. The second hit lands inside the sixty-tick window and is
    // ignored.
    player.consumeEnergy(600);
    assertEquals(400, player.energy);
    player.consumeEnergy(600);
    assertEquals(400, player.energy);
    boolean[] layers = (boolean[]) Phone.get(player, "layerVisible");
    // Layer 0 stays shown for sixty updates and is hidden on the sixty-first, after which damage
    // lands again.
    for (int tick = 0; tick < 60; tick++)
    {
      player.updateTimers();
      assertTrue(layers[0]);
    }
    player.updateTimers();
    assertFalse(layers[0]);
    // A 600 hit against 400 stops at 0 instead of going negative, and an empty player can no
    // longer use energy.
    player.consumeEnergy(600);
    assertEquals(0, player.energy);
    assertFalse(player.tryUseEnergy());
  }

  @Test
  public void rechargeAndBonusAreCappedAndBonusWearsOffUnlessBoosting()
  {
    PlayerSprite player = player(900, 295);
    // Both 900 plus 250 and 295 plus 6 land on their caps. One use then leaves the asserted 999
    // and 299.
    player.rechargeEnergy(250);
    assertEquals(PlayerSprite.maxEnergy, player.energy);
    player.addBonus(6);
    assertEquals(PlayerSprite.maxBonus, player.bonus);
    assertTrue(player.tryUseEnergy());
    assertEquals(999, player.energy);
    assertEquals(299, player.bonus);

    // While firing and boosting, a use leaves both values back at their caps instead of lowering
    // them.
    player.startFiring();
    player.startBoosting();
    player.tryUseEnergy();
    assertEquals(PlayerSprite.maxEnergy, player.energy);
    assertEquals(PlayerSprite.maxBonus, player.bonus);
  }

  @Test
  public void anAttackNeedsShieldAndChargeFiresOnceAndReloads()
  {
    PlayerSprite player = player(1000, 0);
    BoundedSprite shot = new BoundedSprite(SpriteRulesTest.image(10, 10), 10, 10, 8);
    // Without a shield, a charged attack leaves state at 0.
    player.addCharge(1);
    player.restartAttack();
    player.startAttack(3);
    assertEquals(0, player.state);

    player.activateShield();
    player.restartAttack();
    player.startAttack(3);
    assertEquals(2, player.state);
    // The shielded attack launches the shot on the next update and spends the single charge.
    player.update(3, 5, 0, shot, BOUNDS);
    assertTrue(shot.active);
    assertEquals(0, player.charge);

    player.addCharge(1);
    player.restartAttack();
    player.startAttack(3);
    assertEquals(2, Phone.get(player, "animStep"));
    // Counting the startAttack call above as the first, reloading ends once twenty calls have been
    // made.
    int ticks = 1;
    for (; (Boolean) Phone.get(player, "reloading"); ticks++)
      player.startAttack(3);
    assertEquals(20, ticks);
    // After the reload, a restart begins again from step 1.
    player.restartAttack();
    player.startAttack(3);
    assertEquals(1, Phone.get(player, "animStep"));
  }

  @Test
  public void movesStopOnTheBoundsAndAnEmptyPlayerPlaysItsDeath()
  {
    PlayerSprite player = player(1, 0);
    player.setCenter(52, 100);
    // The first update at state 0 does not move the player. With state 1, the corner at 37 (centre
    // 52) steps 5 to 32, then 27 is clamped to 30.
    player.update(2, 5, 0, null, BOUNDS);
    player.state = 1;
    player.update(2, 5, 0, null, BOUNDS);
    assertEquals(32, player.getX());
    player.update(2, 5, 0, null, BOUNDS);
    assertEquals(30, player.getX());

    // With one point of energy, the second startAttack leaves nothing and sets state to -1.
    player.startAttack(2);
    player.startAttack(2);
    assertEquals(-1, player.state);
    int calls = 1;
    // update returns false until the death sequence ends. calls includes the finishing call,
    // giving 18.
    while (!player.update(2, 5, 0, null, BOUNDS))
      calls++;
    assertEquals(18, calls);
  }
}
