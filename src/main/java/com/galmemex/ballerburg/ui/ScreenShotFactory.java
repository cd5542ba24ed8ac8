package com.galmemex.ballerburg.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.ScreenUtils;
import com.galmemex.ballerburg.util.BBLogger;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ScreenShotFactory {

	/**
	 * The counter is static and never reset, so suffixes keep rising across calls and names.
	 */
	private static int counter = 1;

	public static void saveScreenshot(String name) {
		try {
			FileHandle fh = new FileHandle(name + ".png");
			// Pick a free file name by appending a running number
			while (fh.exists()) {
				fh = new FileHandle(name + counter++ + ".png");
			}
			// The frame buffer returns its rows bottom-up, so yDown flips them for the image file.
			Pixmap pixmap = getScreenshot(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
			try {
				PixmapIO.writePNG(fh, pixmap);
			} finally {
				pixmap.dispose();
			}
		} catch (Exception exc) {
			BBLogger.e("save screenshot " + name, exc);
		}
	}

	private static Pixmap getScreenshot(int x, int y, int w, int h, boolean yDown) {
		final Pixmap pixmap = ScreenUtils.getFrameBufferPixmap(x, y, w, h);

		if (yDown) {
			// Flip the pixmap upside down
			ByteBuffer pixels = pixmap.getPixels();
			// 4 bytes per RGBA pixel; for example, a width of 800 gives 3200 bytes per line.
			int numBytes = w * h * 4;
			byte[] lines = new byte[numBytes];
			int numBytesPerLine = w * 4;
			for (int i = 0; i < h; i++) {
				((Buffer) pixels).position((h - i - 1) * numBytesPerLine);
				pixels.get(lines, i * numBytesPerLine, numBytesPerLine);
			}
			((Buffer) pixels).clear();
			// The buffer is cleared before the put to write from the start, and again afterwards
			// so readers see all of it.
			pixels.put(lines);
			((Buffer) pixels).clear();
		}

		return pixmap;
	}
}
