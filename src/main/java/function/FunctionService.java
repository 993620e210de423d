/*
 * Manages function permissions through the JVM security policy, using a Hibernate store of logins,
 * roles and functions. Permission checks go through AccessController, and every outcome is
 * audited. Listing a login's or role's functions asks the current Policy for its permissions and
 * maps them back to stored function texts. Granting parses the policy file, replaces or adds a
 * grant entry, and publishes the new policy text over JMS. refresh writes received policy text to
 * the policy file and reloads Policy. State is held in static templates that the two-argument
 * constructor must set before any static method runs.
 */
package function;

import auth.AuditInterceptor;
import auth.LoginPrincipal;
import auth.Permission;
import auth.RolePrincipal;
import auth.model.Function;
import auth.model.Login;
import auth.model.Role;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.security.AccessControlException;
import java.security.AccessController;
import java.security.PermissionCollection;
import java.security.Policy;
import java.security.Principal;
import java.security.ProtectionDomain;
import java.security.Security;
import java.security.UnresolvedPermission;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import org.springframework.jms.core.JmsTemplate;
import org.springframework.orm.hibernate3.HibernateTemplate;

import sun.security.provider.PolicyParser;

@SuppressWarnings("restriction")
public class FunctionService {
	private static final String SECURITY_POLICY_FILE_EXTENSION = ".security.policy";
	private static final String JMS_DESTINATION_SECURITY_POLICY = "security.policy";
	/**
	 * Shared by all static methods and assigned only by the two-argument constructor; until then
	 * these calls fail with NullPointerException.
	 */
	private static HibernateTemplate hibernateTemplate;
	private static JmsTemplate jmsTemplate;

	public FunctionService() {
		
	}

	public FunctionService(HibernateTemplate hibernateTemplate,JmsTemplate jmsTemplate) {
		FunctionService.hibernateTemplate = hibernateTemplate;
		FunctionService.jmsTemplate = jmsTemplate;
	}
	
