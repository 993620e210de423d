package auth;

/**
 * 验证配置常量
 * 
 */
public class AuthConstants {
	
	/**
	 * 安全票据键名<br>
	 * 
	 * 票据和主体必须同时存在<br>
	 * 验证才算通过
	 */
	public static final String TICKET_KEY = "ticket";
	
	/**
	 * 安全主体键名<br>
	 * 
	 * 主体对象不能在应用之间直接传递<br>
	 * 因此以序列化形式保存
	 */
	public static final String SUBJECT_KEY = "subject";

}
