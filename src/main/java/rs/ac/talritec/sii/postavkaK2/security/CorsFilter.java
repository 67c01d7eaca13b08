/*
 * Adds permissive CORS headers to every response and answers browser preflight requests itself,
 * before any later filter or controller can run.
 */
package rs.ac.talritec.sii.postavkaK2.security;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CorsFilter implements Filter {

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletResponse res = (HttpServletResponse) response;
		// Dozvoljava se pristup sa svih domena
		res.setHeader("Access-Control-Allow-Origin", "*");
		res.setHeader("Access-Control-Allow-Methods", "GET, POST, PUT, DELETE, OPTIONS");
		// X-Auth-Token must be listed here, or browsers will not send the token header on
		// cross-origin calls.
		res.setHeader("Access-Control-Allow-Headers", "Content-Type, X-Auth-Token");
		// Na OPTIONS zahtev (preflight) odgovara se odmah sa statusom 200
		if ("OPTIONS".equals(((HttpServletRequest) request).getMethod())) {
			// The chain is not called, so preflight requests never reach token checks or security
			// rules.
			res.setStatus(HttpServletResponse.SC_OK);
		} else {
			chain.doFilter(request, response);
		}
	}

}
