/*
 * Declares byte event codes from -3 upward, which are implicitly public static final, plus one
 * callback, onEvent. Because onEvent takes no argument, the code of an event is not carried by the
 * call itself.
 */
package app.audio;

public interface GameListener
{
	
	byte
		EVENT_NEG3 = -3,
		EVENT_NEG2 = -2,
		EVENT_NEG1 = -1,
		EVENT_0    = 0,
		EVENT_1    = 1,
		EVENT_2    = 2,
		EVENT_3    = 3,
		EVENT_4    = 4,
		EVENT_5    = 5,
		EVENT_6    = 6,
		EVENT_7    = 7,
		EVENT_8    = 8,
		EVENT_9    = 9,
		EVENT_10   = 10,
		EVENT_11   = 11,
		EVENT_12   = 12,
		EVENT_14   = 14,
		EVENT_15   = 15,
		EVENT_16   = 16,
		EVENT_17   = 17,
		EVENT_18   = 18,
		EVENT_19   = 19,
		EVENT_20   = 20,
		EVENT_21   = 21,
		EVENT_22   = 22,
		EVENT_23   = 23,
		EVENT_30   = 30,
		EVENT_33   = 33,
		EVENT_34   = 34,
		EVENT_35   = 35,
		EVENT_36   = 36,
		EVENT_40   = 40,
		EVENT_42   = 42,
		EVENT_43   = 43,
		EVENT_44   = 44,

		EVENT_60   = 60,
		EVENT_61   = 61,
		EVENT_62   = 62,

		EVENT_70   = 70,
		EVENT_71   = 71,
		EVENT_73   = 73;
	
	/**
	 * Implementers get no event code or payload through this call.
	 */
	void onEvent();

}
