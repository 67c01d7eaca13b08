/*
 * Issues and reads signed JWTs whose subject is the username. generateToken issues the token after
 * login, and getUsernameFromToken lets the request filter map a header back to a user, giving null
 * for anything unusable.
 */
package rs.ac.talritec.sii.postavkaK2.utils;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.Date;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Component;

import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

@Component
public class TokenUtils {
	// Ključ kojim se potpisuju tokeni
	private final Key key;
	// Trajanje tokena u sekundama
	@Value("${token.expiration}")
	private long expiration;

	public TokenUtils(@Value("${token.secret}") String secret) {
		// The secret's UTF-8 bytes become the HMAC key, and jjwt rejects keys under 256 bits, so a
		// secret shorter than 32 bytes makes construction fail.
		this.key = Keys.hmacShaKeyFor(secret.getBytes(StandardCharsets.UTF_8));
	}

	// Generisanje potpisanog tokena sa username-om korisnika
	public String generateToken(UserDetails userDetails) {
		return Jwts.builder().setSubject(userDetails.getUsername())
				.setExpiration(new Date(System.currentTimeMillis() + expiration * 1000)).signWith(key).compact();
	}

	// Username iz tokena, ili null ako token ne postoji, nije ispravan ili je istekao
	public String getUsernameFromToken(String token) {
		if (token == null) return null;
		try {
			// This checks signature and expiry, so a tampered, expired or malformed token throws
			// and ends in null.
			return Jwts.parserBuilder().setSigningKey(key).build().parseClaimsJws(token).getBody().getSubject();
		} catch (JwtException | IllegalArgumentException e) {
			return null;
		}
	}

}
