/*
 * Holds the JSON document read from db.json in the working directory as nested maps and lists, and
 * reads, replaces, adds or removes values addressed by a top-level key plus a path. get walks the
 * path, and update, create and delete reuse it to find both the parent container and the target.
 * Changes live only in the in-memory map, and nothing here writes the file back.
 */
package rs.ac.talritec.sii.postavkaK2.repository;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class JsonRepository {
	// Mapa podataka
	private HashMap<String, Object> data = new HashMap<>();
	// Konstruktor
	public JsonRepository() throws JsonParseException, JsonMappingException, IOException {
		// Kreiranje object mapera
		ObjectMapper om = new ObjectMapper();
		// Postavljanje podataka tako što će se čitati fajl db.json i parsirati u hashmap
		data = om.readValue(new File("db.json"), HashMap.class);
	}
	// Get metoda
	public synchronized Object get(String key, String ...keys) {
		Object value = data.get(key);
		if (value == null) return null;
		// Each segment selects a map entry by name; inside a list it selects the map element whose
		// "id", turned into a string, equals the segment, so segment "3" matches {"id": 3}.
		for (String k: keys) {
			if (value instanceof Map) {
				value = ((HashMap<String, Object>) value).get(k);
			}else if (value instanceof List) {
				Map<String, Object> nestedValue = null;
				for (Object o: (ArrayList) value) {
					// The loop has no break, so when several elements share an id the last one is
					// chosen.
					if (o instanceof Map && k.equals(String.valueOf(((Map<String, Object>) o).get("id")))) {
						nestedValue = (Map<String, Object>)o;
					}
				}
				
				value = nestedValue;
			}
			// A missing entry at any depth ends the walk with null, which the controller turns
			// into 404.
			if (value == null) return value;
		}
		
		return value;
	}
	// Update metoda
	public synchronized Object update(Object newValue,String key, String ...keys) {
		// Ako putanja nema ostatka, menja se ceo član
		if (keys.length == 0) { data.put(key, newValue); return get(key); }
		String[] rest = Arrays.copyOf(keys, keys.length - 1);
		// value is the parent of the target; for a list parent the target's position is found by
		// equals, and the final read finds the new object again only if it keeps the same id.
		Object value = get(key, rest), target = get(key, keys);
		if (value instanceof Map) {
			((HashMap<String, Object>) value).put(keys[keys.length - 1], newValue);
		}else if (value instanceof List) {
			int i = ((ArrayList) value).indexOf(target);
			((ArrayList) value).set(i, newValue);
		}
		return get(key, keys);
	}
	// Create metoda
	public synchronized Object create(Object newValue,String key, String ...keys) {
		// create looks up the container itself rather than its parent, so a list at the path gets
		// newValue appended at the end.
		Object value= get(key, keys);
		if (value instanceof Map) {
			((HashMap<String, Object>) value).put(keys[keys.length - 1], newValue);
		}else if (value instanceof List) {
			((ArrayList) value).add(newValue);
		}
		return get(key, keys);
	}
	
	// Delete metoda
	public synchronized void delete(String key, String ...keys) {
		// Ako putanja nema ostatka, briše se ceo član
		if (keys.length == 0) { data.remove(key); return; }
		String[] rest = Arrays.copyOf(keys, keys.length - 1);
		Object value = get(key, rest);
		// For a list parent, remove(target) drops the first element equal to the target found by
		// id.
		Object target = get(key, keys);
		if (target != null) {
			if (value instanceof Map) {
				((HashMap<String, Object>) value).remove(keys[keys.length - 1]);
			}else if (value instanceof List) {
				((ArrayList) value).remove(target);
			}
		}

	}
	
	
}
