/*
 * Animation and hit tables of the battle sprites, filled by loadTables() from /dat/sprites.txt.
 * In that file a line holding a field name starts the table; each following line is one row of
 * comma-separated numbers (a lone "," is an empty row); lines starting with # are comments.
 * Frame tables (spriteDataN, formationTable; byte rows): action, next action, then one frame per
 * tick, see Actor.advanceFrame. Sheet tables (short rows): row 0 the pieces as x, y, w, h in the
 * image; row 1 eight shorts per frame, the body box then the attack box, each as left, top,
 * right, bottom from the sprite's foot point, see BaseGame.computeFrameBox (a zero-width attack box
 * never hits); row 2 + f frame f as piece, flip code, x offset, y offset for each piece, see
 * SpriteDrawer.drawFrame.
 */
import java.util.Hashtable;
import java.util.Vector;

import app.audio.SpriteDrawer;

public class SpriteData {
	public static byte[][] spriteData1, spriteData2, spriteData3, spriteData4, spriteData5, spriteData6, spriteData7,
			spriteData8, spriteData9, spriteData10, spriteData11, spriteData12, spriteData13, spriteData14, spriteData15,
			spriteData16, spriteData17, spriteData18, spriteData19, spriteData20, spriteData21, spriteData22, spriteData23,
			spriteData24, spriteData25, spriteData26, spriteData27, spriteData28, spriteData29, spriteData30, spriteData31,
			spriteData32, formationTable;
	public static short[][] gridTable0, gridTable1, gridTable3, gridTable4, gridTable5, gridTable6, gridTable7,
			gridTable8, gridTable9, eventTable0, eventTable1, eventTable3, eventTable4, eventTable5, eventTable6,
			eventTable7, eventTable8, eventTable9, eventTable10, eventTable11, eventTable12, eventTable14, eventTable15,
			elderTable, bankTable0, bankTable1, bankTable3, bankTable4, bankTable5, image2Frames, image17Frames,
			image20Frames, image31Frames, image34Frames, image37Frames, image38Frames, image39Frames, image87Frames,
			image95Frames, image96Frames, image97Frames, image98Frames, image99Frames, image100Frames, image101Frames,
			helpTable;

