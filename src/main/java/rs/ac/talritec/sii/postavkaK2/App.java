/*
 * Starts the Spring Boot application, whose component scan covers the controller, repository,
 * security and service packages below this one.
 */
package rs.ac.talritec.sii.postavkaK2;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class App {
	// Main aplikacije
	public static void main(String[] args) {
		// Pokretanje Spring Boot aplikacije
		SpringApplication.run(App.class, args);
	}

}
