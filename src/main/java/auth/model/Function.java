/*
 * Serializable function entry with display text, name and action, ordered by text, then name, then
 * action.
 */
package auth.model;

import java.io.Serializable;

/**
 * 功能<br>
 * 
 * 以显示文本、功能名称和操作依次排序
 * 
 */
public class Function implements Serializable, Comparable<Function> {
	private static final long serialVersionUID = 2850716193874005127L;
	public String text;
	public String name;
	public String action;
	@Override
	public int compareTo(Function o) {
		if (this==o) return 0;
		if (o==null) return 1;
		int result = compare(text, o.text);
		if (result==0) result = compare(name, o.name);
		if (result==0) result = compare(action, o.action);
		return result;
	}
	private static int compare(String s, String another) {
		// A null field compares as an empty string, so it sorts before any nonempty value.
		return (s==null ? "" : s).compareTo(another==null ? "" : another);
	}
}
