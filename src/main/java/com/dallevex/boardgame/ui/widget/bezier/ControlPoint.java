/*
 * Describes one animation keyframe: the position to reach, the segment type BezierEvaluator uses
 * to reach it, and the control coordinates that type needs.
 */
package com.dallevex.boardgame.ui.widget.bezier;

public class ControlPoint {

    public int type;
    public float x;
    public float y;
    public float ctrl1X;
    public float ctrl1Y;
    public float ctrl2X;
    public float ctrl2Y;

    /**
     * The control coordinates stay 0 until set through the public fields.
     */
    public ControlPoint(int type, float x, float y){
        this.x = x;
        this.y = y;
        this.type = type;
    }

    /**
     * Type 0 makes BezierEvaluator jump straight to this position.
     */
    public static ControlPoint of(float x, float y) {
        return new ControlPoint(0, x, y);
    }
}
