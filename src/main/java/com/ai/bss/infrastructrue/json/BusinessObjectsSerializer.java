/*
 * Converts objects to and from JSON with one Jackson mapper that is configured once. Both methods
 * wrap Jackson's checked JsonProcessingException in IllegalArgumentException, keeping the original
 * as the cause.
 */
package com.ai.bss.infrastructrue.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * JSON form of business objects (Jackson). Dates are written as epoch millis; failures are
 * thrown unchecked.
 */
public class BusinessObjectsSerializer {
    /**
     * Unknown JSON properties are skipped on reading, and beans without properties serialize as {}
     * instead of failing. A configured ObjectMapper is thread-safe, so one static instance serves
     * every caller.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    public static String serialize(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static <T> T deserialize(String json, Class<T> clazz) {
        try {
            return MAPPER.readValue(json, clazz);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
