package auth;

/**
 * 可审计接口<br>
 * 
 * 提供审计记录的名称和描述信息
 * 
 */
public interface Auditable {
	
	/**
	 * 获取审计事件的名称
	 */
	String getAuditName();
	
	/**
	 * 获取审计描述
	 */
	String getAuditDescription();

}
