/*
 * Converts between JSON text and the framework's ScriptableMap and ScriptableList containers, and
 * offers helpers for nested maps. All reading and writing goes through one static Jackson
 * ObjectMapper whose deserializer provider turns untyped JSON objects and arrays into
 * ScriptableMap and ScriptableList at every depth. The string readers strip control characters
 * before parsing and wrap failures in framework or unchecked exceptions. The toScriptableCopy
 * overloads rebuild org.json trees, collections and maps as the same scriptable containers, and
 * put and get walk key paths through nested maps, with put creating missing levels.
 */
package com.lorrerio.framework.util;

import com.lorrerio.framework.dataobjects.ScriptableList;
import com.lorrerio.framework.dataobjects.ScriptableMap;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.framework.exceptions.LorrerioException;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.DeserializerProvider;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializerProvider;
import org.codehaus.jackson.map.deser.StdDeserializerProvider;
import org.codehaus.jackson.map.deser.UntypedObjectDeserializer;
import org.codehaus.jackson.map.ser.StdSerializerProvider;
import org.codehaus.jackson.type.JavaType;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.NativeJavaObject;

public class JSONUtil {
	private static final JsonFactory factory = new JsonFactory();

	private static final DeserializerProvider decProvider = new CustomDeserializerProvider();

	private static final SerializerProvider serProv = new StdSerializerProvider();

	/**
	 * One mapper, shared by every read and write method here, combines the plain factory and
	 * serializer provider with the custom deserializer provider below.
	 */
	private static final ObjectMapper mapper = new ObjectMapper(factory, serProv, decProvider);

	/**
	 * Any failure, including a null input, becomes UserException 81000044 carrying the text and
	 * the class name, without the original exception.
	 */
	public static <T> T toType(String jsonString, Class<T> cls) throws LorrerioException {
		try {
			jsonString = removeControlChars(jsonString);
			return (T)mapper.readValue(jsonString, cls);
		} catch(Exception ex) {
			throw new UserException(81000044, 
					jsonString, cls.getCanonicalName());
		}
	}

	/**
	 * The top level must be a JSON object; failures become BadInputParamException 81000045 with
	 * the input text.
	 */
	public static Map toMap(String jsonString) throws BadInputParamException {
		try {
			jsonString = removeControlChars(jsonString);
			Map o = mapper.readValue(jsonString, ScriptableMap.class);
			return o;
		} catch(Exception ex) {
			throw new BadInputParamException(81000045, jsonString);
		}
	}

