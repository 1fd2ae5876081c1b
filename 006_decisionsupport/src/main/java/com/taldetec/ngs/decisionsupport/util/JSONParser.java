/*
 * Streams a JSON file through Jackson and turns each top-level object into a Mongo DBObject. The
 * token field holds the current token and is shared by all methods: each expects it at a
 * particular token and leaves it at the end of what it consumed, so hasNext is called before each
 * getObject to step past the previous closing token. Arrays of objects become lists of DBObjects,
 * other arrays lists of strings, and scalars their text.
 */
package com.taldetec.ngs.decisionsupport.util;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class JSONParser {
	JsonParser parser;
	JsonToken token;
	private static Logger logger = Logger.getLogger(JSONParser.class); 
	
	public JSONParser(File jsonfile) throws Exception{
		
		this.parser = (new JsonFactory()).createJsonParser(jsonfile);
		this.token = parser.nextToken();                               //{
	}
	
	public boolean hasNext() throws Exception {
		
		// getObject leaves the token on the closing brace; stepping past it lets the next
		// getObject start at the following token.
		if(this.token == JsonToken.END_OBJECT || this.token == JsonToken.END_ARRAY)           //}]
			token = parser.nextToken();
		
		return parser.hasCurrentToken();
	}
	
	private Object getRight() throws Exception {
		
		Object right = null;
		if (this.token == JsonToken.START_OBJECT )                      // {
			right = getObject ();
		else if (this.token == JsonToken.START_ARRAY ){                 // [
			this.token =  parser.nextToken();
			
			if (this.token == JsonToken.START_OBJECT) {
				List<DBObject> array = new ArrayList<DBObject>();
				// Relies on getObject stopping at END_OBJECT, after which one step reaches the
				// next object or the closing bracket.
				while(this.token != JsonToken.END_ARRAY) {
					array.add(getObject());
					if(this.token == JsonToken.END_OBJECT) {
						this.token = parser.nextToken();
					}
				}
				right = array;
			} else {
				List<String> array = new ArrayList<String>();
				while(this.token != JsonToken.END_ARRAY) {
					array.add(this.parser.getText());
					this.token = parser.nextToken();
				}
				
				right = array;
			}
		} else  {
			right = parser.getText();                                    //String value
		}
		return right;
	}
	
	private DBObject getKeyValuePair() throws Exception{
		DBObject dbo = new BasicDBObject();
		String left = parser.getCurrentName();
		// Moves from the field name to the first token of its value, which getRight requires.
		this.token = parser.nextToken();
		dbo.put(left, getRight());
		System.out.println(dbo.toString());
		return dbo;
		
	}
	
	public DBObject getObject() throws Exception{
		
		DBObject next = new BasicDBObject();
		
		if(this.token == JsonToken.START_OBJECT) {
			while((this.token = parser.nextToken()) != JsonToken.END_OBJECT){ //first key:
			System.out.println(parser.getCurrentName());
			if(this.token == JsonToken.FIELD_NAME)
			next.putAll( getKeyValuePair());
			}
		} else if(this.token == JsonToken.FIELD_NAME) {
			next = getKeyValuePair();
		}


		return next;
	}
}
