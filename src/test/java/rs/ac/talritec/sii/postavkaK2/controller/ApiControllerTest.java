/*
 * Starts the full application on a random port and exercises the JSON API end to end over HTTP:
 * login, reads of list items and nested fields, 404 for missing paths, role-dependent create,
 * update and delete, the users resource, and CORS. Every request goes through call, which adds
 * X-Auth-Token only when a token is given, so passing null sends an anonymous request. The tests
 * share and modify the same data, so each one works on its own ids and fields to stay independent
 * of test order.
 */
package rs.ac.talritec.sii.postavkaK2.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

// Testovi rade nad db.json i security.json iz korena projekta; svaki test menja samo svoje podatke
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT)
class ApiControllerTest {
	@Autowired
	private TestRestTemplate rest;

	private ResponseEntity<Object> call(HttpMethod method, String url, String token, Object body) {
		HttpHeaders headers = new HttpHeaders();
		if (token != null) headers.set("X-Auth-Token", token);
		// With Object as the body type, Jackson yields maps, strings or numbers, so the assertions
		// compare against Map.of values or plain numbers.
		return rest.exchange(url, method, new HttpEntity<>(body, headers), Object.class);
	}

	private HttpStatus status(HttpMethod method, String url, String token, Object body) {
		return call(method, url, token, body).getStatusCode();
	}

	private ResponseEntity<Object> login(String username, String password) {
		return call(HttpMethod.POST, "/api/login", null, Map.of("username", username, "password", password));
	}

	private String token(String username) {
		// Logs in with the username as the password, so this relies on every test user having a
		// password equal to its name.
		return (String) ((Map<?, ?>) login(username, username).getBody()).get("token");
	}

	@Test
	void loginGivesTokenOnlyForRightPassword() {
		ResponseEntity<Object> ok = login("admin", "admin");
		assertEquals(HttpStatus.OK, ok.getStatusCode());
		assertNotNull(((Map<?, ?>) ok.getBody()).get("token"));
		// A wrong password and an unknown user both give 401, so the response does not reveal
		// which part was wrong.
		assertEquals(HttpStatus.UNAUTHORIZED, login("admin", "pogresna").getStatusCode());
		assertEquals(HttpStatus.UNAUTHORIZED, login("nepostojeci", "x").getStatusCode());
		// Lozinka se čuva kao heš, pa ni sam sačuvani zapis ne važi kao lozinka
		Object stored = ((Map<?, ?>) call(HttpMethod.GET, "/api/users/1", token("admin"), null).getBody()).get("password");
		assertEquals(HttpStatus.UNAUTHORIZED, login("admin", stored.toString()).getStatusCode());
	}

	@Test
	void readListItemAndNestedFieldOpenToAll() {
		assertEquals("Ivo Andrić", ((Map<?, ?>) call(HttpMethod.GET, "/api/knjige/1", null, null).getBody()).get("autor"));
		// Path segments after the key walk into nested objects: biblioteka, then adresa, then
		// grad.
		assertEquals("Beograd", rest.getForObject("/api/biblioteka/adresa/grad", String.class));
	}

	@Test
	void missingKeyIdOrFieldIs404ForEveryMethod() {
		String admin = token("admin");
		assertEquals(HttpStatus.NOT_FOUND, status(HttpMethod.GET, "/api/nema", null, null));
		assertEquals(HttpStatus.NOT_FOUND, status(HttpMethod.GET, "/api/knjige/99", null, null));
		assertEquals(HttpStatus.NOT_FOUND, status(HttpMethod.GET, "/api/biblioteka/nema", null, null));
		// An unknown key gives 404 even with an admin token, for writes as well as reads.
		assertEquals(HttpStatus.NOT_FOUND, status(HttpMethod.POST, "/api/nema", admin, Map.of("id", 1)));
		assertEquals(HttpStatus.NOT_FOUND, status(HttpMethod.PUT, "/api/knjige/99", admin, Map.of("id", 99)));
		assertEquals(HttpStatus.NOT_FOUND, status(HttpMethod.DELETE, "/api/knjige/99", admin, null));
	}