	public static void loadTables() {
		String[] lines = SpriteDrawer.split(SpriteDrawer.readText("dat/sprites.txt", false), "\n");
		Hashtable t = new Hashtable();
		Vector rows = null;
		for (int i = 0; i < lines.length; i++) {
			char c = lines[i].charAt(0);
			if (c == '#') {
				continue;
			}
			if (Character.isLowerCase(c)) {
				rows = new Vector();
				t.put(lines[i], rows);
				continue;
			}
			String[] cells = SpriteDrawer.split(lines[i], ",");
			short[] row = new short[cells.length];
			for (int j = 0; j < cells.length; j++) {
				row[j] = (short) Integer.parseInt(cells[j]);
			}
			rows.addElement(row);
		}
		spriteData1 = bytes(t, "spriteData1");
		spriteData2 = bytes(t, "spriteData2");
		spriteData3 = bytes(t, "spriteData3");
		spriteData4 = bytes(t, "spriteData4");
		spriteData5 = bytes(t, "spriteData5");
		spriteData6 = bytes(t, "spriteData6");
		spriteData7 = bytes(t, "spriteData7");
		spriteData8 = bytes(t, "spriteData8");
		spriteData9 = bytes(t, "spriteData9");
		spriteData10 = bytes(t, "spriteData10");
		spriteData11 = bytes(t, "spriteData11");
		spriteData12 = bytes(t, "spriteData12");
		spriteData13 = bytes(t, "spriteData13");
		spriteData14 = bytes(t, "spriteData14");
		spriteData15 = bytes(t, "spriteData15");
		spriteData16 = bytes(t, "spriteData16");
		spriteData17 = bytes(t, "spriteData17");
		spriteData18 = bytes(t, "spriteData18");
		spriteData19 = bytes(t, "spriteData19");
		spriteData20 = bytes(t, "spriteData20");
		spriteData21 = bytes(t, "spriteData21");
		spriteData22 = bytes(t, "spriteData22");
		spriteData23 = bytes(t, "spriteData23");
		spriteData24 = bytes(t, "spriteData24");
		spriteData25 = bytes(t, "spriteData25");
		spriteData26 = bytes(t, "spriteData26");
		spriteData27 = bytes(t, "spriteData27");
		spriteData28 = bytes(t, "spriteData28");
		spriteData29 = bytes(t, "spriteData29");
		spriteData30 = bytes(t, "spriteData30");
		spriteData31 = bytes(t, "spriteData31");
		spriteData32 = bytes(t, "spriteData32");
		formationTable = bytes(t, "formationTable");
		gridTable0 = shorts(t, "gridTable0");
		gridTable1 = shorts(t, "gridTable1");
		gridTable3 = shorts(t, "gridTable3");
		gridTable4 = shorts(t, "gridTable4");
		gridTable5 = shorts(t, "gridTable5");
		gridTable6 = shorts(t, "gridTable6");
		gridTable7 = shorts(t, "gridTable7");
		gridTable8 = shorts(t, "gridTable8");
		gridTable9 = shorts(t, "gridTable9");
		eventTable0 = shorts(t, "eventTable0");
		eventTable1 = shorts(t, "eventTable1");
		eventTable3 = shorts(t, "eventTable3");
		eventTable4 = shorts(t, "eventTable4");
		eventTable5 = shorts(t, "eventTable5");
		eventTable6 = shorts(t, "eventTable6");
		eventTable7 = shorts(t, "eventTable7");
		eventTable8 = shorts(t, "eventTable8");
		eventTable9 = shorts(t, "eventTable9");
		eventTable10 = shorts(t, "eventTable10");
		eventTable11 = shorts(t, "eventTable11");
		eventTable12 = shorts(t, "eventTable12");
		eventTable14 = shorts(t, "eventTable14");
		eventTable15 = shorts(t, "eventTable15");
		elderTable = shorts(t, "elderTable");
		bankTable0 = shorts(t, "bankTable0");
		bankTable1 = shorts(t, "bankTable1");
		bankTable3 = shorts(t, "bankTable3");
		bankTable4 = shorts(t, "bankTable4");
		bankTable5 = shorts(t, "bankTable5");
		image2Frames = shorts(t, "image2Frames");
		image17Frames = shorts(t, "image17Frames");
		image20Frames = shorts(t, "image20Frames");
		image31Frames = shorts(t, "image31Frames");
		image34Frames = shorts(t, "image34Frames");
		image37Frames = shorts(t, "image37Frames");
		image38Frames = shorts(t, "image38Frames");
		image39Frames = shorts(t, "image39Frames");
		image87Frames = shorts(t, "image87Frames");
		image95Frames = shorts(t, "image95Frames");
		image96Frames = shorts(t, "image96Frames");
		image97Frames = shorts(t, "image97Frames");
		image98Frames = shorts(t, "image98Frames");
		image99Frames = shorts(t, "image99Frames");
		image100Frames = shorts(t, "image100Frames");
		image101Frames = shorts(t, "image101Frames");
		helpTable = shorts(t, "helpTable");
	}

	/** The named table's rows. */
	static short[][] shorts(Hashtable t, String name) {
		Vector rows = (Vector) t.get(name);
		short[][] table = new short[rows.size()][];
		rows.copyInto(table);
		return table;
	}

	/** The named table's rows narrowed to bytes. */
	static byte[][] bytes(Hashtable t, String name) {
		short[][] rows = shorts(t, name);
		byte[][] table = new byte[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			table[i] = new byte[rows[i].length];
			for (int j = 0; j < rows[i].length; j++) {
				table[i][j] = (byte) rows[i][j];
			}
		}
		return table;
	}
}
