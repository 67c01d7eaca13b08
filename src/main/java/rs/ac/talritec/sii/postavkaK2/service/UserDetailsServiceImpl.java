/*
 * Looks up a user by username in the repository's "users" list and turns the record into a Spring
 * Security User, granting each entry of its "roles" list as an authority. The stored password is
 * passed on unchanged for the BCrypt check in the authentication manager.
 */
package rs.ac.talritec.sii.postavkaK2.service;

import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

import rs.ac.talritec.sii.postavkaK2.repository.JsonRepository;

@Service
public class UserDetailsServiceImpl implements UserDetailsService {

	@Autowired
	JsonRepository jr;

	@Override
	public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
		// Čuvanje svih korisnika iz baze podataka
		ArrayList<HashMap<String, Object>> users = (ArrayList<HashMap<String, Object>>) jr.get("users");
		// Korisnik kog je potrebno vratiti nakon filtriranja
		HashMap<String, Object> targetUser = null;
		// The first record with an equal username wins and later duplicates are never reached.
		// With no match the method returns null, which makes authentication fail during login, so
		// ApiController answers 401.
		for (HashMap<String, Object> user : users) {
			// Iterira se kroz sve korisnike iz db-a i poredi sa željenim username-om
			if (user.get("username").equals(username)) {
				targetUser = user;
				break;
			}
		}
		// Ukoliko je filtriranje uspešno vraća se korisnik
		if (targetUser != null) {
			ArrayList<GrantedAuthority> grantedAuthorities = new ArrayList<>();
			// Roles are granted exactly as stored, with no prefix added.
			for (String role : (ArrayList<String>) targetUser.get("roles")) {
				// Svaki rol korisnika dodaje se kao ovlašćenje objektu User koji se vraća
				grantedAuthorities.add(new SimpleGrantedAuthority(role));
			}
			return new User(targetUser.get("username").toString(), targetUser.get("password").toString(),
					grantedAuthorities);
		} else {
			// U suprotnom vraća se null
			return null;
		}

	}

}
