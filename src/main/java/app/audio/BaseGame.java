/*
 * Base state for game objects: public mutable fields for position, previous position, speed,
 * acceleration, box, animation frame, timers, health and rendering, which other code reads and
 * writes directly. It also holds byte id constants and one static helper, computeFrameBox. That
 * helper turns one frame record from a short table into an x, y, width, height box, mirroring it
 * horizontally when polarity is false.
 */
package app.audio;

public abstract class BaseGame {
	
	/**
	 * Byte id constants; the numbering skips several values, so code that compares against them
	 * cannot assume a continuous range.
	 */
	public static final byte ID_0 = 0;
    public static final byte ID_1 = 1;
    public static final byte ID_2 = 2;
    public static final byte ID_3 = 3;
    public static final byte ID_4 = 4;
    public static final byte ID_5 = 5;
    public static final byte ID_6 = 6;
    public static final byte ID_7 = 7;
    public static final byte ID_8 = 8;
    public static final byte ID_9 = 9;
    public static final byte ID_10 = 10;
    public static final byte ID_11 = 11;
    public static final byte ID_12 = 12;
    public static final byte ID_13 = 13;
    public static final byte ID_14 = 14;
    public static final byte ID_15 = 15;
    public static final byte ID_17 = 17;
    public static final byte ID_18 = 18;
    public static final byte ID_19 = 19;
    public static final byte ID_20 = 20;
    public static final byte ID_21 = 21;
    public static final byte ID_22 = 22;
    public static final byte ID_23 = 23;
    public static final byte ID_24 = 24;
    public static final byte ID_25 = 25;
    public static final byte ID_28 = 28;
    public static final byte ID_29 = 29;
    public static final byte ID_30 = 30;
    public static final byte ID_31 = 31;
    public static final byte ID_32 = 32;
    public static final byte ID_35 = 35;
    public static final byte ID_36 = 36;
    public static final byte ID_37 = 37;
    public static final byte ID_38 = 38;
    public static final byte ID_39 = 39;
    public static final byte ID_40 = 40;
    public static final byte ID_45 = 45;
    public static final byte ID_42 = 42;
    public static final byte ID_43 = 43;
    public static final byte ID_44 = 44;
    public static final byte ID_45_DUP = 45;
    public static final byte ID_46 = 46;
    public static final byte ID_51 = 51;
    public static final byte ID_52 = 52;
    public static final byte ID_53 = 53;
    public static final byte ID_54 = 54;
    public static final byte ID_55 = 55;
    public static final byte ID_56 = 56;
    public static final byte ID_57 = 57;
    public static final byte ID_58 = 58;
    public static final byte ID_59 = 59;
    public static final byte ID_60 = 60;
    public static final byte ID_60_DUP = 60;
    public static final byte ID_61 = 61;
    public static final byte ID_62 = 62;
    public static final byte ID_63 = 63;
    public static final byte ID_64 = 64;
    public static final byte ID_65 = 65;
    public static final byte ID_66 = 66;
    public static final byte ID_67 = 67;
    public static final byte ID_69 = 69;
    public static final byte ID_71 = 71;
    public static final byte ID_72 = 72;
    public static final byte ID_73 = 73;
    public static final byte ID_74 = 74;
    public static final byte ID_75 = 75;
		
    public byte actorType;
    public int posX;
    public int posY;
	public int prevX;
    public int prevY;
    public int speedX;
    public int speedY;
    public int accelX;
    public int accelY;
    public int boxLeft;
    public int boxTop;
    public int width;
    public int height;
    public int frameIndex;
    public int frameCount;
    /**
     * Both start as null and this class never assigns them, so any read needs a null check until
     * something sets them.
     */
    public int[] frameXs = null;
    public int[] frameYs = null;
    public byte[][] frameTable;
    public short[][] gridTable;
    public int timer = 0;
    public int timerLimit = 40;
    public int step = 1;
    public int health;
    public int maxHp;
    public int damage;
    public int score;
    public int targetX;
    public int targetY;
    public int offsetX;
    public int offsetY;
    public int animId;
    public int animationTick;
    public int delay;
    public int counter;
    public int phase;
    public byte action;
    public byte previousState;
    public byte direction;
    public byte layer;
    public boolean dying = false;
    public boolean visible = true;
    public boolean flipped;
    public int renderX;
    public int renderY;
    // attack box and body box of the current frame, as computeFrameBox gives them (Actor.loadFrameData)
    public int[] spanA, spanB;
    public int minX;
    public int maxX;
    public int minY;
    public int maxY;
    public boolean onGround;
    public int jumpPower;
    public int gravity;
    public int weight;
    public short spriteId;
    public short paletteId;
    public int walkSpeed = 6;
    public int walkSpeedY = 6;

	/**
	 * Each frame index owns eight consecutive shorts in mf, read as two corner sets (x1, y1, x2,
	 * y2): the first at offset 0, the second at offset 4 when hitbox is true. mf must hold at
	 * least idx * 8 + 8 entries, or the indexing throws.
	 */
	public static final int[] computeFrameBox(
			short[] mf, int idx, boolean hitbox, boolean polarity, int[] out)
	{
		int offset = 0;
		if (hitbox)
			offset = 4;
		// The caller's array is reused only when it has exactly four slots; otherwise a new one is
		// returned, so callers must keep the return value.
		if (out == null || out.length != 4)
			out = new int[4];
		// check polarity to flip frames
		out[0] = mf[offset + idx * 8] + (polarity ? 0 : Math.abs(mf[offset + idx * 8 + 0]-mf[offset + idx * 8 + 2]));
		out[1] = mf[offset + idx * 8 + 1];
		// Width and height are absolute differences, so they are never negative: x1=2, x2=10, y1=3
		// and y2=7 give width 8 and height 4. out[1] keeps y1 in both polarities.
		out[2] = Math.abs(mf[offset + idx * 8 + 0] - mf[offset + idx * 8 + 2]);
		out[3] = Math.abs(mf[offset + idx * 8 + 1] - mf[offset + idx * 8 + 3]);
		// Only x is mirrored; y and both sizes stay the same whichever way the frame faces.
		if(!polarity)
			out[0] = -out[0];
		return out;
	}

}
