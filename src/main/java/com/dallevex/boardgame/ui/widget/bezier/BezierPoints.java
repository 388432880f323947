/*
 * Holds the ordered points that animateWithBezier hands to the animator as keyframes.
 */
package com.dallevex.boardgame.ui.widget.bezier;

import java.util.Collection;
import java.util.List;

public class BezierPoints {

    private List<ControlPoint> points;

    public Collection<ControlPoint> getPoints() {
        return points;
    }
}
