/*
 * Serves a generic REST interface over the JSON data held by JsonRepository, plus a login endpoint
 * that issues tokens. Login checks the posted username and password through the
 * AuthenticationManager, then builds a token from the user's details with TokenUtils. The four
 * catch-all handlers each split the servlet path into a top-level key and a remaining path, and
 * probe the repository with get. They call update, delete or create only when that probe finds
 * something, and otherwise answer 404.
 */
package rs.ac.talritec.sii.postavkaK2.controller;

import java.util.Arrays;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

import rs.ac.talritec.sii.postavkaK2.repository.JsonRepository;
import rs.ac.talritec.sii.postavkaK2.utils.TokenUtils;

@Controller 
@RequestMapping(path="api/")
@CrossOrigin
public class ApiController {
	@Autowired
	JsonRepository jr;
	@Autowired
	private AuthenticationManager authenticationManager;
	@Autowired
	private UserDetailsService userDetailsService;
	@Autowired
	private TokenUtils tokenUtils;
	
	// Login metoda
	@RequestMapping(path="login", method={RequestMethod.POST})
	public 	ResponseEntity<HashMap<String, String>> login(@RequestBody HashMap<String, Object> user){
		// Any exception inside the block ends in a bare 401 with no body, whether it comes from a
		// missing username or password field (toString on null), wrong credentials or a failed
		// user lookup.
		try {
			// Čuvanje username-a i passworda
			UsernamePasswordAuthenticationToken token = new UsernamePasswordAuthenticationToken(user.get("username").toString(), user.get("password").toString() );
			// Autentifikacija
			Authentication authentication = authenticationManager.authenticate(token);
			// Holds the authenticated principal for the rest of this request only, since the
			// security configuration keeps no session.
			SecurityContextHolder.getContext().setAuthentication(authentication);
			// Vraćanje usera iz db-a
			UserDetails details =  this.userDetailsService.loadUserByUsername(user.get("username").toString());
			// Geneisanje tokena koji se prosledjuje korisniku
			String userToken = this.tokenUtils.generateToken(details);
			HashMap<String, String> data = new HashMap<>();
			data.put("token", userToken);
			// Poruka o uspehu
			return new ResponseEntity<>(data, HttpStatus.OK);
		}catch(Exception e) {
			// Greška - username ili password ne odgovaraju bazi
			return new ResponseEntity<>(HttpStatus.UNAUTHORIZED);
		}
	}
	// get metoda
	@RequestMapping(path="**", method= {RequestMethod.GET})
	public ResponseEntity<Object> getAll(HttpServletRequest req){
		// URL se deli na članove i čuvaju se u niz
		String[] keys = req.getServletPath().split("/");
		// Key se dobija kao treći član niza
		String key = keys[2];
		// Svi ostali članovi se kopiraju u keys niz
		keys = Arrays.copyOfRange(keys, 3, keys.length);
		// Čuvanje dobijenog objekta
		Object data = jr.get(key, keys);
		// A GET to /api/users/3 has the servlet path "/api/users/3", which splits into ["", "api",
		// "users", "3"]. The key is "users" and the remaining path is ["3"], which the repository
		// resolves to the users element whose id is 3.
		if (data == null) {
			// Ukoliko nismo dobili objekat vraća se status 404
			return new ResponseEntity<>(HttpStatus.NOT_FOUND);
		}else {
			// U suprotnom vraća se dobijeni objekat
			return new ResponseEntity<>(data, HttpStatus.OK);
		}
	}
	
	// put metoda
	@RequestMapping(path="**", method= {RequestMethod.PUT})
	public ResponseEntity<Object> update(@RequestBody Object body, HttpServletRequest req){
		// URL se deli na članove i čuvaju se u niz
		String[] keys = req.getServletPath().split("/");
		// Key se dobija kao treći član niza
		String key = keys[2];
		// Svi ostali članovi se kopiraju u keys niz
		keys = Arrays.copyOfRange(keys, 3, keys.length);
		// Čuvanje dobijenog objekta
		Object data = jr.get(key, keys);
		// PUT replaces only something that already exists, and the response carries the value read
		// back from the repository after the change, not the request body.
		if (data == null) {
			// Ukoliko nismo dobili objekat vraća se status 404
			return new ResponseEntity<>(HttpStatus.NOT_FOUND);
		}else {
			// U suprotnom obavlja se update podataka i vrši se promena objekta u bazi
			return new ResponseEntity<>(jr.update(body, key, keys), HttpStatus.OK);
		}
	}
	
	// delete metoda
	@RequestMapping(path="**", method= {RequestMethod.DELETE})
	public ResponseEntity<Object> delete(HttpServletRequest req){
		// URL se deli na članove i čuvaju se u niz
		String[] keys = req.getServletPath().split("/");
		// Key se dobija kao treći član niza
		String key = keys[2];
		// Svi ostali članovi se kopiraju u keys niz
		keys = Arrays.copyOfRange(keys, 3, keys.length);
		// Čuvanje dobijenog objekta
		Object data = jr.get(key, keys);
		// The delete runs only when the probe finds a value, so deleting a missing path gives 404
		// rather than 200.
		if (data != null) {

			jr.delete(key, keys);
			// U slučaju uspešnog brisanja podataka u bazi vraća se status 200
			return new ResponseEntity<>(HttpStatus.OK);
		}else {
		// Ukoliko nismo dobili objekat vraća se status 404
			return new ResponseEntity<>(HttpStatus.NOT_FOUND);
		}
	}
	
	// post metoda
	@RequestMapping(path="**", method= {RequestMethod.POST})
	public ResponseEntity<Object> create(@RequestBody Object body, HttpServletRequest req){
		// URL se deli na članove i čuvaju se u niz
		String[] keys = req.getServletPath().split("/");
		// Key se dobija kao treći član niza
		String key = keys[2];
		// Svi ostali članovi se kopiraju u keys niz
		keys = Arrays.copyOfRange(keys, 3, keys.length);
		// Čuvanje dobijenog objekta
		Object data = jr.get(key, keys);
		// POST adds into the container at the given path, so that container must already exist;
		// for example, POST /api/users resolves key "users" with no remaining path and appends the
		// body to that list.
		if (data == null) {
			// Ukoliko nismo dobili objekat vraća se status 404
			return new ResponseEntity<>(HttpStatus.NOT_FOUND);
		}else {
			// U slučaju uspešno obavljene create operacije setuje se status 201
			jr.create(body, key, keys);
			// Echoes the request body rather than what create returns, which is the container the
			// body was added to.
			return new ResponseEntity<>(body, HttpStatus.CREATED);
		}
	}
	
}
