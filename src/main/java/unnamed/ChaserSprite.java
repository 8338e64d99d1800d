package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// sprite that moves toward a target point and holds there for a while
public final class ChaserSprite extends Sprite {

    public byte kind = -1; // sprite type
    public boolean animating = false;
    private boolean arrived = false; // target state reached
    private int[][] frameTable; // animation frame table
    private int frameCount = 0; // frames per animation cycle
    public int framesPlayed = 0; // frames advanced so far this play
    private int arrivedTicks = 0; // ticks spent at target
    private int holdTicks = 0; // ticks to hold at target
    private int width; // frame width
    private int height; // frame height

    /**
     * holdTicks counts moveTowards calls at the target. kind selects the row of animFrames, so it
     * must be a valid row index.
     */
    public ChaserSprite(
            Image img,
            int width,
            int height,
            byte kind,
            int[][] animFrames,
            int holdTicks) {
        super(img, width, height);
        this.kind = kind;
        this.width = width;
        this.height = height;
        this.holdTicks = holdTicks;
        frameTable = animFrames;
        frameCount = frameTable[kind].length;
        // Starting at frameCount marks the one-shot sequence as already played. It runs only after
        // framesPlayed is lowered.
        framesPlayed = frameCount;
        setFrameSequence(
                frameTable[kind]);
    }

    // public: methods

    public final int[] getCenter() {
        // Integer halves match setPosition, so a center round-trips for odd sizes: width 15 and
        // setPosition(100, …) give x 93, and getCenter then gives 100.
        int cx = getX() + width / 2;
        int cy = getY() + height / 2;
        return new int[] { cx, cy };
    }

    // begins running the animation.
    public final byte play() {
        animating = true;
        return 1;
    }

    // stops it
    public final void stop() {
        animating = false;
    }

    // positions the sprite by its center
    public final void setPosition(int newX, int newY) {
        super.setPosition(
                newX - width / 2,
                newY - height / 2);
    }

    // advances the animation; kind 5 loops only while animating,
    // other kinds loop while not animating or else play the sequence once
    public final void advanceFrame() {
        if (kind == 5) {
            if (animating)
                nextFrame();
            else
                setFrame(0);
            return;
        }

        // Kind 0 never takes the looping branch, so it only plays once.
        if (kind != 0 & !animating) {
            nextFrame();
        } else if (framesPlayed < frameCount) {
            nextFrame();
            framesPlayed++;
        }

    }

    // rests on the first frame once the one-shot sequence has played
    public final void updateMarker() {
        if (framesPlayed == frameCount)
            setFrame(0);
    }

    // moves toward target; returns 1 while holding at the target
    public final byte moveTowards(
            Sprite target, int targetX, int targetY, int speed) {
        byte state = 0;
        if (isVisible() & kind != 5) {

            int[] point = getCenter();

            // Each axis steps by at most speed and snaps once it is closer, so it never
            // overshoots: center x 100, target 95 and speed 8 give 95. Diagonal moves use the full
            // speed on both axes.
            if (point[0] > targetX) {
                if (point[0] - targetX <= speed) {
                    point[0] = targetX;
                } else {
                    point[0] -= speed;
                }
            } else if (point[0] < targetX) {

                if (targetX - point[0] <= speed) {
                    point[0] = targetX;
                } else {
                    point[0] += speed;
                }
            }

            if (point[1] > targetY) {
                if (point[1] - targetY <= speed) {
                    point[1] = targetY;
                } else {
                    point[1] -= speed;
                }
            } else if (point[1] < targetY) {
                if (targetY - point[1] <= speed) {
                    point[1] = targetY;
                } else {
                    point[1] += speed;
                }
            }

            setPosition(point[0], point[1]);

            if (point[0] == targetX & point[1] == targetY) {
                // With holdTicks 3, this returns 1 for three calls at the target. It then hides
                // (kind 3 stays visible) and returns 0. arrived is never cleared here, so 1 is
                // returned only during the first hold.
                if (arrivedTicks < holdTicks) {
                    arrivedTicks++;
                } else {
                    if (kind != 3)
                        setVisible(false);

                    arrived = true;
                }

                if (!arrived)
                    state = 1;
            }

        }

        return state;
    }

}
