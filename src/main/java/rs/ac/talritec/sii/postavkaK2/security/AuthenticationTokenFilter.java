/*
 * Authenticates each request from a signed token in the X-Auth-Token header. TokenUtils turns the
 * token into a username, the UserDetailsService loads that user, and the user with its authorities
 * is placed in the security context for the rest of the request. The parent filter's form-login
 * handling never runs, because doFilter is fully overridden and never calls super.
 */
package rs.ac.talritec.sii.postavkaK2.security;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

import rs.ac.talritec.sii.postavkaK2.utils.TokenUtils;

public class AuthenticationTokenFilter extends UsernamePasswordAuthenticationFilter {
	@Autowired
	private UserDetailsService userDetailsService;
	@Autowired
	private TokenUtils tokenUtils;

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		// Token se čita iz X-Auth-Token zaglavlja
		String token = ((HttpServletRequest) request).getHeader("X-Auth-Token");
		// Iz ispravnog tokena dobija se username, u suprotnom null
		String username = tokenUtils.getUsernameFromToken(token);
		if (username != null) {
			UserDetails details = userDetailsService.loadUserByUsername(username);
			if (details != null) {
				// Korisnik se autentifikuje sa svojim rolama
				SecurityContextHolder.getContext().setAuthentication(
						new UsernamePasswordAuthenticationToken(details, null, details.getAuthorities()));
			}
		}
		// This runs in every case, so a request without a valid token continues as anonymous and
		// later authorization decides whether to refuse it.
		chain.doFilter(request, response);
	}

}
