/*
 * Adds, deletes and lists roles. Inserts go through Hibernate, while deletes and queries run as
 * JDBC SQL against the ROLE table. Each method turns any exception into a status result instead of
 * throwing. The static templates come from the two-argument constructor, which must run before any
 * method is called.
 */
package role;

import auth.Audit;
import auth.AuditInterceptor;
import auth.model.Role;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class RoleService {
	private static HibernateTemplate hdao;
	private static JdbcTemplate jdao;

	public RoleService(HibernateTemplate hdao, JdbcTemplate jdao) {
		RoleService.hdao = hdao;
		RoleService.jdao = jdao;
	}

	public RoleService() {
	}

	/**
	 * 新增角色
	 * 
	 * @param name 角色名称
	 * @param description 角色描述
	 * @return 返回int类型结果，取值：0-新增角色成功，1-新增角色失败
	 */
	@Audit("信息")
	public static int insert(String name, String description) {
		int result = 0;
		try {
			// The new Role gets the current time as text, and its remaining five fields are null;
			// merge updates an existing entity whose identifier matches.
			hdao.merge(new Role(name, description, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), null, null, null, null, null));
		} catch (Exception e) {
			e.printStackTrace();
			result = 1;
		}
		return result;
	}

	/**
	 * 删除角色
	 * 
	 * @param name 角色名称
	 * @return 返回int类型结果，取值：0-删除角色成功，1-删除角色失败
	 */
	@Audit("信息")
	public static int del(String name) {
		int result = 0;
		try {
			// The affected-row count is not checked, so deleting a name that does not exist still
			// returns 0.
			jdao.update("delete [ROLE] where [NAME]=?", new Object[] { name });
			AuditInterceptor.audit("信息", "删除新角色{0}", name);
		} catch (Exception e) {
			e.printStackTrace();
			result = 1;
		}
		return result;
	}

	/**
	 * 查询角色
	 * 
	 * @param sqlwhere 查询条件
	 * @return 返回角色的JSON数组字符串，查询失败时为"[]"
	 */
	@Audit("信息")
	@SuppressWarnings("unchecked")
	public static String select(String sqlwhere) {
		String result = "[]";
		try {
			JSONArray jsonArray = new JSONArray();
			// sqlwhere is inserted verbatim after "where"; for example, "1=1" lists every role
			// sorted by NAME.
			List<Map<String, Object>> list = jdao.queryForList("select [NAME],[DESCRIPTION] from [ROLE] where " + sqlwhere + " order by [NAME]");
			for (Map<String, Object> map : list) {
				JSONObject jsonObject = new JSONObject();
				// Each row's column names, NAME and DESCRIPTION, become the keys of its JSON
				// object.
				jsonObject.accumulateAll(map);
				jsonArray.add(jsonObject);
			}
			result = jsonArray.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
