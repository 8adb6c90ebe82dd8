/**
 * Holds integer constants named CODE_n, each equal to n for 1 through 108, along with three names
 * for 0 and two names, CODE_109A and CODE_109B, for 109. Because values repeat, those names cannot
 * be told apart at runtime and cannot serve together as case labels in one switch. All are static
 * final ints set to literals, so Java inlines them into the classes that use them; changing a
 * value means recompiling those classes as well.
 */
public final class Codes {

	public final static int CODE_109A = 109;
	public final static int CODE_109B = 109;
	public final static int CODE_0 = 0;
	public final static int CODE_0B = 0;
	public final static int CODE_0C = 0;

	/** CODE_1 = 1 */
	public final static int CODE_1 = 1;

	/** CODE_2 = 2 */
	public final static int CODE_2 = 2;

	/** CODE_3 = 3 */
	public final static int CODE_3 = 3;

	/** CODE_4 = 4 */
	public final static int CODE_4 = 4;

	/** CODE_5 = 5 */
	public final static int CODE_5 = 5;

	/** CODE_6 = 6 */
	public final static int CODE_6 = 6;

	/** CODE_7 = 7 */
	public final static int CODE_7 = 7;

	/** CODE_8 = 8 */
	public final static int CODE_8 = 8;

	/** CODE_9 = 9 */
	public final static int CODE_9 = 9;

	/** CODE_10 = 10 */
	public final static int CODE_10 = 10;

	/** CODE_11 = 11 */
	public final static int CODE_11 = 11;

	/** CODE_12 = 12 */
	public final static int CODE_12 = 12;

	/** CODE_13 = 13 */
	public final static int CODE_13 = 13;

	/** CODE_14 = 14 */
	public final static int CODE_14 = 14;

	/** CODE_15 = 15 */
	public final static int CODE_15 = 15;

	/** CODE_16 = 16 */
	public final static int CODE_16 = 16;

	/** CODE_17 = 17 */
	public final static int CODE_17 = 17;

	/** CODE_18 = 18 */
	public final static int CODE_18 = 18;

	/** CODE_19 = 19 */
	public final static int CODE_19 = 19;

	/** CODE_20 = 20 */
	public final static int CODE_20 = 20;

	/** CODE_21 = 21 */
	public final static int CODE_21 = 21;

	/** CODE_22 = 22 */
	public final static int CODE_22 = 22;

	/** CODE_23 = 23 */
	public final static int CODE_23 = 23;

	/** CODE_24 = 24 */
	public final static int CODE_24 = 24;

	/** CODE_25 = 25 */
	public final static int CODE_25 = 25;

	/** CODE_26 = 26 */
	public final static int CODE_26 = 26;

	/** CODE_27 = 27 */
	public final static int CODE_27 = 27;

	/** CODE_28 = 28 */
	public final static int CODE_28 = 28;

	/** CODE_29 = 29 */
	public final static int CODE_29 = 29;

	/** CODE_30 = 30 */
	public final static int CODE_30 = 30;

	/** CODE_31 = 31 */
	public final static int CODE_31 = 31;

	/** CODE_32 = 32 */
	public final static int CODE_32 = 32;

	/** CODE_33 = 33 */
	public final static int CODE_33 = 33;

	/** CODE_34 = 34 */
	public final static int CODE_34 = 34;

	/** CODE_35 = 35 */
	public final static int CODE_35 = 35;

	/** CODE_36 = 36 */
	public final static int CODE_36 = 36;

	/** CODE_37 = 37 */
	public final static int CODE_37 = 37;

	/** CODE_38 = 38 */
	public final static int CODE_38 = 38;

	/** CODE_39 = 39 */
	public final static int CODE_39 = 39;

	/** CODE_40 = 40 */
	public final static int CODE_40 = 40;

	/** CODE_41 = 41 */
	public final static int CODE_41 = 41;

	/** CODE_42 = 42 */
	public final static int CODE_42 = 42;

	/** CODE_43 = 43 */
	public final static int CODE_43 = 43;

	/** CODE_44 = 44 */
	public final static int CODE_44 = 44;

	/** CODE_45 = 45 */
	public final static int CODE_45 = 45;

	/** CODE_46 = 46 */
	public final static int CODE_46 = 46;

	/** CODE_47 = 47 */
	public final static int CODE_47 = 47;

	/** CODE_48 = 48 */
	public final static int CODE_48 = 48;

	/** CODE_49 = 49 */
	public final static int CODE_49 = 49;

	/** CODE_50 = 50 */
	public final static int CODE_50 = 50;

