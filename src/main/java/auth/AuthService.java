/*
 * Keeps single sign-on state: a shared map from ticket string to Subject, plus per-thread ticket,
 * login name and client address that the filter sets for each request. Other applications send a
 * ticket and a serialized subject to register, which deserializes the subject under a class
 * allowlist before storing it. The constructor loads the map from subject.ser in the classpath
 * root. The close and invalidate methods write subject.ser back and clear the map.
 */
package auth;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.security.auth.Subject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 权限服务器<br>
 * 
 * 保存令牌信息
 * 
 */
public class AuthService {
	
	/**
	 * 日志对象
	 * 
	 */
	private final static Log logger = LogFactory.getLog(AuthService.class);
	
	/**
	 * 线程令牌
	 * 
	 */
	public static ThreadLocal<String> ticket = new ThreadLocal<String>();
	
	/**
	 * 线程登陆名
	 * 
	 */
	public static ThreadLocal<String> loginName = new ThreadLocal<String>();
	
	/**
	 * 线程登陆地址
	 * 
	 */
	public static ThreadLocal<String> loginAddress = new ThreadLocal<String>();
	
	/**
	 * 令牌认证主题列表
	 * 
	 */
	public static Map<String, Subject> subjects = Collections.synchronizedMap(new TreeMap<String, Subject>());
	
	/**
	 * 序列化主体允许包含的类
	 * 
	 */
	private static final List<String> SUBJECT_CLASSES = Arrays.asList(
			Subject.class.getName(),
			"javax.security.auth.Subject$SecureSet",
			"java.util.Collections$SynchronizedSet",
			"java.util.Collections$SynchronizedCollection",
			"java.util.LinkedList",
			LoginPrincipal.class.getName(),
			RolePrincipal.class.getName());
	
	/**
	 * 创建只读取主体相关类的对象输入流
	 * 
	 * @param bytes 序列化的主体
	 */
	private static ObjectInputStream subjectInputStream(byte[] bytes) throws IOException {
		return new ObjectInputStream(new ByteArrayInputStream(bytes)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// Each class named in the stream is checked before it is loaded, so a subject
				// stream holding any type off the list fails with InvalidClassException.
				if(!SUBJECT_CLASSES.contains(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "不允许的主体类型");
				}
				return super.resolveClass(desc);
			}
		};
	}
	
	/**
	 * 验证服务<br>
	 * 
	 * 从subject.ser恢复已保存的主体列表
	 * 
	 */
	public AuthService() {
		ObjectInputStream ois = null;
		// A missing subject.ser is ignored silently, so the service starts with an empty map;
		// other read errors are only printed.
		try {
			// The file lives in the root of the class loader's resources, the same path that close
			// and invalidate write to.
			ois = new ObjectInputStream(new FileInputStream(getClass().getClassLoader().getResource("").getPath() + "subject.ser"));
			// The stored map is merged into the static map, so entries registered before this
			// constructor runs are kept unless a ticket is repeated.
			subjects.putAll((Map<String, Subject>)ois.readObject());
		} catch(FileNotFoundException fnfe) {
			
		} catch(IOException ioe) {
			ioe.printStackTrace();
		} catch(ClassNotFoundException cnfe) {
			cnfe.printStackTrace();
		} finally {
			if(ois != null) {
				try {
					ois.close();
				} catch(IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		if(logger.isInfoEnabled()) {
			logger.info("[" + getClass().getSimpleName() + "] 启动Auth服务成功");
		}
	}
	
	/**
	 * 注册<br>
	 * 
	 * 从信息集合读取票据和序列化的主体<br>
	 * 两者都存在时注册
	 * 
	 * @param map 信息集合
	 */
	public static void register(Map<String, Object> map) {
		String ticket = (String)map.get(AuthConstants.TICKET_KEY);
		byte[] subjectb = (byte[])map.get(AuthConstants.SUBJECT_KEY);
		// Both keys must be present; if either is missing, nothing is registered and nothing is
		// logged.
		if(ticket == null || subjectb == null) {
			return;
		}
		Subject subject = null;
		ObjectInputStream ois = null;
		try {
			ois = subjectInputStream(subjectb);
			subject = (Subject)ois.readObject();
		} catch(IOException ioe) {
			ioe.printStackTrace();
		} catch(ClassNotFoundException cnfe) {
			cnfe.printStackTrace();
		} finally {
			if(ois != null) {
				try {
					ois.close();
				} catch(IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		// Registering a ticket that is already in the map replaces its subject.
		subjects.put(ticket, subject);
		if(logger.isInfoEnabled()) {
			logger.info("[" + AuthService.class.getSimpleName() + "] " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " AuthService收到register信息并注册ticket=***，subject=" + subject);
		}
	}
	
	/**
	 * 注销<br>
	 * 
	 * 删除票据对应的注册信息
	 * 
	 * @param ticket 令牌
	 */
	public static void unregister(String ticket) {
		subjects.remove(ticket);
		if(logger.isInfoEnabled()) {
			logger.info("[" + AuthService.class.getSimpleName() + "] " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " AuthService收到unregister信息并删除ticket=***");
		}
	}
	
	/**
	 * 使全部失效<br>
	 * 
	 * 清除所有注册信息<br>
	 * 并保存清空后的主体列表
	 * 
	 */
	public static void invalidate() {
		// Only the calling thread's values are removed; other threads keep their ticket, login
		// name and address.
		loginAddress.remove();
		ticket.remove();
		loginName.remove();
		// Clearing comes before saving, so the empty map is written and a later restart begins
		// with no subjects.
		subjects.clear();
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(AuthService.class.getClassLoader().getResource("").getPath() + "subject.ser"));
			oos.writeObject(subjects);
		} catch(IOException ioe) {
			ioe.printStackTrace();
		} finally {
			if(oos != null) {
				try {
					oos.close();
				} catch(IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		if(logger.isInfoEnabled()) {
			logger.info("[" + AuthService.class.getSimpleName() + "] Auth服务invalidate所有subjects");
		}
	}
	
	/**
	 * 关闭服务<br>
	 * 
	 * 保存主体列表后清空
	 * 
	 */
	public static void close() {
		loginAddress.remove();
		ticket.remove();
		loginName.remove();
		// Unlike invalidate, this saves the map before clearing it, so the constructor restores
		// these tickets on the next start.
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(AuthService.class.getClassLoader().getResource("").getPath() + "subject.ser"));
			oos.writeObject(subjects);
		} catch(IOException ioe) {
			ioe.printStackTrace();
		} finally {
			if(oos != null) {
				try {
					oos.close();
				} catch(IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		subjects.clear();
		if(logger.isInfoEnabled()) {
			logger.info("[" + AuthService.class.getSimpleName() + "] 结束Auth服务");
		}
	}

}