	/**
	 * The empty array only supplies the Object[][] class token; for example [[1,"a"],[2]] yields
	 * two rows of lengths 2 and 1. Failures are rethrown unchecked with the cause kept.
	 */
	public static Object[][] toArr(String jsonString) {
		Object[][] objs = new Object[0][];
		try {
			jsonString = removeControlChars(jsonString);
			return (Object[][])mapper.readValue(jsonString, objs.getClass());
		} catch(Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	public static List toList(String jsonString) throws BadInputParamException {
		try {
			jsonString = removeControlChars(jsonString);
			return (List)mapper.readValue(jsonString, ScriptableList.class);
		} catch(Exception ex) {
			throw new BadInputParamException(81000046, jsonString);
		}
	}

	/**
	 * A null argument returns null, not the JSON text null.
	 */
	public static String stringify(Object obj) {
		try {
			return obj != null ? mapper.writeValueAsString(obj) : null;
		} catch(Exception ex) {
			throw new RuntimeException(ex);
		}
	}

    /**
     * Unlike the other readers, this one does not strip control characters before parsing.
     */
    public static Map<String, Object>[] toMapArr(String jsonString) {
        Map<String, Object>[] o = new Map[0];
        try {
            o = (Map<String, Object>[])mapper.readValue(jsonString, o.getClass());
            return o;
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }

	private static class CustomDeserializerProvider extends StdDeserializerProvider {
		public CustomDeserializerProvider() {
		}

		/**
		 * Extended version of StdDeserializerProvider that returns map and list objects for json objects and arrays.
		 */		
		@Override
		public JsonDeserializer<Object> findValueDeserializer(DeserializationConfig config, JavaType type, JavaType referrer, String refPropName) throws JsonMappingException {
			// Only targets declared as Object take this branch; a fresh deserializer is built on
			// each lookup, and deserialize calls back into the overridden methods for every nested
			// array and object.
			if(type.getRawClass() == Object.class) {
				return new UntypedObjectDeserializer() {
					protected List mapArray(JsonParser jp, DeserializationContext ctxt)
							throws IOException, JsonProcessingException {

						List result = new ScriptableList();
						// Each pass advances one token; unless it is END_ARRAY the parser sits on
						// the element's first token, which deserialize consumes whole.
						while (true) {
							if (jp.nextToken() == JsonToken.END_ARRAY) {
								return result;
							}
							result.add(
									deserialize(jp, ctxt));
						}
					}

					protected Map<String,Object> mapObject(JsonParser jp, DeserializationContext ctxt) 
							throws IOException, JsonProcessingException {

						Map<String,Object> result = new ScriptableMap();
						// The first token after the opening brace must be a field name or
						// END_OBJECT, so {} yields an empty ScriptableMap.
						for (JsonToken t = jp.nextToken(); ; t = jp.nextToken()) {
							if (t == JsonToken.END_OBJECT) {
								return result;
							}
							if (t != JsonToken.FIELD_NAME) {
								throw JsonMappingException.from(jp, "Unexpected token ("+t+"), expected FIELD_NAME");
							}
							String fieldName = jp.getText();
							// Steps from the field name to its value token, which deserialize
							// expects as current; a repeated key keeps its last value.
							jp.nextToken();
							result.put(fieldName, deserialize(jp, ctxt));
						}
					}
				};
			}
			return super.findValueDeserializer(config, type, referrer, refPropName);
		}
	}
	
	/**
	 * \p{Cntrl} matches ASCII codes 0 to 31 and 127, so tabs and newlines are removed too, even
	 * inside quoted strings; a null argument throws NullPointerException.
	 */
	public static String removeControlChars(String str) {
		return str.replaceAll("\\p{Cntrl}", "");
	}

    /**
     * Splits on literal dots: "a.b.c" gives [a, b, c], and String.split drops trailing empty
     * parts, so "a.b." gives [a, b].
     */
    public static String[] getJSONKeyHierarchy(String path) {
        return path.split("[.]");
    }
    
    /**
     * JSONException from index access becomes UserException 23000248 without the cause.
     */
    public static List toScriptableCopy(final JSONArray jsonArr) throws UserException {
    	ScriptableList scrList = new ScriptableList();
    	try {
    		for(int i=0; i<jsonArr.length(); i++) {
	    		Object obj = jsonArr.get(i);
	    		obj = toScriptableCopy(obj);
	    		scrList.add(obj);
	    	} 
    	} catch (JSONException ex) {
			throw new UserException(23000248);
		}
    	return scrList;
    }
    
    public static ScriptableMap toScriptableCopy(final JSONObject jsonObj) throws UserException {
    	ScriptableMap scrMap = new ScriptableMap();
    	final Iterator iter = jsonObj.keys();
    	try {
	    	while(iter.hasNext()) {
	    		String key = (String)iter.next();
	    		Object value = jsonObj.get(key);
	    		Object newValue = toScriptableCopy(value);
	    		scrMap.put(key, newValue);
	    	} 
    	} catch (JSONException ex) {
			throw new UserException(23000248);
		}
    	return scrMap;
    }
    
    public static List toScriptableCopy(Collection list) throws UserException {
    	ScriptableList scrList = new ScriptableList();
    	for(Object obj : list) {
    		obj = toScriptableCopy(obj);
    		scrList.add(obj);
    	}
    	return scrList;
    }
    
    /**
     * Keys go through String.valueOf, so a null key becomes "null" and keys with equal string
     * forms keep only the last one copied.
     */
    public static ScriptableMap toScriptableCopy(Map map) throws UserException {
    	if(map == null) return null;
    	ScriptableMap scrMap = new ScriptableMap();
    	for(Map.Entry entry : (Set<Map.Entry>)map.entrySet()) {
    		if(entry != null) scrMap.put(String.valueOf(entry.getKey()), toScriptableCopy(entry.getValue()));
    	}
    	return scrMap;
    }
    
    /**
     * Dispatches on runtime type so nested values reach the matching overload; anything else, null
     * included, is returned as the same reference.
     */
    public static Object toScriptableCopy(final Object obj) throws UserException {
    	if(obj instanceof Collection) {
    		return toScriptableCopy((Collection)obj);
    	} else if(obj instanceof Map) {
    		return toScriptableCopy((Map)obj);
    	} else if(obj instanceof JSONArray) {
    		return toScriptableCopy((JSONArray)obj);
    	} else if(obj instanceof JSONObject) {
    		return toScriptableCopy((JSONObject)obj);
    	}
    	return obj;
    }
    
    public static Object nativeToJavaObj(Object obj) {
    	if(obj instanceof NativeJavaObject) {
    		return ((NativeJavaObject)obj).unwrap();
    	}
    	return obj;
    }

    /**
     * Bracket and brace checks run on the untrimmed text. With fromTextEditor, `  "hi" ` returns
     * hi and a blank string returns null; without it whitespace is kept, so " 5" stays a String.
     */
    public static Object toJSONObject(String jsonString, boolean fromTextEditor) throws BadInputParamException {
    	if(jsonString == null) return null;
    	if(jsonString.startsWith("[") && jsonString.endsWith("]")) {
			return toList(jsonString);
		} else if (jsonString.startsWith("{") && jsonString.endsWith("}")) {
			return toMap(jsonString);
		}
		if(fromTextEditor) {
    		jsonString = jsonString.trim();
    		if(jsonString.equals("")) {
    			return null;
    		} else if (jsonString.startsWith("\"") && jsonString.endsWith("\"")) {
    			return jsonString.substring(1, jsonString.length() - 1);
    		}
    	}
    	if(jsonString.equals("true")) return true;
    	if(jsonString.equals("false")) return false;
    	// This is checked before isNumeric because isNumeric also matches integers. A number with
    	// too many digits for a long falls through to the checks below.
    	if(isWholeNumber(jsonString)) {
    		try {
    			// For example "42" returns Long 42, while "99999999999999999999" overflows here
    			// and comes back from isNumeric as the Double 1.0E20.
    			return Long.parseLong(jsonString);
    		} catch(NumberFormatException ex) {
    			// too large for a long
    		}
    	}
    	// So "-2.5" becomes a Double, while ".5", "1e3" and "+1" come back as strings.
    	if(isNumeric(jsonString)) return Double.parseDouble(jsonString);
    	return jsonString;
    }

    private static boolean isWholeNumber(String str) {
    	boolean result = str.matches("-?\\d+");
        return result;
    }

    public static void main(String[] args) {
         isWholeNumber("1");
         isWholeNumber("a5");
         isWholeNumber("55555a");
         isWholeNumber("5a5");
         isWholeNumber("a5a");
         isWholeNumber("500");
         isWholeNumber("-500");
         isWholeNumber("-500.3");
	}
    
    private static boolean isNumeric(String str)  {
        return str.matches("-?\\d+(\\.\\d+)?");
    }

	/**
	 * Integer division by 100000 milliseconds gives the same value for every call within one
	 * 100-second window.
	 */
	public static int getUniqueExceptionId() {
		return (int)(System.currentTimeMillis() / 100000);
	}
	
	/**
	 * Merges sourceMap into targetMap in place, never writing null source values. When recursive
	 * and both sides hold a Map under a key it descends; otherwise it writes only if force is set
	 * or the target value is null or absent. Example: source {a:{b:1}} into target {a:{c:2}} with
	 * recursive gives {a:{c:2,b:1}}; with neither flag the target is unchanged.
	 */
	public static void putAllAtLeafs(Map sourceMap, Map targetMap, boolean recursive, boolean force) {
		for(Map.Entry<Object, Object> entry : (Set<Map.Entry>)sourceMap.entrySet()) {
			Object key = entry.getKey();
			Object targetVal = targetMap.get(key);
			Object sourceVal = entry.getValue();
			if(sourceVal == null) continue; //Do not overwrite with nulls
			if(!recursive || !(targetVal instanceof Map && sourceVal instanceof Map)) {
				if(force || targetVal == null) {
					targetMap.put(key, sourceVal);
				}
			} else {
				putAllAtLeafs((Map)sourceVal, (Map)targetVal, recursive, force);
			}
		}
	}

    public static Object put(Map container, String[] path, Object obj) {
    	return put(container, Arrays.asList(path), obj);
    }

    /**
     * Creates a ScriptableMap for each missing parent, then puts obj under the last key and
     * returns that key's previous value; path [a, b, c] on an empty map gives {a:{b:{c:obj}}} and
     * returns null.
     */
    public static Object put(Map container, List<String> pathAsList, Object obj) throws RuntimeException {
        if(container == null) {
            throw new RuntimeException("Container Map to put object cannot be null");
        } else if (pathAsList == null || pathAsList.isEmpty()) {
            throw new RuntimeException("Key Path cannot be null or empty");
        }
        int parentPathLength = pathAsList.size() - 1;
        container = (Map)findObjectOnPath(container, 0, parentPathLength, true, pathAsList);
        return container.put(pathAsList.get(parentPathLength), obj);
    }

    /**
     * Walks from strtIndex up to itemCount, capped at the path size. A non-Map value met while a
     * step remains throws a RuntimeException naming its key; without fillEmptyPlaces a missing key
     * ends the walk with null, and zero steps return the container itself.
     */
    private static Object findObjectOnPath(Map container, int strtIndex, int itemCount, boolean fillEmptyPlaces,
                                      List<String> path) {
        if(strtIndex < 0) throw new RuntimeException("Start index cannot be negative.");
        String key = "";
        int totalElements = path == null ? 0 : path.size();
        itemCount = itemCount < totalElements ? itemCount : totalElements;
        Object content = container;
        for(int i=strtIndex; i < itemCount && content != null; i++) {
            if(content instanceof Map) {
                container = (Map) content;
            } else {
                throw new RuntimeException("Invalid object of type " + content.getClass() + " for key " + key + ".");
            }
            key = path.get(i);
            content = container.get(key);
            if(content == null && fillEmptyPlaces) {
                content = new ScriptableMap();
                container.put(key, content);
            }
        }
        return content;
    }

    /**
     * Lookup never creates levels; an empty path returns the container.
     */
    public static Object get(Map container, String... path) {
    	return get(container, Arrays.asList(path));
    }

    public static Object get(Map container, List path) {
    	return findObjectOnPath(container, 0, path == null ? 0 : path.size(), false, path);
    }

}
