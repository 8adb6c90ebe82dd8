package app.audio;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The engine's image store and draw queue. Image i is named by line i of /file.bin and loaded
 * once on first use. SpriteDrawer fills one slot of the queue arrays per entry, in world
 * coordinates; flush draws the entries in ascending priLevel (queue order among equals), shifted
 * by the camera viewX/viewY, then empties the queue.
 */
public class ResourceLoader
{
	// queue entries, one slot each (see SpriteDrawer)
	public static short[] imageIndex, posX, posY, srcX, srcY, srcWidth, srcHeight, width, height, startAngle, arcAngle, priLevel, drawType;
	public static int[] color, anchor;
	public static String[] texts;
	public static boolean[] filled;
	public static byte[] flipMethod;
	// slots in the order they were queued since the last flush; writeIndex is the next slot
	public static int[] drawOrder;
	public static int writeIndex, drawCount, capacity;
	// when set, SpriteDrawer.drawFrame keeps transform 4 for pieces stored with code 5
	public static boolean keepMirrorRot270;
	// camera: world position of the top left corner of the 320x240 view
	public static int viewX, viewY;
	// margins around the 320x240 view on a larger canvas
	public static int extraWidth, extraHeight;
	public static int[] colors;
	// imgs[i] is image i once loaded, imgData[i] its name; imgIndex[0..loadedCount) lists the loaded ones
	public static Image[] imgs;
	public static String[] imgData;
	public static int[] imgIndex;
	public static int loadedCount;
	// distinct tile values of the map last loaded (BattleController.loadMap)
	public static int[] tileIndex;

	public static void init(int w, int h, int cap, String[] names, boolean mirrorRot270)
	{
		capacity = cap;
		imageIndex = new short[cap];
		posX = new short[cap];
		posY = new short[cap];
		srcX = new short[cap];
		srcY = new short[cap];
		srcWidth = new short[cap];
		srcHeight = new short[cap];
		width = new short[cap];
		height = new short[cap];
		startAngle = new short[cap];
		arcAngle = new short[cap];
		priLevel = new short[cap];
		drawType = new short[cap];
		color = new int[cap];
		anchor = new int[cap];
		texts = new String[cap];
		filled = new boolean[cap];
		flipMethod = new byte[cap];
		drawOrder = new int[cap];
		writeIndex = drawCount = 0;
		imgData = names;
		imgs = new Image[names.length];
		imgIndex = new int[names.length];
		loadedCount = 0;
		extraWidth = (w - 320) / 2;
		extraHeight = (h - 240) / 2;
		keepMirrorRot270 = mirrorRot270;
	}

	public static Image getImage(int i)
	{
		if (imgs[i] == null)
		{
			try
			{
				imgs[i] = Image.createImage(ResourceLoader.class.getResourceAsStream("/" + imgData[i] + ".png"));
				imgIndex[loadedCount++] = i;
			}
			catch (IOException e)
			{
				System.out.println("image load error:" + i + " " + imgData[i]);
			}
		}
		return imgs[i];
	}

	// lets every loaded image go; the next getImage loads it again
	public static void releaseImages()
	{
		while (loadedCount > 0)
		{
			imgs[imgIndex[--loadedCount]] = null;
		}
	}

	public static void clearCache()
	{
		releaseImages();
		drawCount = writeIndex = 0;
	}

	public static void setOrigin(int x, int y)
	{
		viewX = x;
		viewY = y;
	}

	public static void setTileIndex(int[] tiles, int phase)
	{
		tileIndex = tiles;
	}

	public static DataInputStream openStream(String path)
	{
		return new DataInputStream(ResourceLoader.class.getResourceAsStream(path));
	}

	// moves p back by size (far edge bit) or size / 2 (middle bit) of the MIDP anchor a
	static int place(int p, int size, int a, int far, int mid)
	{
		return (a & far) != 0 ? p - size : (a & mid) != 0 ? p - size / 2 : p;
	}

	// whether the w x h box anchored at world (x, y) meets the view; an empty box never does
	public static boolean isVisible(int x, int y, int w, int h, int a)
	{
		return w > 0 && h > 0 && intersects(place(x, w, a, Graphics.RIGHT, Graphics.HCENTER), place(y, h, a, Graphics.BOTTOM, Graphics.VCENTER), w, h, viewX, viewY, 320, 240);
	}

	public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
	{
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	// the attacker's attack box against the defender's body box, from their current frames
	public static boolean overlaps(BaseGame attacker, BaseGame defender)
	{
		int[] attackBox = attacker.spanA, bodyBox = defender.spanB;
		return attackBox[2] != 0 && intersects(attacker.renderX + attackBox[0], attacker.renderY + attackBox[1], attackBox[2], attackBox[3],
				defender.renderX + bodyBox[0], defender.renderY + bodyBox[1], bodyBox[2], bodyBox[3]);
	}

	public static void flush(Graphics g)
	{
		// stable insertion sort of the queued slots by priLevel
		for (int n = 1; n < drawCount; n++)
		{
			int e = drawOrder[n], j = n;
			for (; j > 0 && priLevel[drawOrder[j - 1]] > priLevel[e]; j--)
			{
				drawOrder[j] = drawOrder[j - 1];
			}
			drawOrder[j] = e;
		}
		for (int n = 0; n < drawCount; n++)
		{
			int i = drawOrder[n], a = anchor[i], w = width[i], h = height[i];
			int x = posX[i] - viewX, y = posY[i] - viewY;
			g.setColor(color[i]);
			if (drawType[i] == 4)
			{
				g.drawString(texts[i], x, y, a);
				continue;
			}
			if (drawType[i] == 5 || drawType[i] == 9)
			{
				g.drawRegion(getImage(imageIndex[i]), srcX[i], srcY[i], srcWidth[i], srcHeight[i], flipMethod[i], x, y, a);
				continue;
			}
			x = place(x, w, a, Graphics.RIGHT, Graphics.HCENTER);
			y = place(y, h, a, Graphics.BOTTOM, Graphics.VCENTER);
			switch (drawType[i])
			{
				case 0: // round rect, arc width and height queued as the angles
					if (filled[i]) g.fillRoundRect(x, y, w, h, startAngle[i], arcAngle[i]);
					else g.drawRoundRect(x, y, w, h, startAngle[i], arcAngle[i]);
					break;
				case 1:
					if (filled[i]) g.fillRect(x, y, w, h);
					else g.drawRect(x, y, w, h);
					break;
				case 2:
					if (filled[i]) g.fillArc(x, y, w, h, startAngle[i], arcAngle[i]);
					else g.drawArc(x, y, w, h, startAngle[i], arcAngle[i]);
					break;
			}
		}
		drawCount = writeIndex = 0;
	}

	public static void drawString(Graphics g, String text, int x, int y, int a, int rgb)
	{
		g.setColor(rgb);
		g.drawString(text, x, y, a);
	}

	// draws a region of image img on g at once; the last four arguments are unused (0 at the one caller)
	public static void drawRegion(Graphics g, int img, int x, int y, int sx, int sy, int w, int h, int a, int transform, int p1, int p2, boolean p3, int p4)
	{
		g.drawRegion(getImage(img), sx, sy, w, h, transform, x, y, a);
	}
}
