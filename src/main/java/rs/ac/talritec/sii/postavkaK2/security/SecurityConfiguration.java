/*
 * Configures Spring Security for a stateless API: users are checked through the UserDetailsService
 * with BCrypt, a token filter and a CORS filter join the chain, and URL access rules are built at
 * startup from security.json. Each entry in that file gives a URL pattern, its HTTP methods, a
 * permit mode and either roles or an access expression, and becomes one antMatchers rule per
 * method. Rules are tried in file order and the first match decides; a request that no rule covers
 * is allowed.
 */
package rs.ac.talritec.sii.postavkaK2.security;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.ArrayList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.annotation.web.configurers.ExpressionUrlAuthorizationConfigurer;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.access.channel.ChannelProcessingFilter;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

@Configuration
@EnableWebSecurity
@EnableGlobalMethodSecurity(securedEnabled=true)
public class SecurityConfiguration  extends WebSecurityConfigurerAdapter {
	@Autowired
	private UserDetailsService userDetailsService;
	
	// Kreiranje PasswordEncoder komponente
		@Bean 
		public PasswordEncoder getPasswordEncoder() {
			return new BCryptPasswordEncoder();
		}
		
		// Autowired konfiguracija autentifikacije
		@Autowired 
		public void configureAuthentication(AuthenticationManagerBuilder authenticationManagerBuilder) throws Exception{
			// Passwords are compared with BCrypt, so user records must store BCrypt hashes.
			authenticationManagerBuilder.userDetailsService(userDetailsService).passwordEncoder(this.getPasswordEncoder())
			.and().inMemoryAuthentication();

		}
		
		// Bean parametra authenticationManagerBean
		@Override
		@Bean 
		public AuthenticationManager authenticationManagerBean() throws Exception {
			// Exposed as a bean so that ApiController can autowire the AuthenticationManager for
			// its login check.
			return super.authenticationManagerBean(); 
		}
		
		@Bean 
		public AuthenticationTokenFilter authenticationTokenFilterBean() throws Exception {
			AuthenticationTokenFilter authenticationTokenFilter = new AuthenticationTokenFilter();
			authenticationTokenFilter.setAuthenticationManager(authenticationManagerBean());
			return authenticationTokenFilter;
		}
		
		@Bean 
		CorsFilter corsFilter() {
			return new CorsFilter();
		}
		
		@Override 
		protected void configure(HttpSecurity httpSecurity) throws Exception {
			// No HTTP session is created or read for security, so each request has to carry its
			// own authentication.
			httpSecurity.sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS);
			httpSecurity.addFilterBefore(authenticationTokenFilterBean(), UsernamePasswordAuthenticationFilter.class);
			// CORS is handled before ChannelProcessingFilter, near the front of the chain and
			// ahead of any access check.
			httpSecurity.addFilterBefore(corsFilter(), ChannelProcessingFilter.class);

			ObjectMapper om = new ObjectMapper();
			// Čuvanje deskriptora sa svim relevantnim informacijama iz security.json file-a
			ArrayList<SecurityDescriptor> descriptors = om.readValue(new File("security.json"), new TypeReference<ArrayList<SecurityDescriptor>>() { });
			// Method names must be exact HttpMethod constants such as "GET"; any other spelling
			// throws and stops startup.
			for (SecurityDescriptor d: descriptors) {
				// Iterira se kroz sve metode unutar deskriptora
				for (String method: d.getMethods()) {
					// Čuva se referenca na URL za datu HTTP metodu iz security deskriptora
					ExpressionUrlAuthorizationConfigurer<HttpSecurity>.AuthorizedUrl au = httpSecurity.authorizeRequests().antMatchers(HttpMethod.valueOf(method), d.getUrl());
					// Permit all dozvoljava svima da imaju pristup metodama
					if (d.getPermit().equals("all")) {
						au.permitAll();
					// anyRole dozvoljava pristup korisnicima koji imaju bar jedan traženi rol
					}else if (d.getPermit().equals("anyRole")) {
						// hasAnyRole and hasRole add the "ROLE_" prefix, so the role strings
						// granted in UserDetailsServiceImpl must carry that prefix to match.
						au.hasAnyRole(d.getRoles().toArray(new String[0]));
					// allRoles dozvoljava pristup korisnicima koji imaju sve tražene role	
					}else if (d.getPermit().equals("allRoles")) {
						ArrayList<String> roles = new ArrayList<>();
						for (String r: d.getRoles()) {
							roles.add("hasRole('" + r + "')");
						}
						// For example, the roles ["ADMIN", "USER"] become the expression
						// "hasRole('ADMIN') and hasRole('USER')".
						au.access(String.join(" and ", roles));
					// custom omogućava pristup po specijalnim pravilima
					}else if (d.getPermit().equals("custom")) {
						// The access field is used, as written, as a Spring Security expression.
						au.access(d.getAccess());
					}
				}
			}
			// Must come after the file's rules because anyRequest closes the matcher list; it lets
			// every unmatched request through.
			httpSecurity.authorizeRequests().anyRequest().permitAll();
			// With CSRF protection off, POST, PUT and DELETE calls need no CSRF token.
			httpSecurity.csrf().disable();
		}
		
		
		
}
