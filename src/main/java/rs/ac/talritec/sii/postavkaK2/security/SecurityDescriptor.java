/*
 * Read-only holder for one access rule, with no setters, so its values stay as they were filled
 * in.
 */
package rs.ac.talritec.sii.postavkaK2.security;

import java.util.ArrayList;

// Jedan unos iz security.json file-a
public class SecurityDescriptor {
	// URL na koji se pravilo odnosi
	private String url;
	// HTTP metode na koje se pravilo odnosi
	private ArrayList<String> methods;
	// Vrsta pravila: all, anyRole, allRoles ili custom
	private String permit;
	// Roli koje pravilo traži
	private ArrayList<String> roles;
	// Spring Security izraz za custom pravilo
	private String access;

	public String getUrl() {
		return url;
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller's changes alter this rule.
	 */
	public ArrayList<String> getMethods() {
		return methods;
	}

	public String getPermit() {
		return permit;
	}

	public ArrayList<String> getRoles() {
		return roles;
	}

	public String getAccess() {
		return access;
	}

}
