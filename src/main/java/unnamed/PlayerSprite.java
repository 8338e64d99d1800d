/*
 * Player sprite that keeps its own top-left position (posX, posY), energy, bonus and charge, and
 * acts each tick in update on a state number: -1 plays the intro sequence, 0 idles, 1 moves, 2
 * attacks. Four direction flags gate movement; applyDirectionInput and clearBlockedDirection
 * consult a WaypointActor, moveInDirection obeys the flags, and update turns all four back on at
 * its end, so blocks must be set again before each update. Three effect sprites share bodySprite's
 * image: consumeEnergy, rechargeEnergy and addBonus zero a timer, updateTimers counts it back up
 * to its limit, and updateBodyLayers shows and animates a layer while its flag is set. Attacks run
 * on animStep: restartAttack zeroes it, startAttack counts it up and sets state 2, and attack
 * fires the shot at step 1.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public final class PlayerSprite extends Sprite {

    /**
     * Converts between the center coordinates callers pass and the top-left posX/posY; the
     * constructor replaces the defaults, so a 24x32 frame gives {12, 16}.
     */
    private int[] halfSize = new int[] { 15, 15 };

    // limits

    public static int maxEnergy = 1000;

    /**
     * Upper limit for addBonus and the value startBoosting sets bonus to.
     */
    public static int maxBonus = 300;

    // statistics

    public int energy = 0;

    /**
     * Each successful tryUseEnergy takes one unit unless boosting; negatives are reset to 0 by
     * updateBonus.
     */
    public int bonus = 0;

    /**
     * The four flags are only read by moveInDirection and applyDirectionInput;
     * clearBlockedDirection only clears them and update sets all back to true, so a block lasts
     * until the end of the next update.
     */
    private boolean upEnabled = false;

    private boolean downEnabled = false;

    private boolean leftEnabled = false;

    private boolean rightEnabled = false;

    private int posX = 0;

    private int posY = 0;

    /**
     * Recomputed in update as speed plus the bonus argument, then shortened in state 1 so the move
     * stops on a bound.
     */
    private int moveStep = 0;

    /**
     * startAttack writes -1 when energy runs out and 2 while an attack counts up; update acts on
     * -1, 0, 1 and 2 and ignores other values.
     */
    public int state = 0;

    /**
     * -1 makes the next moveInDirection load its walk sequence from the start; setIdleFrame resets
     * it to -1.
     */
    private int lastDirection = -1;

    public boolean firing = false;
    public boolean boosting = false;
    public boolean shielded = false;

    /**
     * Counts playIntro calls and is never reset here, so the intro sequence plays once per
     * instance.
     */
    private int introFrames = 0;

    private Sprite[] layers; // object layers (imgs to show)

    public boolean layerVisible0 = false; // energy loss

    public boolean layerVisible1 = false; // recharge

    public boolean layerVisible2 = false; // bonus

    /**
     * Filled from the three public fields at construction; the timers and updateBodyLayers read
     * and write only this array, not those fields.
     */
    private boolean[] layerVisible = { layerVisible0, layerVisible1, layerVisible2 };

    /**
     * Each timer counts up to its limit (60, 10, 1) and its layer is visible while below it;
     * layer0Timer also gates consumeEnergy.
     */
    private int layer0Timer = 0;

    private int layer1Timer = 0;

    private int layer2Timer = 0;

    private int maxPause = 20; // delay b4 attack again

    private boolean reloading = false;

    /**
     * Starting at maxPause means startAttack does not enter state 2 until restartAttack has zeroed
     * the counter.
     */
    private int animStep = maxPause;

    /**
     * Added by addCharge without a cap; attack takes one per shot down to 0, and restartAttack
     * needs it above 0.
     */
    public int charge = 0;

    // player frame sequence

    private int[][] directionFrames = new int[][] {
            { 0, 1, 1, 0, 2, 2 }, // up
            { 3, 4, 4, 3, 5, 5 }, // down
            { 6, 6, 7, 7, 7 }, // left
            { 8, 8, 9, 9, 9 }, // right
    };

    private int[] introFrameSeq = new int[]
    {
            10, 10, 11, 11, 12, 12, 13, 13, 14, 14, 15
    };

    private int[][] attackFrames = new int[][] {
            { 16, 17, 17, 17, 16, 16, 16, 16, 16, 16 }, // up
            { 18, 19, 19, 19, 18, 18, 18, 18, 18, 18 }, // down
            { 20, 21, 21, 21, 20, 20, 20, 20, 20, 20 }, // left
            { 22, 23, 23, 23, 22, 22, 22, 22, 22, 22 }, // right
    };

    private int[][] bodyFrames = new int[][] {
            { 0, 0, 1, 1, 2, 2 }, // energy loss
            { 3, 3, 4, 4, 5, 5 }, // recharge
            { 6, 6, 7, 7, 8, 8 }, // bonus
    };

    public PlayerSprite(String name,
            int energy,
            int bonus,
            Image image,
            int width,
            int height,
            Sprite bodySprite,
            int speed) {
        super(
                image,
                width,
                height);
        halfSize[0] = width / 2;
        halfSize[1] = height / 2;
        this.energy = energy;
        this.bonus = bonus; // bonus
        layers = new Sprite[bodyFrames.length];
        for (int c = 0; c < bodyFrames.length; c++) {
            // Each effect layer is its own Sprite built from bodySprite with its own frame
            // sequence, hidden until its timer runs.
            layers[c] = new Sprite(bodySprite); // image
            layers[c].setFrameSequence(bodyFrames[c]); // frame
            layers[c].setVisible(false);
        }

        // timers start expired, so no layer shows at first
        layer0Timer = 60;
        layer1Timer = 10;
        layer2Timer = 1;
        moveStep = speed; // initial move increment
    }

    // exported methods

    public final int[] getCenter() {
        return new int[] {
                posX + halfSize[0],
                posY + halfSize[1]
        };
    }

    // simply enables/disables the main key directions
    public final void setDirectionEnabled(int direction, boolean enabled) {
        if (direction == 0) {
            upEnabled = enabled;
        }
        if (direction == 1) {
            downEnabled = enabled;
        }
        if (direction == 2) {
            leftEnabled = enabled;
        }
        if (direction == 3) {
            rightEnabled = enabled;
        }
    }

    // places the sprite at the specified center loc
    public final void setCenter(int x, int y) {
        posX = x - halfSize[0];
        posY = y - halfSize[1];
        setPosition(posX, posY);
    }

    public final void activateShield() {
        shielded = true;
    }

    public final void deactivateShield() {
        shielded = false;
    }

    public final void addCharge(int amount) {
        charge += amount;
    }

    public final void startAttack(int direction) {
        int interval = 0;

        // interval is the larger of maxPause and the attack sequence length: with 20 and 10 it is
        // 20, so after a restart 20 calls pass before reloading clears and another restart is
        // accepted.
        if (maxPause <= attackFrames[direction].length) {
            interval = attackFrames[direction].length;
        } else {
            interval = maxPause;
        }

        // Energy is checked first, so each call takes a unit (none while firing) even when no
        // attack is counting; with no energy state becomes -1, which update handles as the intro
        // sequence.
        if (!tryUseEnergy()) {
            state = -1; // out of energy
            return;
        }

        if (animStep < interval) {
            reloading = true;
            state = 2;
            animStep++;
        } else {
            reloading = false;
        }

    }

    // resets the attack counter when shielded, charged and not reloading
    public final void restartAttack() {
        // While reloading is true, a restart is refused, so one restart cannot be stacked on a
        // running attack.
        if (shielded & charge > 0 & !reloading) {
            animStep = 0;
        }

    }

    // sets the actor active if the player may move toward it; returns 1 if so
    public final int applyDirectionInput(int playerAxis, WaypointActor linearActor, int requestedAxis) {
        // Only a reversal on the same line activates the actor (0 with 1, 1 with 0, 2 with 3, 3
        // with 2), gated by the flag of the requested direction; a playerAxis outside 0..3 leaves
        // the actor untouched and returns 0.
        boolean changed = false;

        switch (playerAxis) {
            case 0: // vertical
                if (requestedAxis == 1 & downEnabled) {
                    changed = true;
                    linearActor.setActive(true);
                } else {
                    changed = false;
                    linearActor.setActive(false);
                }
                break;

            case 1: // vertical
                if (requestedAxis == 0 & upEnabled) {
                    changed = true;
                    linearActor.setActive(true);
                } else {
                    changed = false;
                    linearActor.setActive(false);
                }

                break;
            case 2: // horizontal
                if (requestedAxis == 3 & rightEnabled) {
                    changed = true;
                    linearActor.setActive(true);
                } else {
                    changed = false;
                    linearActor.setActive(false);
                }
                break;
            case 3: // horizontal
                if (requestedAxis == 2 & leftEnabled) {
                    changed = true;
                    linearActor.setActive(true);
                } else {
                    changed = false;
                    linearActor.setActive(false);
                }
                break;
        }

        if (changed)
            return 1;
        else
            return 0;

    }

    // disables input if the platform block the movement
    public final void clearBlockedDirection(
            WaypointActor linearActor,
            int playerAxis,
            int requestedAxis) {
        // check for wall collision possible

        if (playerAxis == 0 & requestedAxis == 1) {
            // Uses the same reversal pairs as applyDirectionInput; a flag is cleared when the
            // actor reports the requested direction disabled and is never set here.
            if (!linearActor.isDirEnabled(1))
                downEnabled = false;
        }
        if (playerAxis == 1 & requestedAxis == 0) {
            if (!linearActor.isDirEnabled(0))
                upEnabled = false;
        }
        if (playerAxis == 2 & requestedAxis == 3) {
            if (!linearActor.isDirEnabled(3))
                rightEnabled = false;
        }
        if (playerAxis == 3 & requestedAxis == 2) {
            if (!linearActor.isDirEnabled(2))
                leftEnabled = false;
        }
    }

    // animates and moves according to the state in one of four directions,
    // then reenables all directions
    public final boolean update(int axis, int speed, int bonus, BoundedSprite shot, int[] bounds) {
        boolean complete = false;

        moveStep = speed + bonus;

        switch (state) {
            // update state
            case -1:
                if (playIntro()) {
                    complete = true;
                }
                break;
            case 0:
                setIdleFrame(axis); // idle
                break;
            case 1:
                // bounds holds {left, top, right, bottom} for the top-left corner; only the check
                // matching axis applies, so with posX 5, left bound 0 and moveStep 8 moving left,
                // moveStep becomes 5 and the sprite stops at 0.
                if (posX - moveStep < bounds[0] & axis == 2) // left
                {
                    moveStep = posX - bounds[0]; // adjust to range
                }
                if (posX + moveStep > bounds[2] & axis == 3) // right
                {
                    moveStep = bounds[2] - posX;
                }
                if (posY - moveStep < bounds[1] & axis == 0) // up
                {
                    moveStep = posY - bounds[1];
                }
                if (posY + moveStep > bounds[3] & axis == 1) // down
                {
                    moveStep = bounds[3] - posY;
                }
                // With the direction flag cleared the position stays put but the walk sequence
                // still advances one frame.
                moveInDirection(axis, directionFrames[axis]);
                break;
            case 2:
                attack(shot, axis, speed); // attack
                break;
        }

        // enables key directions
        for (int direction = 0; direction < 4; direction++) {
            // Running after the move means blocks set before this update held only for this tick.
            setDirectionEnabled(direction, true);
        }

        // True only in state -1, once playIntro has finished.
        return complete;

    }

    // refills energy; while firing, energy is not consumed
    public final void startFiring() {
        // Besides refilling energy, firing stops tryUseEnergy from decrementing it while still
        // reporting success.
        firing = true;
        energy = maxEnergy;
    }

    public final void stopFiring() {
        firing = false;
    }

    // bonus equivalent
    public final void startBoosting() {
        boosting = true;
        bonus = maxBonus;
    }

    public final void stopBoosting() {
        boosting = false;
    }

    // consumes the player's energy reserve over time
    public final void consumeEnergy(int amount) {

        // Energy is only taken when the loss timer has run out, and the take restarts it, so calls
        // in between are ignored; with energy 3 and amount 5 it takes 3 and leaves 0.
        if (layer0Timer == 60) {
            layer0Timer = 0;
            if (energy < amount) {
                amount = energy;
            }
            energy -= amount;
        }

    }

    // recharges the energy reserve up to the maximum
    public final void rechargeEnergy(int amount) {
        layer1Timer = 0;
        // Clamped at maxEnergy: with energy 950 and amount 100, 50 is added to reach 1000; zeroing
        // layer1Timer shows the recharge layer for the next 10 ticks.
        if (energy + amount > maxEnergy) {
            amount = maxEnergy - energy;
        }
        energy += amount;
    }

    public final void addBonus(int amount) {
        // Zeroing layer2Timer shows the bonus layer for a single tick; the sum is clamped at
        // maxBonus.
        layer2Timer = 0;
        if (bonus + amount > maxBonus) {
            amount = maxBonus - bonus;
        }
        bonus += amount;
    }

    // add visual effect layers to the given layer manager
    // returns the number of added layers
    public final int appendLayers(LayerManager layerManager) {
        // LayerManager.append adds at the highest index, so each later layer is drawn beneath the
        // earlier ones.
        int total = layers.length;
        for (int c = 0; c < total; c++) {
            layerManager.append(layers[c]);
        }
        return total;
    }

    // counts each layer's timer; a layer is shown until its timer runs out

    public final void updateTimers() {
        // Call this before updateBodyLayers in a tick, since that method only reads the flags
        // these set.
        tickLayer0();
        tickLayer1();
        tickLayer2();
    }

    public final void updateBodyLayers() {

        for (int c = 0; c < layers.length; c++) {

            // A hidden layer is reset to its first frame so it starts its sequence anew when
            // shown; a visible one follows the player's top-left and advances one frame per call.
            if (!layerVisible[c]) {
                layers[c].setVisible(false);
                layers[c].setFrame(0);
            } else {
                layers[c].setPosition(posX, posY);
                layers[c].setVisible(true);
                layers[c].nextFrame();
            }
        }
    }

    // try to consume one unit of energy
    // returns whether the action succeeds
    public final boolean tryUseEnergy() {
        boolean energyAvailable = false;

        // On success bonus is also drained through updateBonus, so each attack or energy use costs
        // bonus too unless boosting.
        if (energy > 0) {
            if (!firing) {
                energy--;
            }
            updateBonus();
            energyAvailable = true;
        }

        return energyAvailable;
    }

    // clears firing, boosting, shield and charge

    public final void resetState() {
        firing = false;
        boosting = false;
        shielded = false;
        charge = 0;
    }

    // private methods

    private void setIdleFrame(int axis) {
        // A null sequence restores the default one-to-one frame order, so 0, 3, 6 and 8 are raw
        // frame indices matching the first frame of each direction row.
        setFrameSequence(null);
        switch (axis) {
            case 0:
                setFrame(0);
                break;
            case 1:
                setFrame(3);
                break;
            case 2:
                setFrame(6);
                break;
            case 3:
                setFrame(8);
                break;
        }
        lastDirection = -1;
    }

    private void moveInDirection(int axis, int[] frameList) {
        switch (axis) {
            case 0:
                if (upEnabled) {
                    posY -= moveStep; // up
                }
                break;
            case 1:
                if (downEnabled) {
                    posY += moveStep; // down
                }
                break;
            case 2:
                if (leftEnabled) {
                    posX -= moveStep; // left
                }
                break;
            case 3:
                if (rightEnabled) {
                    posX += moveStep; // right
                }
                break;
        }

        setPosition(posX, posY);

        // Loading the sequence only on a change of direction keeps the walk cycle running across
        // ticks, since setting it again would restart it.
        if (lastDirection != axis) {
            setFrameSequence(frameList);
            lastDirection = axis;
        }

        nextFrame();
    }

    private void attack(BoundedSprite shot, int axis, int speed) {
        // Step 1 is the first update after restartAttack and startAttack; the shot gets five times
        // the speed, so speed 3 launches it at 15.
        if (animStep == 1) {
            setFrameSequence(null);
            setFrameSequence(attackFrames[axis]);
            shot.attachTo(this, axis, speed * 5);
            charge--;
            if (charge < 0)
                charge = 0;
        }

        // Steps 1 to 9 each advance once, leaving the sequence on its last entry (frame 16 for up)
        // for the rest of the interval.
        if (animStep < attackFrames[axis].length) {
            nextFrame();
        }
    }

    // plays the state -1 animation once, then waits six more ticks
    // returns true when complete
    private boolean playIntro() {
        // The sequence has 11 entries, so calls 0 to 16 return false: the first 10 advance to its
        // last frame (15) and the remaining 7 wait; every later call returns true.
        if (introFrames < (introFrameSeq.length) + 6)
        {
            if (introFrames == 0) {
                setFrameSequence(introFrameSeq);
            }

            if (introFrames < introFrameSeq.length - 1) {
                nextFrame();
            }
            introFrames++;
        } else {
            return true;
        }

        return false;
    }

    private void updateBonus() {
        // While boosting, bonus is held and not drained.
        if (bonus > 0 & !boosting) {
            bonus--;
        } else if (bonus < 0) {
            bonus = 0;
        }
    }

    private void tickLayer1() {
        if (layer1Timer < 10) {
            if (!layerVisible[1]) {
                layerVisible[1] = true;
            }
            layer1Timer++;
        } else {
            layerVisible[1] = false;
        }
    }

    private void tickLayer2() {
        if (layer2Timer < 1) {
            if (!layerVisible[2]) {
                layerVisible[2] = true;
            }
            layer2Timer++;
        } else {
            layerVisible[2] = false;
        }
    }

    private void tickLayer0() {
        // After consumeEnergy zeroes the timer, the next 60 ticks show the energy-loss layer and
        // the 61st hides it.
        if (layer0Timer < 60) {
            if (!layerVisible[0]) {
                layerVisible[0] = true;
            }
            layer0Timer++;
        } else {
            layerVisible[0] = false;
        }
    }

}
