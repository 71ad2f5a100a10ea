package vn.com.garvador.bigfox.io.message.user.tags;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * CS tags are multiples of 16; most SC tags add 1 << 12 or 1 << 16 to the CS value.
 */
public class Tags {

	//CS
	public static final int CS_AUTO_MATCH = 2 << 4;//32	//Request AutoMatch
	public static final int CS_CANCEL_AUTO_MATCH = 3 << 4;//48	//Cancel AutoMatch
	public static final int CS_OUT_ROOM = 4 << 4;//64	//Out Room
	public static final int CS_UPDATE = 1 << 4;//Screen Update
	public static final int CS_COUNTRY = 5 << 4;//Replying with Country Info
	public static final int CS_LOSE = 6 << 4;//I Lose
	public static final int CS_PUT_LINE = 7 << 4;//I Put Line
	public static final int CS_REPLAY = 8 << 4;//I Replay
	public static final int CS_TIME_OUT = 9 << 4;//Time Out
	
	//SC
	public static final int SC_AUTO_MATCH = (1 << 16) + (2 << 4);//65568	//Reply AutoMatch
	/**
	 * Equals CS_CANCEL_AUTO_MATCH (48), so getTag(48) may return either name; getDeclaredFields
	 * has no fixed order.
	 */
	public static final int SC_CANCEL_AUTO_MATCH = 3 << 4;
	public static final int SC_OUT_ROOM = (1 << 12) + (4 << 4);	//Out Room for Opponent
	public static final int SC_UPDATE = (1 << 16) + (1 << 4);//Opponent Screen Update
	public static final int SC_COUNTRY = (1 << 12) + (5 << 4);//Opponent Country Info
	public static final int SC_LOSE = (1 << 12) + (6 << 4);//Opponent Lose
	public static final int SC_PUT_LINE = (1 << 12) + (7 << 4);//Opponent Put Line Info
	public static final int SC_REPLAY = (1 << 12) + (8 << 4);//Opponent Replay
	public static final int SC_DISCONNECT = (1 << 12) + (9 << 4);//Opponent Disconnect
	
	/**
	 * @return the name of the public static final int constant with this value, or "Unknown tag: " + tag
	 */
	public static String getTag(int tag)
	{
		Field[] fields = Tags.class.getDeclaredFields();
		for(Field field : fields)
		{
			// Only public static final int fields are compared.
			if(!Modifier.isPublic(field.getModifiers()) || !Modifier.isStatic(field.getModifiers()) || !Modifier.isFinal(field.getModifiers()) || field.getType() != (int.class))
			{
				continue;
			}
			
			try {
				// Static field, so the instance argument is null; the first equal value wins.
				if(field.getInt(null) == tag)
				{
					return field.getName();
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		// Values with no constant, such as 0, yield this text, never null.
		return "Unknown tag: " + tag;
	}
}
