/*
 * Positions a scene2d actor by pinning each of its four edges to an edge or the midpoint of
 * another actor, or of the stage when no target is given, plus a signed offset. The fluent methods
 * only record a target, an Anchor and an offset per edge. The static layout turns these into stage
 * coordinates, converts them into the parent's space and sets x and y, and also width or height
 * when both opposite edges are pinned. Builders come from the libGDX Pools, and layout() hands the
 * instance back, where reset clears it for the next create. Offsets are added as they are, so
 * negative values move left or down on every edge.
 */
package com.milavia.blockbattle.screen;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

public class LayoutBuilder implements Pool.Poolable {

    /**
     * Which point of a target an edge is pinned to; None leaves that edge free, and an axis whose
     * two edges are both None keeps its current position and size.
     */
    public enum Anchor {None, Left, Top, Right, Bottom, Center}

    private Actor actor;
    private Stage stage;
    /**
     * Per-edge targets; null stands for the stage itself, so a null target combined with Right,
     * Top or Center reads the stage size and needs stage to be set.
     */
    private Actor targetLeft;
    private Actor targetTop;
    private Actor targetRight;
    private Actor targetBottom;
    /**
     * Signed offsets added after the anchor point is in stage space; positive always moves right
     * or up, so an inset from the right or top edge needs a negative value.
     */
    private float spaceLeft;
    private float spaceTop;
    private float spaceRight;
    private float spaceBottom;
    /**
     * The left and right edges use Left, Right or Center, and the top and bottom edges use Top,
     * Bottom or Center. Each edge holds one anchor, so left, rightOf and centerX all overwrite the
     * same left-edge setting and the last call wins.
     */
    private Anchor anchorLeft;
    private Anchor anchorTop;
    private Anchor anchorRight;
    private Anchor anchorBottom;

    /**
     * Takes a pooled instance in the cleared state that reset gives, and binds the actor to place
     * and the stage used for null targets.
     */
    public static LayoutBuilder create(Actor actor, Stage stage) {
        return Pools.obtain(LayoutBuilder.class).actor(actor).stage(stage);
    }

    public static LayoutBuilder create() {
        return Pools.obtain(LayoutBuilder.class);
    }

    /**
     * Pool.free calls reset on a Poolable, so all references and anchors are cleared and the
     * instance must not be used afterwards.
     */
    public void dispose() {
        Pools.free(this);
    }

    public LayoutBuilder actor(Actor val) {
        actor = val;
        return this;
    }

    public LayoutBuilder stage(Stage val) {
        stage = val;
        return this;
    }

    /**
     * Sets one default target for all four edges, which the overloads that take no actor (left(),
     * below(), rightOf() and so on) then reuse.
     */
    public LayoutBuilder target(Actor val) {
        return target(val, val, val, val);
    }

    public LayoutBuilder target(Actor left, Actor top, Actor right, Actor bottom) {
        targetLeft = left;
        targetTop = top;
        targetRight = right;
        targetBottom = bottom;
        return this;
    }

    /**
     * Reuses whatever targetLeft holds: the actor from target(), or null (the stage) after reset.
     */
    public LayoutBuilder left() {
        return left(targetLeft, 0);
    }

    public LayoutBuilder left(float space) {
        return left(targetLeft, space);
    }

    public LayoutBuilder left(Actor target) {
        return left(target, 0);
    }

    /**
     * Pins the actor's left edge to the target's left edge plus space; with a null target that is
     * stage x = 0.
     */
    public LayoutBuilder left(Actor target, float space) {
        targetLeft = target;
        anchorLeft = Anchor.Left;
        spaceLeft = space;
        return this;
    }

    public LayoutBuilder top() {
        return top(targetTop, 0);
    }

    public LayoutBuilder top(float space) {
        return top(targetTop, space);
    }

    public LayoutBuilder top(Actor target) {
        return top(target, 0);
    }

    /**
     * Pins the actor's top edge to the target's top edge; with a null target that is the stage
     * height, so top(-10) leaves a 10-unit gap under the stage top.
     */
    public LayoutBuilder top(Actor target, float space) {
        targetTop = target;
        anchorTop = Anchor.Top;
        spaceTop = space;
        return this;
    }

    public LayoutBuilder right() {
        return right(targetRight, 0);
    }

    public LayoutBuilder right(float space) {
        return right(targetRight, space);
    }

    public LayoutBuilder right(Actor target) {
        return right(target, 0);
    }

    /**
     * With no target on a 480-wide stage, right(-60) puts the right edge at 420; on its own this
     * sets x = 420 - width, and together with a left anchor it sets the width instead.
     */
    public LayoutBuilder right(Actor target, float space) {
        targetRight = target;
        anchorRight = Anchor.Right;
        spaceRight = space;
        return this;
    }