	@Test
	void createNeedsAllRoles() {
		Map<String, Object> knjiga = Map.of("id", 10, "naziv", "Prokleta avlija");
		// pera ima samo ROLE_USER, a allRoles traži i ADMIN
		assertEquals(HttpStatus.FORBIDDEN, status(HttpMethod.POST, "/api/knjige", token("pera"), knjiga));
		ResponseEntity<Object> created = call(HttpMethod.POST, "/api/knjige", token("admin"), knjiga);
		assertEquals(HttpStatus.CREATED, created.getStatusCode());
		// The created response echoes the posted map exactly, and a later GET at id 10 returns the
		// same map.
		assertEquals(knjiga, created.getBody());
		assertEquals(knjiga, call(HttpMethod.GET, "/api/knjige/10", null, null).getBody());
	}

	@Test
	void updateListItemUnderCustomRuleAndNestedField() {
		Map<String, Object> knjiga = Map.of("id", 2, "naziv", "Seobe II");
		// An anonymous PUT is refused, while pera with only ROLE_USER may update, so the custom
		// rule for this URL accepts that role but not a missing user.
		assertEquals(HttpStatus.FORBIDDEN, status(HttpMethod.PUT, "/api/knjige/2", null, knjiga));
		ResponseEntity<Object> updated = call(HttpMethod.PUT, "/api/knjige/2", token("pera"), knjiga);
		assertEquals(HttpStatus.OK, updated.getStatusCode());
		assertEquals(knjiga, updated.getBody());
		assertEquals(knjiga, call(HttpMethod.GET, "/api/knjige/2", null, null).getBody());
		// A PUT on a nested field succeeds without a token and returns the stored value, with 1833
		// coming back as a number.
		assertEquals(1833, call(HttpMethod.PUT, "/api/biblioteka/osnovana", null, 1833).getBody());
		assertEquals(1833, call(HttpMethod.GET, "/api/biblioteka/osnovana", null, null).getBody());
	}

	@Test
	void deleteListItemAndNestedField() {
		assertEquals(HttpStatus.FORBIDDEN, status(HttpMethod.DELETE, "/api/knjige/3", token("pera"), null));
		// Deleting a list item needs more than ROLE_USER, while deleting a nested field below
		// needs no token at all.
		assertEquals(HttpStatus.OK, status(HttpMethod.DELETE, "/api/knjige/3", token("admin"), null));
		assertEquals(HttpStatus.NOT_FOUND, status(HttpMethod.GET, "/api/knjige/3", null, null));
		assertEquals(HttpStatus.OK, status(HttpMethod.DELETE, "/api/biblioteka/adresa/ulica", null, null));
		assertEquals(HttpStatus.NOT_FOUND, status(HttpMethod.GET, "/api/biblioteka/adresa/ulica", null, null));
	}

	@Test
	void usersOnlyForAdmin() {
		assertEquals(HttpStatus.OK, status(HttpMethod.GET, "/api/users/1", token("admin"), null));
		assertEquals(HttpStatus.FORBIDDEN, status(HttpMethod.GET, "/api/users", token("pera"), null));
		// A malformed token yields no username in the filter, so the request is treated as
		// anonymous and refused just like one with no token.
		assertEquals(HttpStatus.FORBIDDEN, status(HttpMethod.GET, "/api/users", "lazni.token.x", null));
		assertEquals(HttpStatus.FORBIDDEN, status(HttpMethod.GET, "/api/users", null, null));
	}

	@Test
	void corsPreflightAndHeader() {
		// Preflight gets 200 without a token because CorsFilter answers OPTIONS itself.
		ResponseEntity<Object> preflight = call(HttpMethod.OPTIONS, "/api/knjige", null, null);
		assertEquals(HttpStatus.OK, preflight.getStatusCode());
		assertEquals("GET, POST, PUT, DELETE, OPTIONS", preflight.getHeaders().getFirst("Access-Control-Allow-Methods"));
		// Ordinary responses also carry the origin header, not only preflight responses.
		assertEquals("*", call(HttpMethod.GET, "/api/knjige/1", null, null).getHeaders().getFirst("Access-Control-Allow-Origin"));
	}

}
