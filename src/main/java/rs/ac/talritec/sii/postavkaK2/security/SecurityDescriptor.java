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

	public void setUrl(String url) {
		this.url = url;
	}

	public ArrayList<String> getMethods() {
		return methods;
	}

	public void setMethods(ArrayList<String> methods) {
		this.methods = methods;
	}

	public String getPermit() {
		return permit;
	}

	public void setPermit(String permit) {
		this.permit = permit;
	}

	public ArrayList<String> getRoles() {
		return roles;
	}

	public void setRoles(ArrayList<String> roles) {
		this.roles = roles;
	}

	public String getAccess() {
		return access;
	}

	public void setAccess(String access) {
		this.access = access;
	}

}
