/*
 * Builds GradientDrawable rounded rectangles filled with one solid color, passed as a two-stop
 * gradient of that same color. Corners come either from one radius or from an array of eight
 * radii. Both public methods go through buildStrokedGradient without a stroke and with no set
 * size.
 */
package com.drabetro.mobile.util;

import android.graphics.drawable.GradientDrawable;

public class ShapeUtils {
	public static GradientDrawable createCornerGradient(float conner,int color) {
		// Width and height of -1 leave the drawable without an intrinsic size, so it takes the
		// bounds of whatever view it is drawn in.
		return buildGradient(GradientDrawable.RECTANGLE, conner, -1, -1,
				GradientDrawable.Orientation.LEFT_RIGHT, new int[]{color, color});
	}
	
    private static GradientDrawable buildGradient(int shape, float rectCorner,
                                                  int width, int height, GradientDrawable.Orientation orientation,
                                                  int[] gradientColors) {
        // One radius is copied into the eight values GradientDrawable expects: an x and a y radius
        // for each corner, in the order top-left, top-right, bottom-right, bottom-left.
        return buildStrokedGradient(shape, new float[]{rectCorner, rectCorner, rectCorner, rectCorner, rectCorner, rectCorner, rectCorner, rectCorner}, width, height, orientation, gradientColors, null);
    }

    private static GradientDrawable buildStrokedGradient(int shape, float[] cornerRadii,
                                                         int width, int height, GradientDrawable.Orientation orientation,
                                                         int[] gradientColors, int[] strokeParams) {

        GradientDrawable result = new GradientDrawable();
        result.setOrientation(orientation);

        if (gradientColors != null) {
            result.setColors(gradientColors);
        }

        if (strokeParams != null) {
            // strokeParams is read as width then color and needs at least two entries.
            result.setStroke(strokeParams[0], strokeParams[1]);
        }

        result.setShape(shape);

        if (cornerRadii != null) {
            result.setCornerRadii(cornerRadii);
        }
        result.setSize(width, height);

        return result;

    }
	
	/**
	 * @param conner 圆角尺寸数组，必须8个
	 * @return GradientDrawable
	 */
	public static GradientDrawable createCornerGradientFromRadii(float[] conner,int color) {
		// conner must hold eight radii in the same corner order used above.
		return buildStrokedGradient(GradientDrawable.RECTANGLE, conner, -1, -1,
				GradientDrawable.Orientation.LEFT_RIGHT, new int[]{color, color}, null);
	}
}