	/** CODE_51 = 51 */
	public final static int CODE_51 = 51;

	/** CODE_52 = 52 */
	public final static int CODE_52 = 52;

	/** CODE_53 = 53 */
	public final static int CODE_53 = 53;

	/** CODE_54 = 54 */
	public final static int CODE_54 = 54;

	/** CODE_55 = 55 */
	public final static int CODE_55 = 55;

	/** CODE_56 = 56 */
	public final static int CODE_56 = 56;

	/** CODE_57 = 57 */
	public final static int CODE_57 = 57;

	/** CODE_58 = 58 */
	public final static int CODE_58 = 58;

	/** CODE_59 = 59 */
	public final static int CODE_59 = 59;

	/** CODE_60 = 60 */
	public final static int CODE_60 = 60;

	/** CODE_61 = 61 */
	public final static int CODE_61 = 61;

	/** CODE_62 = 62 */
	public final static int CODE_62 = 62;

	/** CODE_63 = 63 */
	public final static int CODE_63 = 63;

	/** CODE_64 = 64 */
	public final static int CODE_64 = 64;

	/** CODE_65 = 65 */
	public final static int CODE_65 = 65;

	/** CODE_66 = 66 */
	public final static int CODE_66 = 66;

	/** CODE_67 = 67 */
	public final static int CODE_67 = 67;

	/** CODE_68 = 68 */
	public final static int CODE_68 = 68;

	/** CODE_69 = 69 */
	public final static int CODE_69 = 69;

	/** CODE_70 = 70 */
	public final static int CODE_70 = 70;

	/** CODE_71 = 71 */
	public final static int CODE_71 = 71;

	/** CODE_72 = 72 */
	public final static int CODE_72 = 72;

	/** CODE_73 = 73 */
	public final static int CODE_73 = 73;

	/** CODE_74 = 74 */
	public final static int CODE_74 = 74;

	/** CODE_75 = 75 */
	public final static int CODE_75 = 75;

	/** CODE_76 = 76 */
	public final static int CODE_76 = 76;

	/** CODE_77 = 77 */
	public final static int CODE_77 = 77;

	/** CODE_78 = 78 */
	public final static int CODE_78 = 78;

	/** CODE_79 = 79 */
	public final static int CODE_79 = 79;

	/** CODE_80 = 80 */
	public final static int CODE_80 = 80;

	/** CODE_81 = 81 */
	public final static int CODE_81 = 81;

	/** CODE_82 = 82 */
	public final static int CODE_82 = 82;

	/** CODE_83 = 83 */
	public final static int CODE_83 = 83;

	/** CODE_84 = 84 */
	public final static int CODE_84 = 84;

	/** CODE_85 = 85 */
	public final static int CODE_85 = 85;

	/** CODE_86 = 86 */
	public final static int CODE_86 = 86;

	/** CODE_87 = 87 */
	public final static int CODE_87 = 87;

	/** CODE_88 = 88 */
	public final static int CODE_88 = 88;

	/** CODE_89 = 89 */
	public final static int CODE_89 = 89;

	/** CODE_90 = 90 */
	public final static int CODE_90 = 90;

	/** CODE_91 = 91 */
	public final static int CODE_91 = 91;

	/** CODE_92 = 92 */
	public final static int CODE_92 = 92;

	/** CODE_93 = 93 */
	public final static int CODE_93 = 93;

	/** CODE_94 = 94 */
	public final static int CODE_94 = 94;

	/** CODE_95 = 95 */
	public final static int CODE_95 = 95;

	/** CODE_96 = 96 */
	public final static int CODE_96 = 96;

	/** CODE_97 = 97 */
	public final static int CODE_97 = 97;

	/** CODE_98 = 98 */
	public final static int CODE_98 = 98;

	/** CODE_99 = 99 */
	public final static int CODE_99 = 99;

	/** CODE_100 = 100 */
	public final static int CODE_100 = 100;

	/** CODE_101 = 101 */
	public final static int CODE_101 = 101;

	/** CODE_102 = 102 */
	public final static int CODE_102 = 102;

	/** CODE_103 = 103 */
	public final static int CODE_103 = 103;

	/** CODE_104 = 104 */
	public final static int CODE_104 = 104;

	/** CODE_105 = 105 */
	public final static int CODE_105 = 105;

	/** CODE_106 = 106 */
	public final static int CODE_106 = 106;

	/** CODE_107 = 107 */
	public final static int CODE_107 = 107;

	/** CODE_108 = 108 */
	public final static int CODE_108 = 108;

}
