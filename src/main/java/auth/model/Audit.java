/*
 * Plain serializable audit row with an id, type, source, message, login, name and time.
 */
package auth.model;

import java.io.Serializable;

/**
 * 审计记录
 * 
 */
public class Audit implements Serializable {
	private static final long serialVersionUID = -4011843960722164735L;
	public Long id;
	public String type;
	public String source;
	public String message;
	public String login;
	public String name;
	public String time;
}