	public static String[] allFunctions(){
		try {
			// The TreeSet orders entries by Function's natural ordering and drops any that compare
			// equal.
			Set<Function> allFunctions = new TreeSet<Function>();
			allFunctions.addAll(hibernateTemplate.find("from Function"));
			String[] result = new String[allFunctions.size()];
			int i=0;
			for (Function f:allFunctions){
				// Each entry is text=name=action, with nulls written as empty, so a null action
				// gives "Open=open=".
				result[i]=new StringBuilder().append(f.text==null ?"" :f.text).append("=")
						.append(f.name==null ?"" :f.name).append("=")
						.append(f.action==null ?"" :f.action).toString();
				i++;
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return new String[0];
		}
	}
	
	/**
	 * Returns 0 when granted and 1 when denied or on any other error. The audit text differs
	 * depending on whether actions is empty.
	 */
	public static int check(String name,String actions){
		try{
			AccessController.checkPermission(new Permission(name, actions));
			if(actions==null || actions.length()==0){
				AuditInterceptor.audit("信息", new StringBuilder("对[").append(name).append("]有权限").toString());
			}else{
				AuditInterceptor.audit("信息", new StringBuilder("对[").append(name).append("]有执行[").append(actions).append("]的权限").toString());
			}
			return 0;
		}catch(AccessControlException e){
			if(actions==null || actions.length()==0){
				AuditInterceptor.audit("信息", new StringBuilder("对[").append(name).append("]没有权限").toString());
			}else{
				AuditInterceptor.audit("信息", new StringBuilder("对[").append(name).append("]没有执行[").append(actions).append("]的权限").toString());
			}
			return 1;
		}catch(Exception e){
			// Catches non-access failures such as a Permission that cannot be built, and audits
			// them under an error category instead of as a denial.
			AuditInterceptor.audit("错误", new StringBuilder("对[").append(name).append("]操作非法：").append(actions).toString());
			return 1;
		}
	}
	
	/**
	 * 
	 * @param type "login":登录员工;"role":角色
	 */
	public static String[] functions(String type,String name){
		try{
			// An unknown type or a missing record yields an empty array. A null type throws inside
			// the try and also ends as an empty array.
			if (type.equalsIgnoreCase("login")){
				Login login = (Login)hibernateTemplate.get(Login.class, name);
				if (login != null){
					return functions(buildPrincipals(login));
				}
			}else if(type.equalsIgnoreCase("role")){
				Role role = (Role)hibernateTemplate.get(Role.class, name);
				if(role != null){
					// A role query uses only that role's principal, while a login query also adds
					// a principal for each of its roles.
					Set<Principal> principals = new TreeSet<Principal>();
					principals.add(new RolePrincipal(name));
					return functions(principals);
				}
			}
			return new String[0];
		}catch(Exception e){
			e.printStackTrace();
			return new String[0];
		}
	}
	
	private static Set<Principal> buildPrincipals(Login login) {
		// TreeSet needs the principal classes to be mutually comparable. Otherwise add throws
		// ClassCastException, which the public caller turns into an empty array.
		Set<Principal> principals = new TreeSet<Principal>();
		principals.add(new LoginPrincipal(login.name));
		for(Role role:login.roles){
			principals.add(new RolePrincipal(role.name));
		}
		return principals;
	}

	private static String[] functions(Set<Principal> principals){
		List<UnresolvedPermission> unresolvedSet = new ArrayList<UnresolvedPermission>();
		ProtectionDomain pd = FunctionService.class.getProtectionDomain();
		// The domain has no static permissions, so everything returned comes from Policy grants
		// matching these principals.
		pd = new ProtectionDomain(pd.getCodeSource(), null, FunctionService.class.getClassLoader(), principals.toArray(new Principal[0]));
		PermissionCollection pc = Policy.getPolicy().getPermissions(pd);
		Enumeration<java.security.Permission> e = pc.elements();
		while(e.hasMoreElements()){
			java.security.Permission p = e.nextElement();
			if (p instanceof UnresolvedPermission)
				unresolvedSet.add((UnresolvedPermission)p);
		}
		List<String> result = new ArrayList<String>();
		for(UnresolvedPermission p:unresolvedSet){

			String actions = p.getUnresolvedActions();
			if(actions != null){
				// Each comma-separated action is trimmed and queried separately; "add, del" runs
				// two queries for "add" and "del". Results are only distinct per query, so texts
				// may repeat across queries.
				String[] s = actions.split(",");
				for(int i=0;i<s.length;i++){
					result.addAll(hibernateTemplate.find("select distinct text from Function where name=? and action=?", new Object[]{p.getUnresolvedName(), s[i].trim()}));
				}
			}else{
				result.addAll(hibernateTemplate.find("select distinct text from Function where name=?", p.getUnresolvedName()));
			}
			
		}
		return result.toArray(new String[0]);
	}
	
	/**
	 * 
	 * @param whos 授权的登录或角色名称
	 * @param names 授权的功能
	 * @param actions 授权的操作
	 */
	public static int grant(String[] whos,String[] names,String[] actions){
		try {
			List<Principal> principals = principals(whos);
			if(!principals.isEmpty()){
				grant(principals, names, actions);
				return 0;
			}else{
				return 1;
			}
	    }catch (Exception e) {
	    	e.printStackTrace();
	    	return 1;
		}
	}
	
	private static List<Principal> principals(String[] whos){
		List<Principal> principals = new ArrayList<Principal>();
		for(int i=0; i<whos.length; i++){
			// Login is tried before role, so a name stored as both becomes only a LoginPrincipal;
			// names matching neither are skipped.
			Login login = (Login)hibernateTemplate.get(Login.class, whos[i]);
			if(login != null){
				principals.add(new LoginPrincipal(whos[i]));
				continue;
			}
			Role role = (Role)hibernateTemplate.get(Role.class, whos[i]);
			if(role != null){
				principals.add(new RolePrincipal(whos[i]));
				continue;
			}
		}
		return principals;
	}
	
	private static void grant(List<Principal> principals,String[] names,String[] actions)throws PolicyParser.ParsingException,IOException{
		PolicyParser pp = new PolicyParser();
        // If no policy URL is configured, getPolicyFileURL returns null and this throws
        // NullPointerException, which the public grant reports as 1.
        InputStreamReader reader = new InputStreamReader(getPolicyFileURL().openStream());
        try {
        	pp.read(reader);
        } finally {
        	reader.close();
        }
        Enumeration<PolicyParser.GrantEntry> grantentries = pp.grantElements();
        PolicyParser.GrantEntry grant = null;
        while(grantentries.hasMoreElements()){
        	PolicyParser.GrantEntry ge = grantentries.nextElement();
        	boolean has = true;
        	// An entry matches only if it has exactly the same principals. The size check stops a
        	// superset entry from matching just because it contains them all.
        	if (ge.principals.size() != principals.size()) continue;
        	for(Principal p:principals){
        		PolicyParser.PrincipalEntry pe = new PolicyParser.PrincipalEntry(p.getClass().getName(), p.getName());
        		if (!ge.contains(pe)){
        			has = false;
        			break;
        		}
        	}
        	if (has){
        		grant = ge;
        		break;
        	}
        }
        PolicyParser.GrantEntry ge = buildGrantEntry(principals,names,actions);
        if(grant != null){
        	// The matched entry is swapped out whole, so earlier permissions for this exact
        	// principal set are dropped. The file itself is not written here; refresh writes
        	// policy text to it.
        	pp.replace(grant, ge);
        }else{
        	pp.add(ge);
        }

        StringWriter sw = new StringWriter();
        pp.write(sw);
        // Makes the destination name resolve to a topic so every subscriber receives it; this
        // changes the shared template for later sends too.
        jmsTemplate.setPubSubDomain(true);
        jmsTemplate.convertAndSend(JMS_DESTINATION_SECURITY_POLICY, sw.toString());
	}
	
	private static PolicyParser.GrantEntry buildGrantEntry(List<Principal> principals,String[] names,String[] actions){
		PolicyParser.GrantEntry ge = new PolicyParser.GrantEntry();
    	// Null codeBase and signedBy let the entry apply to any code, matched only by its
    	// principals.
    	ge.codeBase = null;
    	ge.signedBy = null;
    	ge.principals = new LinkedList<PolicyParser.PrincipalEntry>();
    	for (Principal p:principals){
    		PolicyParser.PrincipalEntry pe = new PolicyParser.PrincipalEntry(p.getClass().getName(), p.getName());
    		ge.principals.add(pe);
    	}
    	ge.permissionEntries = new Vector<PolicyParser.PermissionEntry>();
    	Map<String, List<String>> map = new TreeMap<String, List<String>>();
    	// names and actions are parallel arrays, and actions must be at least as long as names.
    	// names {"a","a","b"} with actions {"read","write",""} gives a="read,write" and b with a
    	// null action.
    	for(int i=0;i<names.length;i++){
    		if (map.get(names[i]) == null){
    			List<String> l = new ArrayList<String>();
    			if (actions[i] != null && actions[i].length()>0)  l.add(actions[i]);
    			map.put(names[i], l);
    		}else{
    			if (actions[i]!=null && actions[i].length()>0)  map.get(names[i]).add(actions[i]);
    		}
    	}

    	for(String name:map.keySet()){
			PolicyParser.PermissionEntry pe = new PolicyParser.PermissionEntry();
			pe.permission = Permission.class.getName();
			pe.name = name;
			String action ="";
			for(String act:map.get(name)){
				action = new StringBuilder(action).append(act).append(",").toString();
			}
			// Removes the trailing comma left by the loop above.
			if (action.length() > 0) action = action.substring(0, action.length()-1);
			pe.action = (action.length() == 0)?null:action;
			ge.permissionEntries.add(pe);
		}
    	return ge;
	}
	
	public static void refresh(String policy){
		PrintWriter pw = null;
		try {
			// Overwrites the file at the URL's path. Policy is reloaded below even if this write
			// failed.
			pw = new PrintWriter(getPolicyFileURL().getPath());
			pw.print(policy);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(pw != null)pw.close();
		}
		Policy.getPolicy().refresh();
		System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())+" 刷新安全策略");
	}
	
	private static URL getPolicyFileURL() throws IOException {
		
        // Scans policy.url.1, policy.url.2 and so on, stopping at the first missing index. It
        // returns the first value ending in .security.policy, ignoring case, or null if none does.
        for (int n = 1; Security.getProperty("policy.url." + n) != null; n++) {
                String prop_value = Security.getProperty("policy.url." + n).trim();
                if (prop_value.toLowerCase().endsWith(SECURITY_POLICY_FILE_EXTENSION.toLowerCase())) {
                    return new URL(prop_value);
                }
        }
        return null;
    }
	
}
