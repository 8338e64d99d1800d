/*
 * Runs an actor sprite that patrols the corners of a rectangle and pauses at each corner to idle
 * or look around. It attacks a target seen ahead of it and plays hurt, stunned or dying animations
 * after hits. update is the decision step: it reads aiState and frameCount and chooses animState.
 * animate plays that animState, advances frameCount and may restore a saved aiState, so frameCount
 * moves only when animate runs. The logical position lives in pos and reaches the sprite only
 * through the walking and stunned animations. Directions are 0 up, 1 down, 2 left, 3 right
 * throughout.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class WaypointActor extends Sprite {
    private int[] pos = new int[2];
    /**
     * Per-direction gates checked by moveClamped, indexed like direction.
     */
    private boolean[] dirEnabled = new boolean[]{true, true, true, true};
    // directions that may be enabled again later; clamping in moveClamped clears them
    private boolean[] dirRestorable = new boolean[]{true, true, true, true};
    /**
     * 1 means active; animate sets it back to 0 on every tick while stunned.
     */
    private int activeState = 0;
    /**
     * animState codes: 0 dying, 1 stunned, 2 idle, 3 looking, 4 walking, 5 attacking, 6 hurt; each
     * selects a branch of animate.
     */
    public byte animState = 4;
    /**
     * aiState codes: 0 down (dying or stunned), 1 corner action, 2 patrolling, 3 attacking, 4
     * hurt; each selects a branch of update.
     */
    private byte aiState = 2;
    /**
     * prevAnimState, savedAiState and savedFrameCount record where the idle, looking or walking
     * animation left off, so that attack and hurt can resume it.
     */
    private byte prevAnimState = this.animState;
    private byte savedAiState = this.aiState;
    /**
     * Number of frames played in the current animation; animate increments it and update compares
     * it with sequence lengths.
     */
    private int frameCount = 0;
    private int health;
    private boolean canAttack = true;
    public byte direction = 1;
    private byte lastDirection = 0;
    /**
     * Pixels per patrol move; steerToWaypoint shortens it near a corner and then restores it to 3.
     */
    private byte step = 3;
    private int[][] waypoints;
    private int[] targetPoint = new int[2];
    private int waypointIndex = 0;
    /**
     * Count of queued patrol reversals; any nonzero count makes the next patrol step reverse once
     * and clear the count.
     */
    private int pendingMoves = 0;
    private int[] dyingFrames = new int[]{4, 4, 5, 6, 4, 5, 6, 7, 7};
    private int[] stunnedFrames = new int[]{0, 0, 1, 1, 0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 2, 3};
    private int[] idleFrames = new int[]{4, 4, 4, 4, 4, 5, 5};
    private int[][] lookFrames = new int[][]{{4, 4, 6, 6, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8}, {4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4}, {4, 4, 5, 5, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6}, {4, 4, 5, 5, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7}};
    private int[][] walkFrames = new int[][]{{8, 12, 12, 8, 13, 13}, {5, 10, 10, 5, 11, 11}, {16, 16, 16, 15, 15, 16, 16, 16, 6, 6}, {17, 17, 17, 18, 18, 17, 17, 17, 7, 7}};
    private int[][] attackFrames = new int[][]{{9, 9, 9, 9, 9, 9, 9, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14}, {23, 23, 23, 23, 23, 23, 23, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24}, {19, 19, 19, 19, 19, 19, 19, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20}, {21, 21, 21, 21, 21, 21, 21, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22}};
    private int[] hurtFrames = new int[]{0, 0, 0, 1, 1, 1, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1};
    private int savedFrameCount = 0;
    /**
     * When true, the patrol visits corners in decreasing index order.
     */
    private boolean reversed = false;
    private Random random;
    private int actionMode = 0;
    private int actionDir = 0;
    /**
     * Action table drawn from at each corner: index 0 idles and the other four look, so looking is
     * chosen about four times in five.
     */
    private byte[] actionModes = new byte[]{0, 1, 1, 1, 1};

    public WaypointActor(Image img, int width, int height, int[] pathPoints) {
        super(img, width, height);
        this.health = 4;
        // corners of the rectangle given as left, top, right, bottom
        int[] point = new int[]{pathPoints[0], pathPoints[1], pathPoints[2], pathPoints[1], pathPoints[2], pathPoints[3], pathPoints[0], pathPoints[3]};
        // The waypoints run (left,top), (right,top), (right,bottom), (left,bottom); for example
        // {0,0,40,20} gives (0,0),(40,0),(40,20),(0,20), and the actor starts on the first.
        this.waypoints = new int[4][2];

        for(int t = 0; t < point.length; ++t) {
            this.waypoints[t / 2][t % 2] = point[t];
        }

        this.setRefPixelPosition(width / 2, height / 2);
        this.pos[0] = point[0];
        this.pos[1] = point[1];
        // direction starts at 1, so the downward walk sequence is loaded first.
        this.setFrameSequence(this.walkFrames[this.direction]);
        this.setPosition(this.pos[0], this.pos[1]);
        this.random = new Random();
    }

    public final boolean isActive() {
        boolean active = false;
        if (this.activeState == 1) {
            active = true;
        }

        return active;
    }

    public final void setDirEnabled(int i, boolean val) {
        this.dirEnabled[i] = val;
    }

    public final void setActive(boolean val) {
        if (val) {
            this.activeState = 1;
        } else {
            this.activeState = 0;
        }

    }

    public final boolean hasPendingMoves() {
        boolean pending = false;
        if (this.pendingMoves > 0) {
            pending = true;
        }

        return pending;
    }

    public final void setDirection(int dir) {
        this.direction = (byte)dir;
    }

    public final void queueMove() {
        ++this.pendingMoves;
    }

    /**
     * Moves pos in dir by amount without passing bounds (left, top, right, bottom). A move that
     * would cross a bound stops exactly on it, and that direction becomes disabled and
     * non-restorable. For example, y 10, amount 6 and top 7 moves only 3, to y 7. A disabled
     * direction ignores the call, and the sprite itself is not repositioned here.
     */
    public final void moveClamped(int dir, int amount, int[] bounds) {
        int amt;
        switch(dir) {
        case 0:
            if (this.dirEnabled[0]) {
                if (this.pos[1] - amount < bounds[1]) {
                    amt = this.pos[1] - bounds[1];
                    this.dirEnabled[0] = false;
                    this.dirRestorable[0] = false;
                } else {
                    amt = amount;
                }

                this.pos[1] -= amt;
            }
            break;
        case 1:
            if (this.dirEnabled[1]) {
                if (this.pos[1] + amount > bounds[3]) {
                    amt = bounds[3] - this.pos[1];
                    this.dirEnabled[1] = false;
                    this.dirRestorable[1] = false;
                } else {
                    amt = amount;
                }

                this.pos[1] += amt;
            }
            break;
        case 2:
            if (this.dirEnabled[2]) {
                if (this.pos[0] - amount < bounds[0]) {
                    amt = this.pos[0] - bounds[0];
                    this.dirEnabled[2] = false;
                    this.dirRestorable[2] = false;
                } else {
                    amt = amount;
                }

                this.pos[0] -= amt;
            }
            break;
        case 3:
            if (this.dirEnabled[3]) {
                if (this.pos[0] + amount > bounds[2]) {
                    amt = bounds[2] - this.pos[0];
                    this.dirEnabled[3] = false;
                    this.dirRestorable[3] = false;
                } else {
                    amt = amount;
                }

                this.pos[0] += amt;
            }
        }

    }

    public final boolean isDirEnabled(int i) {
        return this.dirEnabled[i];
    }

    /**
     * Has the same effect as queueMove: both add one pending reversal.
     */
    public final void queueStep() {
        ++this.pendingMoves;
    }

    /**
     * Each hit restarts frameCount. From 4 health, the first two hits leave 3 and 2 and start the
     * hurt state. The third leaves 1 and the fourth 0, and both enter the down state with attacks
     * disabled, where playDeath shows stunned at 1 and dying at 0.
     */
    public final void consumeLife() {
        this.frameCount = 0;
        --this.health;
        if (this.health > 1) {
            this.aiState = 4;
        } else {
            this.aiState = 0;
            this.canAttack = false;
        }

    }

    public final void update(Sprite target, AttackHandler handler) {
        // Vision reaches 100 pixels ahead and uses the sprite width as the size.
        boolean seen = this.canSee(target, 100, this.getWidth());
        boolean searching = false;
        if (this.aiState == 1 | this.aiState == 2) {
            searching = true;
        }

        // a target in sight interrupts idling or patrolling with an attack
        if (seen & searching && this.aiState != 3) {
            this.frameCount = 0;
            this.aiState = 3;
        }

        switch(this.aiState) {
        case 0:
            if (this.isVisible()) {
                this.playDeath();
            }
            break;
        case 1:
            // A new action and direction are drawn only when an action starts at frameCount 0;
            // performAction resets frameCount when it hands control back to patrolling.
            if (this.frameCount == 0) {
                int len = this.actionModes.length;
                // Taking Math.abs of the remainder keeps pick within 0..len-1 even when nextInt is
                // negative.
                int pick = Math.abs(this.random.nextInt() % len);
                this.actionMode = this.actionModes[pick];
                this.actionDir = Math.abs(this.random.nextInt() % 4);
            }

            this.performAction(this.actionMode, this.actionDir);
            break;
        case 2:
            // Patrolling stops once health is 1 or less and moves to the down state.
            if (this.health > 1) {
                boolean arrived = this.steerToWaypoint();
                // Arriving at a corner starts a corner action.
                if (arrived) {
                    this.frameCount = 0;
                    this.aiState = 1;
                }
            } else {
                this.frameCount = 0;
                this.aiState = 0;
            }
            break;
        case 3:
            // The handler is called once per attack, on the update where the attack has reached
            // its middle frame.
            boolean strike = this.attackTriggered();
            if (strike) {
                handler.attachTo(this, this.direction, 200);
            }
            break;
        case 4:
            // The hurt animation is requested until frameCount covers hurtFrames; animate then
            // restores the saved state.
            if (this.frameCount < this.hurtFrames.length) {
                this.animState = 6;
            }
            break;
        default:
            break;
        }

    }

    // checks whether the target is within range in front of the actor, centers offset by half of size
    private boolean canSee(Sprite target, int range, int size) {
        boolean seen = false;
        int half = size / 2;
        int[] center = new int[]{this.pos[0] + half, this.pos[1] + half};
        int[] other = new int[]{target.getX() + half, target.getY() + half};
        switch(this.direction) {
        case 0:
            // Facing up, the target center must be less than range above and within size-5
            // sideways, with all bounds exclusive. For example, size 24 at pos (50,50) gives
            // center (62,62), so the target needs y in (-38,62) and x in (43,81). The target
            // center is offset by this actor's half size, not the target's own.
            if (other[1] > center[1] - range & other[1] < center[1] & other[0] > center[0] - size + 5 & other[0] < center[0] + size - 5) {
                seen = true;
            }
            break;
        case 1:
            if (other[1] < center[1] + range & other[1] > center[1] & other[0] > center[0] - size + 5 & other[0] < center[0] + size - 5) {
                seen = true;
            }
            break;
        case 2:
            if (other[0] > center[0] - range & other[0] < center[0] & other[1] > center[1] - size + 5 & other[1] < center[1] + size - 5) {
                seen = true;
            }
            break;
        case 3:
            if (other[0] < center[0] + range & other[0] > center[0] & other[1] > center[1] - size + 5 & other[1] < center[1] + size - 5) {
                seen = true;
            }
            break;
        default:
            break;
        }

        return seen;
    }

    private void playDeath() {
        switch(this.health) {
        // At 0 health the dying sequence plays and then the sprite is hidden; at 1 the stunned
        // sequence plays; any other health does nothing here.
        case 0:
            if (this.frameCount < this.dyingFrames.length) {
                this.animState = 0;
            } else {
                this.setVisible(false);
            }
            break;
        case 1:
            if (this.frameCount < this.stunnedFrames.length) {
                this.animState = 1;
            }
        }

    }

    // mode 0 idles facing down, mode 1 looks around in the given direction; both return to patrolling afterwards
    private void performAction(int mode, int dir) {
        // Idling also forces direction 1, so the idle frames always face down.
        if (mode == 0) {
            if (this.frameCount < this.idleFrames.length) {
                this.direction = 1;
                this.animState = 2;
                return;
            }

            this.frameCount = 0;
            this.aiState = 2;
            return;
        }

        if (mode == 1) {
            if (this.frameCount < this.lookFrames[dir].length) {
                this.direction = (byte)dir;
                this.animState = 3;
                return;
            }

            this.frameCount = 0;
            this.aiState = 2;
        }

    }

    /**
     * Moves one step toward the current corner and returns true on the call that finds the actor
     * already on it, after choosing the next corner in patrol order. Queued moves reverse the
     * patrol first. Movement is axis-aligned: the actor moves along one axis only while its other
     * coordinate already matches the corner, and it does not move while dying or stunned.
     */
    private boolean steerToWaypoint() {
        boolean result = false;
        // lastDirection lets animate notice a turn and reload the walk sequence.
        this.lastDirection = this.direction;
        if (this.hasPendingMoves()) {
            this.cyclePath();
        }

        this.targetPoint[0] = this.waypoints[this.waypointIndex][0];
        this.targetPoint[1] = this.waypoints[this.waypointIndex][1];
        if (this.pos[0] == this.targetPoint[0] & this.pos[1] == this.targetPoint[1]) {
            result = true;
            if (this.reversed) {
                this.prevWaypoint();
            } else {
                this.nextWaypoint();
            }
        } else {
            if (this.pos[0] < this.targetPoint[0] & this.pos[1] == this.targetPoint[1]) {
                this.direction = 3;
                if (this.animState != 0 & this.animState != 1) {
                    this.animState = 4;
                    this.pos[0] += this.step;
                }
            }

            if (this.pos[0] > this.targetPoint[0] & this.pos[1] == this.targetPoint[1]) {
                this.direction = 2;
                if (this.animState != 0 & this.animState != 1) {
                    this.animState = 4;
                    this.pos[0] -= this.step;
                }
            }

            if (this.pos[1] < this.targetPoint[1] & this.pos[0] == this.targetPoint[0]) {
                this.direction = 1;
                if (this.animState != 0 & this.animState != 1) {
                    this.animState = 4;
                    this.pos[1] += this.step;
                }
            }

            if (this.pos[1] > this.targetPoint[1] & this.pos[0] == this.targetPoint[0]) {
                this.direction = 0;
                if (this.animState != 0 & this.animState != 1) {
                    this.animState = 4;
                    this.pos[1] -= this.step;
                }
            }

            // shorten the step so the actor lands exactly on the waypoint
            int dx = Math.abs(this.pos[0] - this.targetPoint[0]);
            int dy = Math.abs(this.pos[1] - this.targetPoint[1]);
            // For example, moving right from x 95 toward 100 with step 3 reaches 98. dx is then 2,
            // so step becomes 2 and the next move lands on 100. Once the remaining distance is at
            // least step again, step goes back to 3.
            if (this.pos[0] < this.targetPoint[0] & this.direction == 3) {
                if (dx < this.step) {
                    this.step = (byte)dx;
                } else {
                    this.step = 3;
                }
            }

            if (this.pos[0] > this.targetPoint[0] & this.direction == 2) {
                if (dx < this.step) {
                    this.step = (byte)dx;
                } else {
                    this.step = 3;
                }
            }

            if (this.pos[1] > this.targetPoint[1] & this.direction == 0) {
                if (dy < this.step) {
                    this.step = (byte)dy;
                } else {
                    this.step = 3;
                }
            }

            if (this.pos[1] < this.targetPoint[1] & this.direction == 1) {
                if (dy < this.step) {
                    this.step = (byte)dy;
                } else {
                    this.step = 3;
                }
            }
        }

        return result;
    }

    // true once the attack animation reaches its middle frame
    private boolean attackTriggered() {
        boolean triggered = false;
        if (this.canAttack) {
            // With the 19-frame attack sequences len/2 is 9, so the trigger fires when frameCount
            // is 9. Without canAttack nothing plays and nothing fires.
            int len = this.attackFrames[this.direction].length;
            if (this.frameCount < len) {
                this.animState = 5;
            }

            if (this.frameCount == len / 2) {
                triggered = true;
            }
        }

        return triggered;
    }

    /**
     * Plays animState for one tick. It reloads the frame sequence when an animation starts or
     * changes and advances the frame and usually frameCount. For idle, looking and walking it
     * records the resume point that attack and hurt later restore. Hiding, repositioning and the
     * stunned cleanup also happen here.
     */
    public final void animate(Image source, int frameWidth, int frameHeight, Graphics g) {
        switch(this.animState) {
        case 0:
            if (this.frameCount == 0 | this.animState != this.prevAnimState) {
                // Dying switches the sprite to the given image and frame size before loading its
                // sequence.
                this.setImage(source, frameWidth, frameHeight);
                this.setFrameSequence(this.dyingFrames);
                this.prevAnimState = this.animState;
            }

            if (this.frameCount < this.dyingFrames.length) {
                this.nextFrame();
                ++this.frameCount;
            } else if (this.frameCount >= this.dyingFrames.length) {
                this.setVisible(false);
            }
            break;
        case 1:
            if (this.frameCount == 0 | this.animState != this.prevAnimState) {
                this.setFrameSequence(this.stunnedFrames);
                this.prevAnimState = this.animState;
            }

            // Stunned holds its last frame while frameCount keeps counting.
            if (this.frameCount < this.stunnedFrames.length - 1) {
                this.nextFrame();
            }

            ++this.frameCount;
            this.setPosition(this.pos[0], this.pos[1]);
            break;
        case 2:
            if (this.frameCount == 0 | this.animState != this.prevAnimState) {
                this.setFrameSequence(this.idleFrames);
            }

            this.nextFrame();
            ++this.frameCount;
            this.prevAnimState = this.animState;
            this.savedAiState = this.aiState;
            this.savedFrameCount = this.frameCount;
            break;
        case 3:
            if (this.frameCount == 0 | this.animState != this.prevAnimState) {
                this.setFrameSequence(this.lookFrames[this.direction]);
            }

            this.nextFrame();
            ++this.frameCount;
            this.prevAnimState = this.animState;
            this.savedAiState = this.aiState;
            this.savedFrameCount = this.frameCount;
            break;
        case 4:
            // Walking keeps its sequence across ticks and reloads it only on a turn or when
            // walking resumes; frameCount does not advance here.
            if (this.direction != this.lastDirection | this.animState != this.prevAnimState) {
                this.setFrameSequence(this.walkFrames[this.direction]);
            }

            this.nextFrame();
            this.setPosition(this.pos[0], this.pos[1]);
            this.prevAnimState = this.animState;
            this.savedAiState = this.aiState;
            this.savedFrameCount = this.frameCount;
            break;
        case 5:
            if (this.frameCount == 0) {
                this.setFrameSequence(this.attackFrames[this.direction]);
            }

            this.nextFrame();
            ++this.frameCount;
            // when finished, return to the animation and state saved before the attack
            if (this.frameCount >= this.attackFrames[this.direction].length) {
                // The swap leaves prevAnimState at 5, which differs from the restored animState,
                // so the resumed animation reloads its frame sequence on the next tick.
                byte swap = this.animState;
                this.animState = this.prevAnimState;
                this.prevAnimState = swap;
                this.aiState = this.savedAiState;
                this.frameCount = this.savedFrameCount;
            }
            break;
        case 6:
            if (this.frameCount == 0) {
                this.setFrameSequence(this.hurtFrames);
            }

            this.nextFrame();
            ++this.frameCount;
            // The hit's aiState 4 is discarded, and the state saved before the hit resumes at its
            // saved frameCount.
            if (this.frameCount >= this.hurtFrames.length) {
                byte swap = this.animState;
                this.animState = this.prevAnimState;
                this.prevAnimState = swap;
                this.aiState = this.savedAiState;
                this.frameCount = this.savedFrameCount;
            }
        }

        // While stunned, every direction not cleared by moveClamped is re-enabled and the actor is
        // marked inactive, on every tick.
        if (this.animState == 1) {
            for(int dir = 0; dir < 4; ++dir) {
                if (this.dirRestorable[dir]) {
                    this.setDirEnabled(dir, true);
                }
            }

            this.setActive(false);
        }

    }

    /**
     * Reverses the patrol order and retargets the corner just left. For example, going forward
     * toward index 1 it turns back to 0 and later continues to 3. All pending moves are cleared,
     * so several queued moves cause only one reversal.
     */
    public final void cyclePath() {
        this.pendingMoves = 0;
        if (!this.reversed) {
            this.prevWaypoint();
        } else {
            this.nextWaypoint();
        }

        this.reversed = !this.reversed;
    }

    /**
     * Wraps from the last corner back to 0; prevWaypoint wraps from 0 to the last corner.
     */
    private void nextWaypoint() {
        if (this.waypointIndex < this.waypoints.length - 1) {
            ++this.waypointIndex;
        } else {
            this.waypointIndex = 0;
        }

    }

    private void prevWaypoint() {
        if (this.waypointIndex > 0) {
            --this.waypointIndex;
        } else {
            this.waypointIndex = this.waypoints.length - 1;
        }

    }
}
