/*
 * Animates one chain segment sprite toward the end of its frame sequence while it has been touched
 * and back toward the start otherwise, raising complete at the end. checkCollision only sets
 * touched, and the flag stays set until reset, so update keeps stepping the segment forward until
 * then.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ChainSegment extends Sprite {
    public boolean complete = false;
    private boolean touched = false;
    private int[] frames;
    private int frame = 1;

    public ChainSegment(Image img, int width, int height, int[] animationSeq) {
        super(img, width, height);
        this.frames = animationSeq;
        // The collision area is a single pixel at offset (14, 14), so a touch means the target
        // overlaps that point.
        this.defineCollisionRectangle(14, 14, 1, 1);
        this.setFrameSequence(this.frames);
    }

    public final void reset() {
        this.touched = false;
    }

    public final void checkCollision(Sprite target) {
        if (target.collidesWith(this, false)) {
            this.touched = true;
        }

    }

    public final void update() {
        if (this.touched) {
            this.stepForward();
        } else {
            this.stepBack();
        }

    }

    /**
     * frame is the 1-based position in the sequence; with 4 frames, three touched updates reach 4
     * and set complete, and complete clears only when stepBack gets all the way back to 1.
     */
    private void stepForward() {
        if (this.frame < this.frames.length) {
            this.nextFrame();
            ++this.frame;
            if (this.frame == this.frames.length) {
                this.complete = true;
            }
        }

    }

    private void stepBack() {
        if (this.frame > 1) {
            this.prevFrame();
            --this.frame;
            if (this.frame == 1) {
                this.complete = false;
            }
        }

    }
}
