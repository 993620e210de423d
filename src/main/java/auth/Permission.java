/*
 * Function permission made of a function name and a comma-separated list of actions. implies holds
 * when the names match and every requested action is among the held ones after trimming. equals
 * and hashCode compare the raw action string instead.
 */
package auth;

import java.util.Arrays;
import java.util.List;

/**
 * 功能权限<br>
 * 
 * 以功能名称和逗号分隔的操作表示<br>
 * 名称相同且所求操作都已持有时蕴含
 * 
 */
public class Permission extends java.security.Permission {
	
	private static final long serialVersionUID = -2291746251376450876L;
	
	/**
	 * 操作
	 * 
	 */
	private String actions;

	/**
	 * 功能权限
	 * 
	 * @param name 功能名称
	 * @param actions 操作，多个以逗号分隔
	 */
	public Permission(String name, String actions) {
		super(name);
		// Null becomes empty, so a request with no actions is implied by any held permission of
		// the same name.
		this.actions = actions == null ? "" : actions;
	}
	
	/**
	 * 操作列表
	 * 
	 */
	private List<String> actionList() {
		// The list from Arrays.asList is fixed-size but allows set, so trimming in place works:
		// "del, insert" becomes [del, insert].
		List<String> list = Arrays.asList(actions.split(","));
		for(int i = 0; i < list.size(); i++) {
			list.set(i, list.get(i).trim());
		}
		return list;
	}

	@Override
	public boolean implies(java.security.Permission permission) {
		if(!(permission instanceof Permission) || !getName().equals(permission.getName())) {
			return false;
		}
		Permission p = (Permission)permission;
		// 不求操作时只需名称相同
		return p.actions.length() == 0 || actionList().containsAll(p.actionList());
	}

	@Override
	public boolean equals(Object obj) {
		// Order and spacing count here: "insert,del" and "del, insert" imply each other but are
		// not equal.
		return obj instanceof Permission && getName().equals(((Permission)obj).getName()) && actions.equals(((Permission)obj).actions);
	}

	@Override
	public int hashCode() {
		return getName().hashCode() ^ actions.hashCode();
	}

	@Override
	public String getActions() {
		return actions;
	}

}
