package com.ca.intertest.ui.lister.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Colours of the lister's scanners. The colours are shared by every scanner and disposed when the
 * plug-in stops.
 */
public class ColorProvider {
	public static final RGB KEYWORD_COLOR = new RGB(127, 0, 85);
	public static final RGB COMMENT_COLOR = new RGB(63, 127, 95);
	public static final RGB STRING_COLOR = new RGB(42, 0, 255);
	public static final RGB DEFAULT_COLOR = new RGB(0, 0, 0);

	/**
	 * Static, so every ColorProvider shares one cache. All access is guarded by the map's own
	 * lock.
	 */
	private static final Map<RGB, Color> colors = new HashMap<RGB, Color>();

	public Color getColor(RGB rgb) {
		synchronized (colors) {
			Color color = colors.get(rgb);
			if (color == null) {
				color = new Color(Display.getCurrent(), rgb);
				colors.put(rgb, color);
			}
			return color;
		}
	}

	/**
	 * Disposes every colour handed out.
	 */
	public static void dispose() {
		synchronized (colors) {
			for (Color color : colors.values())
				color.dispose();
			// Cleared after disposal, so a later getColor makes a new colour instead of returning
			// a disposed one.
			colors.clear();
		}
	}
}