    public LayoutBuilder bottom() {
        return bottom(targetBottom, 0);
    }

    public LayoutBuilder bottom(float space) {
        return bottom(targetBottom, space);
    }

    public LayoutBuilder bottom(Actor target) {
        return bottom(target, 0);
    }

    /**
     * Pins the actor's bottom edge to the target's bottom edge; with a null target that is stage y
     * = 0, so bottom(20) lifts the actor 20 above the stage bottom.
     */
    public LayoutBuilder bottom(Actor target, float space) {
        targetBottom = target;
        anchorBottom = Anchor.Bottom;
        spaceBottom = space;
        return this;
    }

    public LayoutBuilder below() {
        return below(targetTop, 0);
    }

    public LayoutBuilder below(float space) {
        return below(targetTop, space);
    }

    public LayoutBuilder below(Actor target) {
        return below(target, 0);
    }

    /**
     * Pins the actor's top edge to the target's bottom edge, putting the actor underneath it; a
     * negative space opens a gap because it lowers that top edge.
     */
    public LayoutBuilder below(Actor target, float space) {
        targetTop = target;
        anchorTop = Anchor.Bottom;
        spaceTop = space;
        return this;
    }

    public LayoutBuilder above() {
        return above(targetBottom, 0);
    }

    public LayoutBuilder above(float space) {
        return above(targetBottom, space);
    }

    public LayoutBuilder above(Actor target) {
        return above(target, 0);
    }

    /**
     * Pins the actor's bottom edge to the target's top edge, so a positive space lifts the actor
     * clear of the target.
     */
    public LayoutBuilder above(Actor target, float space) {
        targetBottom = target;
        anchorBottom = Anchor.Top;
        spaceBottom = space;
        return this;
    }

    public LayoutBuilder rightOf() {
        return rightOf(targetLeft, 0);
    }

    public LayoutBuilder rightOf(float space) {
        return rightOf(targetLeft, space);
    }

    public LayoutBuilder rightOf(Actor target) {
        return rightOf(target, 0);
    }

    /**
     * Pins the actor's left edge to the target's right edge, putting the actor beside the target
     * on its right.
     */
    public LayoutBuilder rightOf(Actor target, float space) {
        targetLeft = target;
        anchorLeft = Anchor.Right;
        spaceLeft = space;
        return this;
    }

    public LayoutBuilder leftOf() {
        return leftOf(targetRight, 0);
    }

    public LayoutBuilder leftOf(float space) {
        return leftOf(targetRight, space);
    }

    public LayoutBuilder leftOf(Actor target) {
        return leftOf(target, 0);
    }

    /**
     * Pins the actor's right edge to the target's left edge, putting the actor beside the target
     * on its left.
     */
    public LayoutBuilder leftOf(Actor target, float space) {
        targetRight = target;
        anchorRight = Anchor.Left;
        spaceRight = space;
        return this;
    }

    /**
     * Passes null explicitly instead of reusing targetLeft, so the no-argument form always centers
     * on the stage.
     */
    public LayoutBuilder centerX() {
        return centerX(null, 0);
    }

    public LayoutBuilder centerX(float space) {
        return centerX(null, space);
    }

    public LayoutBuilder centerX(Actor target) {
        return centerX(target, 0);
    }

    /**
     * Resizes the actor at once; call it before centerX or centerY, which read the size when they
     * are called, not at layout time.
     */
    public LayoutBuilder size(float width, float height) {
        actor.setSize(width, height);
        return this;
    }

    /**
     * Centering is stored as a left-edge anchor on the target's midpoint, pulled back by half the
     * actor's width. Example: stage width 480, actor width 290, space 0 gives spaceLeft = -145 and
     * x = 240 - 145 = 95. The actor must already be set and sized.
     */
    public LayoutBuilder centerX(Actor target, float space) {
        targetLeft = target;
        anchorLeft = Anchor.Center;
        spaceLeft = space - actor.getWidth() / 2;
        return this;
    }

    /**
     * Same as centerX on the vertical axis, stored on the bottom edge: the bottom sits half the
     * actor's height below the target's midline.
     */
    public LayoutBuilder centerY(Actor target, float space) {
        targetBottom = target;
        anchorBottom = Anchor.Center;
        spaceBottom = space - actor.getHeight() / 2;
        return this;
    }

    public LayoutBuilder centerY() {
        return centerY(null, 0);
    }

    public LayoutBuilder centerY(float space) {
        return centerY(null, space);
    }

    public LayoutBuilder centerY(Actor target) {
        return centerY(target, 0);
    }

    /**
     * Both axes share the target, while the x and y offsets stay independent.
     */
    public LayoutBuilder center(Actor target, float spaceX, float spaceY) {
        return centerX(target, spaceX).centerY(target, spaceY);
    }

