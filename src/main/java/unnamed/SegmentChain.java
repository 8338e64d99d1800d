/*
 * Builds a head sprite and a set of ChainSegment sprites from a flat array of x,y centers, then
 * drives the head's animation from the segments' states. checkSegments marks the segments the
 * target touches, those marks persist until resetSegments, and update steps every segment before
 * moving the head. The head advances one frame while all segments report complete and otherwise
 * rewinds and clears complete. hitsSprite tests the head alone.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public final class SegmentChain {
    private int[] points;
    public Sprite head;
    private int segWidth;
    private int segHeight;
    private ChainSegment[] segments;
    private int segmentCount;
    public boolean complete = false;
    private int[] headFrames;
    private int headFrame = 1;

    public SegmentChain(int[] points, Image img, int segWidth, int segHeight, int[] headFrames, int[] segFrames) {
        this.points = points;
        this.segWidth = segWidth;
        this.segHeight = segHeight;
        this.headFrames = headFrames;
        this.head = new Sprite(img, this.segWidth, this.segHeight);
        // The head's collision box is inset 3 pixels on every side of the frame.
        this.head.defineCollisionRectangle(3, 3, this.segWidth - 6, this.segHeight - 6);
        // Points are centers, so half the frame size is subtracted to get the top-left corner.
        this.head.setPosition(this.points[0] - this.segWidth / 2, this.points[1] - this.segHeight / 2);
        this.head.setFrameSequence(this.headFrames);
        // the first point pair is the head, every further pair is a segment
        this.segmentCount = this.points.length / 2 - 1;
        int[][] segPos = new int[this.segmentCount][2];
        int p = 0;

        // Indices 0 and 1 belong to the head; from index 2 on, even indices give x and odd give y,
        // and p moves to the next segment after each y. For example, {10,20,30,40,50,60} gives
        // segPos {{30,40},{50,60}}.
        for(int t = 0; t < this.points.length; ++t) {
            if (t > 1) {
                segPos[p][t % 2] = this.points[t];
                if (t % 2 == 1) {
                    ++p;
                }
            }
        }

        this.segments = new ChainSegment[this.segmentCount];

        for(int t = 0; t < this.segmentCount; ++t) {
            this.segments[t] = new ChainSegment(img, this.segWidth, this.segHeight, segFrames);
            this.segments[t].setPosition(segPos[t][0] - this.segWidth / 2, segPos[t][1] - this.segHeight / 2);
        }

    }

    public final void addToLayer(LayerManager lManager) {
        lManager.append(this.head);

        for(int t = 0; t < this.segmentCount; ++t) {
            lManager.append(this.segments[t]);
        }

    }

    public final void resetSegments() {
        for(int t = 0; t < this.segmentCount; ++t) {
            this.segments[t].reset();
        }

    }

    public final boolean hitsSprite(Sprite target, boolean accurate) {
        boolean hit = false;
        if (this.head.collidesWith(target, accurate)) {
            hit = true;
        }

        return hit;
    }

    public final void checkSegments(Sprite target) {
        for(int t = 0; t < this.segmentCount; ++t) {
            this.segments[t].checkCollision(target);
        }

    }

    // the head animates forward only while every segment has finished its animation
    public final void update() {
        boolean allComplete = true;

        for(int t = 0; t < this.segmentCount; ++t) {
            this.segments[t].update();
            if (!this.segments[t].complete) {
                allComplete = false;
            }
        }

        // With no segments allComplete stays true, so the head simply advances.
        if (allComplete) {
            this.advanceHead();
        } else {
            this.rewindHead();
        }

    }

    /**
     * complete is set one call after the last frame is shown: with 3 head frames, two calls move
     * headFrame from 1 to 3 and the third sets complete.
     */
    private void advanceHead() {
        int len = this.headFrames.length;
        if (this.headFrame < len) {
            this.head.nextFrame();
            ++this.headFrame;
        } else if (this.headFrame == len) {
            this.complete = true;
        }

    }

    private void rewindHead() {
        this.complete = false;
        if (this.headFrame > 1) {
            this.head.prevFrame();
            --this.headFrame;
        }

    }
}
