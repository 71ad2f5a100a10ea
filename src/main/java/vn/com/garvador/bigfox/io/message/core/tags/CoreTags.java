package vn.com.garvador.bigfox.io.message.core.tags;

/**
 * Message's tags used by BigFox core-system only
 */
public class CoreTags
{
	//CS:
	
	/**
	 * Reply to {@link SCPing}, contains client's time 
	 */
	public static final int CS_PING = 2;// second bit
	
	/**
	 * Contains Information of Client (device id, cpu, ram,...)
	 */
	public static final int CS_CLIENT_INFO = 3;
	
	
	//SC
	
	/**
	 * Request a validation code for client when logging in
	 */
	public static final int SC_VALIDATION_CODE = 1114112;
	
	/**
	 * This is a request from server to initialize client's session
	 */
	public static final int SC_INIT_SESSION = SC_VALIDATION_CODE|CS_CLIENT_INFO;
	
	/**
	 * This is the "Ping" message sent by Server
	 * 
	 * There are 2 options when used:
	 * <ul>
	 * <li>Used by client to calculate time difference and latency with Server</li>
	 * <li>Used by client for replying <code>idle message</code> for Server</li>
	 * </ul>
	 */
	public static final int SC_PING = SC_VALIDATION_CODE|CS_PING;
}