    public LayoutBuilder center(Actor target, float space) {
        return center(target, space, space);
    }

    public LayoutBuilder center(Actor target) {
        return center(target, 0);
    }

    public LayoutBuilder center() {
        return center(null, 0);
    }

    public LayoutBuilder center(float space) {
        return center(null, space);
    }

    public LayoutBuilder center(float spaceX, float spaceY) {
        return center(null, spaceX, spaceY);
    }

    /**
     * With released true the builder goes back to the pool right after positioning, so the
     * returned reference points to a cleared instance.
     */
    public LayoutBuilder layout(boolean released) {
        layout(actor, stage,
                targetLeft, targetTop, targetRight, targetBottom,
                anchorLeft, anchorTop, anchorRight, anchorBottom,
                spaceLeft, spaceTop, spaceRight, spaceBottom);

        if (released)
            dispose();

        return this;
    }

    public LayoutBuilder layout() {
        return layout(true);
    }

    /**
     * Run by the constructor and by the pool on free, so a fresh builder and a recycled one start
     * alike: no targets, zero offsets and every anchor None.
     */
    @Override
    public void reset() {
        actor = null;
        stage = null;
        targetLeft = null;
        targetTop = null;
        targetRight = null;
        targetBottom = null;
        spaceLeft = 0;
        spaceTop = 0;
        spaceRight = 0;
        spaceBottom = 0;
        anchorLeft = anchorTop = anchorRight = anchorBottom = Anchor.None;
    }

    private LayoutBuilder() {
        reset();
    }

    /**
     * Shorthand that uses one target for all four edges.
     */
    public static void layout(Actor actor, Stage stage,
                              Actor target, Anchor anchorLeft, Anchor anchorTop, Anchor anchorRight, Anchor anchorBottom,
                              float spaceLeft, float spaceTop, float spaceRight, float spaceBottom) {
        layout(actor, stage, target, target, target, target,
                anchorLeft, anchorTop, anchorRight, anchorBottom, spaceLeft, spaceTop, spaceRight, spaceBottom);
    }

