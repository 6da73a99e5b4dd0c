/*
 * Holds the access state of one connection: a numeric level, an optional session id, a lazily
 * built trace token, a closed flag, properties and a principal name. fromSocket takes the level
 * from AccessControlStore, and the peer certificate check may then raise it. The session id serves
 * as the string form and feeds the trace text.
 */
package com.brinono.cgate.sys;

import com.brinono.cgate.access.AccessControlException;

import java.net.Socket;
import java.security.cert.Certificate;
import java.security.cert.X509Extension;
import java.util.Properties;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import unnamed.AccessControlStore;
import unnamed.AccessToken;
import unnamed.ProjectRegistry;

public class AccessContext {
	public int accessLevel;
	private String session;
	private AccessToken trace;
	public boolean closed = false;
	public Properties properties;

	public AccessContext(int level) {
		this.accessLevel = level;
	}

	public static AccessContext fromSocket(Socket s)
			throws AccessControlException {
		int ac = AccessControlStore.checkSocketAccess(s);
		ac = checkCertificate(s, ac);
		AccessContext r = new AccessContext(ac);
		return r;
	}

	/**
	 * Raises the level to 7 only for an SSL socket whose level is already at least 5 and whose
	 * last peer certificate has an authority key identifier equal to sigExt byte for byte. In
	 * every other case, including any exception (which is reported), the level passed in comes
	 * back unchanged.
	 */
	private static int checkCertificate(Socket s, int ac) {
		if (!(s instanceof SSLSocket) || (ac < 5))
			return ac;

		try {
			SSLSocket ss = (SSLSocket) s;
			SSLSession sess = ss.getSession();
			Certificate[] cs = sess.getPeerCertificates();
			if (cs.length > 0) {
				Certificate c = cs[cs.length - 1];
				if (c instanceof X509Extension) {
					boolean realFlag = false;
					X509Extension xc = (X509Extension) c;
					// placeholder: expected DER value of the trusted issuer's authority key identifier
					final byte[] sigExt = { 0 };
					{
						int indsig = 0;
						// 2.5.29.35 is the authority key identifier extension
						byte xcBytes[] = xc.getExtensionValue("2.5.29.35");
						// If the lengths differ, indsig stays 0 and no bytes are compared.
						if (xcBytes.length == sigExt.length) {
							indsig = 1;
							for (int i = 0; i < xcBytes.length; i++) {
								if (sigExt[i] != xcBytes[i]) {
									indsig = 0;
									break;
								}
							}
						}
						if (indsig > 0) {
							realFlag = true;
						}
					}

					if (realFlag == true) {
						return 7;
					} else {
						return ac;
					}
				}
			}
			return ac;
		} catch (Exception e) {
			SysEvent.reportException(e);
		}
		return ac;
	}

	/**
	 * Builds the token on first use; if a session is already set, its text includes the session
	 * id, otherwise it is the plain label.
	 */
	public final AccessToken getTrace() {
		if (this.trace == null)
			if (this.session != null)
				this.trace = new AccessToken("AccessContext Session "
						+ toString());
			else
				this.trace = new AccessToken("AccessContext");
		return this.trace;
	}

	public final void setSession(String id) {
		this.session = id;
		// getTrace may create the token at this point, so its text is replaced at once with the
		// session form.
		getTrace().text = ("Session " + toString());
	}

	public final void markClosed() {
		this.closed = true;
	}

	public final boolean isClosed() {
		return this.closed;
	}

	@Override
	public String toString() {
		return this.session;
	}

	public final void setProperties(Properties p) {
		this.properties = p;
	}

	private void setProperty(String key, String value) {
		if (this.properties != null)
			this.properties.setProperty(key, value);
	}

	public final String getProperty(String key) {
		if (this.properties != null)
			return this.properties.getProperty(key);
		return null;
	}

	public final String getPropertyOrDefault(String key, String defVal) {
		if (this.properties != null)
			return this.properties.getProperty(key, defVal);
		return defVal;
	}

	public String principal = null;

	public final void setPrincipal(String name) {
		this.principal = name;
	}

	/**
	 * Without an explicit principal, the currently active project name is returned.
	 */
	public final String getPrincipal() {
		if (this.principal == null)
			return ProjectRegistry.getActiveProjectName();
		else
			return this.principal;
	}

	public final int getAccessLevel() {
		return this.accessLevel;
	}
}