    // Resolves each anchored edge in stage coordinates, then positions the actor in its parent's space;
    // when both opposite edges are anchored, the actor is also stretched between them.
    public static void layout(Actor actor, Stage stage,
                              Actor targetLeft, Actor targetTop, Actor targetRight, Actor targetBottom,
                              Anchor anchorLeft, Anchor anchorTop, Anchor anchorRight, Anchor anchorBottom,
                              float spaceLeft, float spaceTop, float spaceRight, float spaceBottom) {
        // The is* flags record which edges were resolved; the edge values stay in stage
        // coordinates until they are converted at the end.
        boolean isLeft = false;
        boolean isRight = false;
        float leftX = 0;
        float rightX = 0;
        float bottomY = 0;
        float topY = 0;
        boolean isBottom = false;
        boolean isTop = false;
        // One pooled vector is the scratch point for every edge lookup and conversion, and it is
        // freed at the end.
        Vector2 p = Pools.obtain(Vector2.class);

        // Left edge: take the target's left, right or middle x in its local space, convert it to
        // stage space, then add the offset. A null target stands for the stage, whose coordinates
        // are already stage space, so no conversion is done.
        if (anchorLeft == Anchor.Left) {
            if (targetLeft != null) {
                p.set(0, 0);
                targetLeft.localToStageCoordinates(p);
            } else {
                p.set(0, 0);
            }
            p.add(spaceLeft, 0);
            leftX = p.x;
            isLeft = true;
        } else if (anchorLeft == Anchor.Right) {
            if (targetLeft != null) {
                p.set(targetLeft.getWidth(), 0);
                targetLeft.localToStageCoordinates(p);
            } else {
                p.set(stage.getWidth(), 0);
            }
            p.add(spaceLeft, 0);
            leftX = p.x;
            isLeft = true;
        } else if (anchorLeft == Anchor.Center) {
            if (targetLeft != null) {
                p.set(targetLeft.getWidth() / 2, 0);
                targetLeft.localToStageCoordinates(p);
            } else {
                p.set(stage.getWidth() / 2, 0);
            }
            p.add(spaceLeft, 0);
            leftX = p.x;
            isLeft = true;
        }

        // Right edge: the same three cases as the left edge, producing rightX.
        if (anchorRight == Anchor.Left) {
            if (targetRight != null) {
                p.set(0, 0);
                targetRight.localToStageCoordinates(p);
            } else {
                p.set(0, 0);
            }
            p.add(spaceRight, 0);
            rightX = p.x;
            isRight = true;
        } else if (anchorRight == Anchor.Right) {
            if (targetRight != null) {
                p.set(targetRight.getWidth(), 0);
                targetRight.localToStageCoordinates(p);
            } else {
                p.set(stage.getWidth(), 0);
            }
            p.add(spaceRight, 0);
            rightX = p.x;
            isRight = true;
        } else if (anchorRight == Anchor.Center) {
            if (targetRight != null) {
                p.set(targetRight.getWidth() / 2, 0);
                targetRight.localToStageCoordinates(p);
            } else {
                p.set(stage.getWidth() / 2, 0);
            }
            p.add(spaceRight, 0);
            rightX = p.x;
            isRight = true;
        }

        // Top edge: the target's top, bottom or middle y, converted to stage space and offset by
        // spaceTop.
        if (anchorTop == Anchor.Top) {
            if (targetTop != null) {
                p.set(0, targetTop.getHeight());
                targetTop.localToStageCoordinates(p);
            } else {
                p.set(0, stage.getHeight());
            }
            p.add(0, spaceTop);
            topY = p.y;
            isTop = true;
        } else if (anchorTop == Anchor.Bottom) {
            if (targetTop != null) {
                p.set(0, 0);
                targetTop.localToStageCoordinates(p);
            } else {
                p.set(0, 0);
            }
            p.add(0, spaceTop);
            topY = p.y;
            isTop = true;
        } else if (anchorTop == Anchor.Center) {
            if (targetTop != null) {
                p.set(0, targetTop.getHeight() / 2);
                targetTop.localToStageCoordinates(p);
            } else {
                p.set(0, stage.getHeight() / 2);
            }
            p.add(0, spaceTop);
            topY = p.y;
            isTop = true;
        }

        // Bottom edge: the same cases as the top edge, producing bottomY; centerY's half-height
        // shift arrives here through spaceBottom.
        if (anchorBottom == Anchor.Top) {
            if (targetBottom != null) {
                p.set(0, targetBottom.getHeight());
                targetBottom.localToStageCoordinates(p);
            } else {
                p.set(0, stage.getHeight());
            }
            p.add(0, spaceBottom);
            bottomY = p.y;
            isBottom = true;
        } else if (anchorBottom == Anchor.Bottom) {
            if (targetBottom != null) {
                p.set(0, 0);
                targetBottom.localToStageCoordinates(p);
            } else {
                p.set(0, 0);
            }
            p.add(0, spaceBottom);
            bottomY = p.y;
            isBottom = true;
        } else if (anchorBottom == Anchor.Center) {
            if (targetBottom != null) {
                p.set(0, targetBottom.getHeight() / 2);
                targetBottom.localToStageCoordinates(p);
            } else {
                p.set(0, stage.getHeight() / 2);
            }
            p.add(0, spaceBottom);
            bottomY = p.y;
            isBottom = true;
        }

        // Without a parent the stage coordinates are set directly; otherwise each point is
        // converted into the parent's local space and only its x or y is kept.
        Actor parent = actor.getParent();

        // Both horizontal edges pinned: the actor stretches between them. For example,
        // left(60).right(-60) on a 480-wide stage gives width 360 and x 60.
        if (isLeft && isRight){
            actor.setWidth(rightX - leftX);
            if (parent != null) {
                p.set(leftX, 0);
                parent.stageToLocalCoordinates(p);
                actor.setX(p.x);
            } else {
                actor.setX(leftX);
            }
        } else if (isLeft) {
            if (parent != null) {
                p.set(leftX, 0);
                parent.stageToLocalCoordinates(p);
                actor.setX(p.x);
            } else {
                actor.setX(leftX);
            }
        } else if (isRight) {
            if (parent != null) {
                p.set(rightX - actor.getWidth(), 0);
                parent.stageToLocalCoordinates(p);
                actor.setX(p.x);
            } else {
                actor.setX(rightX - actor.getWidth());
            }
        }

        // Both vertical edges pinned: the height becomes topY - bottomY and the actor's bottom is
        // placed at bottomY.
        if (isTop && isBottom) {
            actor.setHeight(topY - bottomY);
            if (parent != null) {
                p.set(0, bottomY);
                parent.stageToLocalCoordinates(p);
                actor.setY(p.y);
            } else {
                actor.setY(bottomY);
            }
        } else if (isBottom) {
            if (parent != null) {
                p.set(0, bottomY);
                parent.stageToLocalCoordinates(p);
                actor.setY(p.y);
            } else {
                actor.setY(bottomY);
            }
        } else if (isTop) {
            if (parent != null) {
                p.set(0, topY - actor.getHeight());
                parent.stageToLocalCoordinates(p);
                actor.setY(p.y);
            } else {
                actor.setY(topY - actor.getHeight());
            }
        }
        // Returns the scratch vector to its pool once every edge is applied.
        Pools.free(p);
    }
}
